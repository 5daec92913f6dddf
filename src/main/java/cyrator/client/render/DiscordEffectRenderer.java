/*
 * Renders nothing: the render override is empty and no texture is supplied, so the entity has no
 * visible model.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.entity.DiscordEffectEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class DiscordEffectRenderer extends EntityRenderer<DiscordEffectEntity> {
    public DiscordEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(DiscordEffectEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    @Override
    public ResourceLocation m_5478_(DiscordEffectEntity entity) {
        // No texture location is returned; the empty render override draws nothing that would use
        // one.
        return null;
    }
}
