/*
 * Draws a faint effect model at its owner's feet and hides it from the owner's own first-person
 * view. getRenderColor and the visibility override both check whether the camera is in first
 * person and the camera entity's id equals the owner id the effect stores; in that case the
 * visibility override refuses to draw and the colour override lowers alpha from 64 to 15. The
 * render override applies the same owner offset as the other effect renderers.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrator.client.model.PipeEffectModel;
import cyrator.entity.PipeEffectEntity;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class PipeEffectRenderer extends GeoEntityRenderer<PipeEffectEntity> {

    public PipeEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PipeEffectModel());
    }

    @Override
    public Color getRenderColor(PipeEffectEntity animatable, float partialTick, int packedLight) {
        Minecraft mc = Minecraft.m_91087_();
        // 64 of 255 is about 25 percent opacity; 15 is about 6 percent.
        int alpha = 64;
        if (mc != null && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            Entity cameraEntity = mc.m_91288_();
            // Ownership is matched by numeric entity id, not by resolving the owner entity.
            if (cameraEntity != null && cameraEntity.m_19879_() == animatable.getOwnerEntityId()) {
                alpha = 15;
            }
        }
        return Color.ofRGBA(255, 255, 255, alpha);
    }

    @Override
    public boolean m_5523_(PipeEffectEntity livingEntity, Frustum camera, double camX, double camY, double camZ) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            Entity cameraEntity = mc.m_91288_();
            if (cameraEntity != null && cameraEntity.m_19879_() == livingEntity.getOwnerEntityId()) {
                // Returning false skips this entity for the frame, whatever the frustum says.
                return false;
            }
        }
        // Every other case uses the default visibility test.
        return super.m_5523_(livingEntity, camera, camX, camY, camZ);
    }

    @Override
    public RenderType getRenderType(PipeEffectEntity animatable, ResourceLocation texture, @Nullable net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
        // The render type comes from the texture alone, by a different factory than the hook cast
        // effect uses.
        return RenderType.m_234338_(texture);
    }

    @Override
    public void m_7392_(PipeEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity owner = entity.resolveOwnerEntity();
        if (owner != null) {
            double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
            double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_());
            double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());

            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            // Relative shift from the entity-centred pose to the owner's interpolated feet, undone
            // by the pop.
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
