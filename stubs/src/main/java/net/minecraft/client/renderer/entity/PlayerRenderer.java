// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

/** The renderer every player gets: RenderPlayerEvent.Pre/Post around the living-entity pass. */
public class PlayerRenderer extends LivingEntityRenderer<Player, Object> {
    private static final ResourceLocation SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");

    public PlayerRenderer(EntityRendererProvider.Context context) {
        super(context, 0.5F);
    }

    @Override
    public void m_7392_(Player entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(entity, this, partialTick, poseStack, buffer, packedLight))) return;
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(entity, this, partialTick, poseStack, buffer, packedLight));
    }

    @Override
    public ResourceLocation m_5478_(Player entity) {
        // Always the same wide default skin here; Minecraft returns the player's own skin texture.
        return SKIN;
    }
}
