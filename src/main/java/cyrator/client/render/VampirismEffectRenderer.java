/*
 * Draws the vampirism effect with GeckoLib, attached to its owner when one resolves. The model is
 * moved from the effect's interpolated position to the owner's, lifted by 30% of the owner's
 * height. Its rotation comes only from the entity's own yaw.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyrator.client.model.VampirismEffectModel;
import cyrator.entity.VampirismEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VampirismEffectRenderer extends GeoEntityRenderer<VampirismEffectEntity> {

    public VampirismEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VampirismEffectModel());
    }

    @Override
    protected void applyRotations(VampirismEffectEntity entity, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTicks) {
        // Replaces the base class rotations with one turn about a single axis by the entity's
        // stored yaw, ignoring the yaw and partial tick passed in.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_()));
    }

    @Override
    public void m_7392_(VampirismEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity owner = entity.resolveOwnerEntity();
        if (owner != null) {
            // Draw the effect at the owner's interpolated position, raised to 30% of its height
            double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
            // For an owner 1.8 tall, the lift is 1.8 × 0.30 = 0.54 above its interpolated base
            // height.
            double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_()) + owner.m_20206_() * 0.30;
            double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());

            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            // The offset is pushed and popped around the base render, so it affects only this
            // draw.
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
