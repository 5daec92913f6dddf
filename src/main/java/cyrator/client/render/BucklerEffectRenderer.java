/*
 * Draws the effect model at its owner's interpolated feet position when the entity resolves an
 * owner, so the effect follows the owner smoothly between ticks; otherwise it draws where the
 * effect entity itself is. Rotation and animation are left to the GeckoLib base renderer.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.model.BucklerEffectModel;
import cyrator.entity.BucklerEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BucklerEffectRenderer extends GeoEntityRenderer<BucklerEffectEntity> {
    public BucklerEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BucklerEffectModel());
    }

    @Override
    public void m_7392_(BucklerEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity owner = entity.resolveOwnerEntity();
        if (owner != null) {
            double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
            // Unlike the basher effect, no height is added here, so the model sits at the owner's
            // feet.
            double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_());
            double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());
            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            // The translation is relative because the incoming pose is centred on the effect
            // entity; the pop restores it before returning.
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
