/*
 * Draws the cast effect model at 1.2 times size, aimed along the entity's stored facing yaw and
 * pitch and placed at the mid-height of its target, or of its owner when no target resolves.
 * Without either it draws at its own position, still scaled. The shadow radius is zero.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyrator.client.model.DismemberCastEffectModel;
import cyrator.entity.DismemberCastEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DismemberCastEffectRenderer extends GeoEntityRenderer<DismemberCastEffectEntity> {
    public DismemberCastEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DismemberCastEffectModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    protected void applyRotations(DismemberCastEffectEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // Yaw plus 180 turns the model about the vertical axis first, then the negated pitch tilts
        // it about X; swapping the two rotations would give a different orientation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.getFacingYaw() + 180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-entity.getFacingPitch()));
    }

    @Override
    public void m_7392_(DismemberCastEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity target = entity.resolveTargetEntity();
        Entity owner = entity.resolveOwnerEntity();
        // A resolved target takes priority over the owner.
        Entity anchor = target != null ? target : owner;
        if (anchor != null) {
            double ox = Mth.m_14139_(partialTick, anchor.f_19854_, anchor.m_20185_());
            // Half the bounding-box height gives the vertical middle, e.g. 0.9 above the feet for
            // a 1.8-tall entity.
            double oy = Mth.m_14139_(partialTick, anchor.f_19855_, anchor.m_20186_()) + anchor.m_20206_() * 0.5D;
            double oz = Mth.m_14139_(partialTick, anchor.f_19856_, anchor.m_20189_());

            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            // Scaling after the translation keeps the offset in world units; scaling first would
            // multiply the offset by 1.2 as well.
            poseStack.m_85841_(1.2F, 1.2F, 1.2F);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        poseStack.m_85836_();
        poseStack.m_85841_(1.2F, 1.2F, 1.2F);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
