/*
 * Draws the boss's GeckoLib model at three times its size on every axis, with a shadow radius of
 * 0.9 set in the constructor.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.model.BossPudgeModel;
import cyrator.entity.BossPudgeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BossPudgeRenderer extends GeoEntityRenderer<BossPudgeEntity> {
    public BossPudgeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BossPudgeModel());
        this.f_114477_ = 0.9F;
    }

    @Override
    public void m_7392_(BossPudgeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Scaling inside a push/pop pair enlarges only this entity's draw; the matrix is restored
        // before anything else renders.
        poseStack.m_85841_(3.0F, 3.0F, 3.0F);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
