/*
 * Points GeckoLib at fixed rod geometry and texture files and at the shared manal animation; every
 * method ignores the instance.
 */
package cyrator.client.model;

import cyrator.entity.RodEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class RodEffectModel extends GeoModel<RodEffectEntity> {

    @Override
    public ResourceLocation getModelResource(RodEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/rod.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(RodEffectEntity animatable) {
        return new ResourceLocation("cyrator", "textures/effects/rod.png");
    }

    @Override
    public ResourceLocation getAnimationResource(RodEffectEntity animatable) {
        // The bash, buckler, mana and pipe effect models return this same file.
        return new ResourceLocation("cyrator", "animations/manal.animation.json");
    }
}
