/*
 * Draws the teleport effect entity with GeckoLib using TeleportEffectModel, enlarged by half in
 * every direction.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.model.TeleportEffectModel;
import cyrator.entity.TeleportEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TeleportEffectRenderer extends GeoEntityRenderer<TeleportEffectEntity> {

    public TeleportEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TeleportEffectModel());
    }

    @Override
    public void m_7392_(TeleportEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // Scaling by 1.5 on each axis before the base render makes the model 50% larger, so a
        // model 2 blocks tall draws 3 blocks tall.
        poseStack.m_85841_(1.5f, 1.5f, 1.5f);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
