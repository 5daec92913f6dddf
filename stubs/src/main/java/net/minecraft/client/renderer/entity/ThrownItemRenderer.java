// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemDisplayContext;

/** Draws the projectile's item facing the camera. */
public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T> {
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    private final ItemRenderer itemRenderer;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Always drawn here; Minecraft skips the first ticks while the projectile is near the
        // camera, and also scales and turns the item half round about Y.
        poseStack.m_85836_();
        poseStack.m_252781_(f_114476_.m_253208_());
        itemRenderer.m_269128_(entity.m_7846_(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, poseStack, buffer,
                entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return BLOCK_ATLAS;
    }
}
