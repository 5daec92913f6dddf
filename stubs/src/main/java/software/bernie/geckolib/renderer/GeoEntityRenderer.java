// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/** Runs the model's animation pass, rotations, render type and colour of a frame; draws no vertices. */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // This applies only the body-yaw turn. GeckoLib's version also tilts a dying entity, lays
        // a sleeping one down and flips an entity with an upside-down name.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - rotationYaw));
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        float yaw = entityYaw;
        float headYaw = entityYaw;
        if (entity instanceof LivingEntity living) {
            yaw = Mth.m_14189_(partialTick, living.f_20884_, living.f_20883_);
            headYaw = Mth.m_14189_(partialTick, living.f_20886_, living.f_20885_);
        }
        float netHeadYaw = ((headYaw - yaw) % 360.0F + 540.0F) % 360.0F - 180.0F;
        float pitch = Mth.m_14189_(partialTick, entity.f_19860_, entity.m_146909_());
        boolean child = entity instanceof LivingEntity living && living.m_6162_();
        // Moving is judged here from the horizontal part of the delta movement. GeckoLib judges it
        // from the limb swing amount.
        AnimationState<T> state = new AnimationState<>(entity, partialTick, entity.m_20184_().m_165925_() > 1.0E-6);
        state.setData(DataTickets.ENTITY_MODEL_DATA, new EntityModelData(entity.m_20159_(), child, netHeadYaw, pitch));

        poseStack.m_85836_();
        model.handleAnimations(entity, entity.m_19879_(), state);
        applyRotations(entity, poseStack, entity.f_19797_ + partialTick, yaw, partialTick);
        RenderType renderType = getRenderType(entity, m_5478_(entity), bufferSource, partialTick);
        // The colour is fetched and then dropped. GeckoLib tints every drawn vertex with it.
        getRenderColor(entity, partialTick, packedLight);
        if (renderType != null && bufferSource != null) {
            bufferSource.m_6299_(renderType);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}
