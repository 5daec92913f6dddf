/*
 * Draws the effect model spinning about the vertical axis and, when the entity can resolve its
 * owner, pinned above that owner's head rather than at its own position. applyRotations replaces
 * the usual yaw-based turn with a spin taken from the tick count, and the render override shifts
 * the pose before handing off to the GeckoLib renderer.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyrator.client.model.BasherEffectModel;
import cyrator.entity.BasherEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BasherEffectRenderer extends GeoEntityRenderer<BasherEffectEntity> {
    public BasherEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BasherEffectModel());
    }

    @Override
    protected void applyRotations(BasherEffectEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        // Thirty degrees per tick, smoothed by partialTicks: at tick 3 with partialTicks 0.5 the
        // angle is 105 degrees, so one full turn takes 12 ticks.
        float spin = (entity.f_19797_ + partialTicks) * 30f;
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
    }

    @Override
    public void m_7392_(BasherEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity owner = entity.resolveOwnerEntity();
        if (owner != null) {
            double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
            // Owner's interpolated feet height plus its bounding-box height plus 0.35, so a
            // 1.8-tall owner puts the model 2.15 above its feet.
            double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_()) + owner.m_20206_() + 0.35D;
            double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());
            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            // The pose stack arrives centred on this entity, so adding owner minus entity moves
            // the model onto the owner; the push and pop keep the shift from leaking.
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        // Without a resolvable owner the model draws at the effect entity's own position.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
