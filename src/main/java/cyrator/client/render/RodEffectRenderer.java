/*
 * Draws the rod effect entity with GeckoLib, moving the model onto its owner whenever the owner
 * can be resolved. Both positions are blended between their previous-tick and current values by
 * partialTick. Their difference becomes a translation, wrapped in a push and pop so it does not
 * carry into later draws.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.model.RodEffectModel;
import cyrator.entity.RodEffectEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RodEffectRenderer extends GeoEntityRenderer<RodEffectEntity> {

    public RodEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new RodEffectModel());
    }

    @Override
    public RenderType getRenderType(RodEffectEntity animatable, ResourceLocation texture,
            @Nullable MultiBufferSource bufferSource, float partialTick) {
        // The render type is chosen from the texture alone, whatever buffer source or partial tick
        // is passed.
        return RenderType.m_110473_(texture);
    }

    @Override
    public void m_7392_(RodEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity owner = entity.resolveOwnerEntity();
        if (owner != null) {
            // Draw the effect at the owner's interpolated position
            double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
            double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_());
            double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());

            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            // Rendering is already placed at the effect entity, so shifting by owner minus effect
            // lands the model on the owner. For example, owner x 10.4 and effect x 10.0 give a 0.4
            // shift on x.
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        // With no owner found, the effect is drawn where it stands, untranslated.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
