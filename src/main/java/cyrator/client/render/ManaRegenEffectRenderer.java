/*
 * Draws the mana regeneration model at its owner's interpolated feet when the owner resolves,
 * otherwise at the effect entity's own interpolated position; GeckoLib handles rotation and
 * animation.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.model.ManaRegenEffectModel;
import cyrator.entity.ManaRegenEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ManaRegenEffectRenderer extends GeoEntityRenderer<ManaRegenEffectEntity> {
    public ManaRegenEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ManaRegenEffectModel());
    }

    @Override
    public void m_7392_(ManaRegenEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity owner = entity.resolveOwnerEntity();
        if (owner != null) {
            // Owner and entity positions are both blended between previous and current tick by
            // partialTick, so the offset stays smooth between server updates.
            double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
            double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_());
            double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());

            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            // Because the pose stack is centred on this entity, adding owner minus entity puts the
            // model on the owner; the pop must follow the super call so the shift does not leak.
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
