/*
 * Gives GeckoLib the boss geometry and animation files and reuses the regular pudge texture. After
 * the stock animation pass, it turns the "head" bone toward where the entity is looking, using the
 * angles from the entity model data.
 */
package cyrator.client.model;

import cyrator.entity.BossPudgeEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/** Модель для {@link cyrator.entity.BossPudgeEntity}. */
public class BossPudgeModel extends GeoModel<BossPudgeEntity> {

    @Override
    public ResourceLocation getModelResource(BossPudgeEntity animatable) {
        return new ResourceLocation("cyrator", "geo/heroes/butcher/boss/pudge.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BossPudgeEntity animatable) {
        return new ResourceLocation("cyrator", "textures/heroes/butcher/pudge.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BossPudgeEntity animatable) {
        return new ResourceLocation("cyrator", "animations/heroes/butcher/boss/all.animation.json");
    }

    @Override
    public void setCustomAnimations(BossPudgeEntity animatable, long instanceId, AnimationState<BossPudgeEntity> animationState) {
        // Base behaviour runs before the head is touched, so the values set below are the last
        // written to that bone in this call.
        super.setCustomAnimations(animatable, instanceId, animationState);
        CoreGeoBone head = getAnimationProcessor().getBone("head");
        // A geometry without a "head" bone skips head tracking instead of failing.
        if (head == null) {
            return;
        }
        EntityModelData entityData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        if (entityData == null) {
            return;
        }
        // Pitch and yaw arrive in degrees and are multiplied by pi/180; for example, a yaw of 90
        // becomes about 1.5708 radians.
        head.setRotX(entityData.headPitch() * 0.017453292F);
        head.setRotY(entityData.netHeadYaw() * 0.017453292F);
    }
}
