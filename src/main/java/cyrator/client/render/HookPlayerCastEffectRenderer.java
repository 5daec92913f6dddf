/*
 * Draws a semi-transparent cast effect at the vertical middle of its owner, oriented by the cast
 * yaw and pitch the entity stores, with no shadow. The colour override fixes alpha, the render
 * type is built from the texture, applyRotations replaces the default facing logic, and the render
 * override applies the owner offset before GeckoLib draws the model. With no resolvable owner the
 * model stays at the entity's own position.
 */
package cyrator.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyrator.client.model.HookPlayerCastEffectModel;
import cyrator.entity.HookPlayerCastEffectEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HookPlayerCastEffectRenderer extends GeoEntityRenderer<HookPlayerCastEffectEntity> {
    public HookPlayerCastEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HookPlayerCastEffectModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public Color getRenderColor(HookPlayerCastEffectEntity animatable, float partialTick, int packedLight) {
        // Alpha 77 of 255 is about 30 percent opacity, with the colour left white so the texture's
        // own colours show.
        return Color.ofRGBA(255, 255, 255, 77);
    }

    @Override
    public RenderType getRenderType(HookPlayerCastEffectEntity animatable, ResourceLocation texture, @Nullable net.minecraft.client.renderer.MultiBufferSource bufferSource, float partialTick) {
        // The render type is chosen from the texture alone; the buffer source and partial tick are
        // not used.
        return RenderType.m_110473_(texture);
    }

    @Override
    protected void applyRotations(HookPlayerCastEffectEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks) {
        float yaw = entity.getCastYaw();
        float pitch = entity.getCastPitch();
        // Cast yaw plus 180 about Y, then negated cast pitch about X, the same order the dismember
        // effect uses.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw + 180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
    }

    @Override
    public void m_7392_(HookPlayerCastEffectEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        Entity owner = entity.resolveOwnerEntity();
        if (owner != null) {
            double ox = Mth.m_14139_(partialTick, owner.f_19854_, owner.m_20185_());
            double oy = Mth.m_14139_(partialTick, owner.f_19855_, owner.m_20186_()) + owner.m_20206_() * 0.5D;
            double oz = Mth.m_14139_(partialTick, owner.f_19856_, owner.m_20189_());

            double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
            double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
            double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());

            poseStack.m_85836_();
            // Relative to the entity-centred pose, this lands the model at the owner's middle.
            poseStack.m_85837_(ox - ex, oy - ey, oz - ez);
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            poseStack.m_85849_();
            return;
        }

        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
