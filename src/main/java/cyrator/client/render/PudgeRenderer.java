/*
 * Draws the Pudge entity through GeckoLib with PudgeModel at three times its model size. The
 * render call scales the pose stack by 3 on every axis inside a push and pop pair, so the
 * enlargement applies only to this entity's draw. The constructor sets f_114477_ to 0.75.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.model.PudgeModel;
import cyrator.entity.PudgeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PudgeRenderer extends GeoEntityRenderer<PudgeEntity> {

    public PudgeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PudgeModel());
        this.f_114477_ = 0.75F;
    }

    @Override
    public void m_7392_(PudgeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(3.0f, 3.0f, 3.0f);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
