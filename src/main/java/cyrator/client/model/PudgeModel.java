/*
 * Feeds GeckoLib the pudge hero's geometry, texture and animation files, then rotates the "head"
 * bone on each call. When the entity reports preview head tracking, the bone takes the entity's
 * stored preview yaw and pitch. Otherwise it follows the angles in the entity model data. Both
 * paths convert degrees to radians.
 */
package cyrator.client.model;

import cyrator.entity.PudgeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * Модель для {@link cyrator.entity.PudgeEntity}.
 *
 * Ассеты лежат в resources:
 *  - geo/heroes/butcher/pudge.geo.json
 *  - textures/heroes/butcher/pudge.png
 *  - animations/heroes/butcher/pudge.animation.json
 */
public class PudgeModel extends GeoModel<PudgeEntity> {

    @Override
    public ResourceLocation getModelResource(PudgeEntity animatable) {
        return new ResourceLocation("cyrator", "geo/heroes/butcher/pudge.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PudgeEntity animatable) {
        return new ResourceLocation("cyrator", "textures/heroes/butcher/pudge.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PudgeEntity animatable) {
        return new ResourceLocation("cyrator", "animations/heroes/butcher/pudge.animation.json");
    }

    @Override
    public void setCustomAnimations(PudgeEntity animatable, long instanceId, AnimationState<PudgeEntity> animationState) {
        // Base behaviour runs first, so the head values written below are the last ones set on
        // that bone in this call.
        super.setCustomAnimations(animatable, instanceId, animationState);

        CoreGeoBone head = getAnimationProcessor().getBone("head");
        if (head == null) {
            return;
        }

        // Локальный предпросмотр: поворачиваем голову по yaw/pitch прямо в GeckoLib-модели.
        if (animatable.isPreviewHeadTracking()) {
            // 0.017453292 is pi/180, so a preview pitch of 45 becomes about 0.785 radians.
            head.setRotX(animatable.getPreviewHeadPitchDeg() * 0.017453292F);
            head.setRotY(animatable.getPreviewHeadYawDeg() * 0.017453292F);
            // Returning here keeps the entity model data from overwriting the preview angles.
            return;
        }

        // В обычном сценарии голова смотрит в сторону взгляда entity.
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Without entity model data in this state, the head keeps whatever rotation the animation
        // gave it.
        if (entityData == null) {
            return;
        }

        // Градусы поворота головы из данных модели переводятся в радианы.
        head.setRotX(entityData.headPitch() * 0.017453292F);
        head.setRotY(entityData.netHeadYaw() * 0.017453292F);
    }
}
