// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

/**
 * Posts RenderLivingEvent.Pre (cancelable) and Post around drawing the body. No model here: a visible body is one
 * upright quad of the entity's width and height, in its texture's render type; an invisible one draws nothing.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {
    protected LivingEntityRenderer(EntityRendererProvider.Context context, float shadowRadius) {
        super(context);
        this.f_114477_ = shadowRadius;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight))) return;
        if (!entity.m_20145_()) {
            VertexConsumer body = buffer.m_6299_(RenderType.m_110458_(m_5478_(entity)));
            Matrix4f m = poseStack.m_85850_().m_252922_();
            float w = entity.m_20205_() / 2.0F, h = entity.m_20206_();
            // Only positions are written in this stub; Minecraft draws the model and feature
            // layers, with colour, texture, overlay, light and normal on each vertex.
            body.m_252986_(m, -w, 0, 0).m_5752_();
            body.m_252986_(m, w, 0, 0).m_5752_();
            body.m_252986_(m, w, h, 0).m_5752_();
            body.m_252986_(m, -w, h, 0).m_5752_();
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }
}
