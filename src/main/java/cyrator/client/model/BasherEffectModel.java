/*
 * Supplies GeckoLib with the geometry, texture and animation files for the bash effect entity.
 * Each is a fixed "cyrator" resource location that ignores the entity passed in.
 */
package cyrator.client.model;

import cyrator.entity.BasherEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BasherEffectModel extends GeoModel<BasherEffectEntity> {

    @Override
    public ResourceLocation getModelResource(BasherEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/bash.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BasherEffectEntity animatable) {
        return new ResourceLocation("cyrator", "textures/effects/bash.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BasherEffectEntity animatable) {
        // The same manal animation file is returned by the buckler, mana, pipe and rod effect
        // models.
        return new ResourceLocation("cyrator", "animations/manal.animation.json");
    }
}
