/*
 * Points GeckoLib at fixed buckler geometry and texture files and at the shared manal animation
 * file; no method reads the entity argument.
 */
package cyrator.client.model;

import cyrator.entity.BucklerEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BucklerEffectModel extends GeoModel<BucklerEffectEntity> {

    @Override
    public ResourceLocation getModelResource(BucklerEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/buckler.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BucklerEffectEntity animatable) {
        return new ResourceLocation("cyrator", "textures/effects/buckler.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BucklerEffectEntity animatable) {
        // The same animation file is used by the bash, mana, pipe and rod effect models, so
        // editing it changes all of them.
        return new ResourceLocation("cyrator", "animations/manal.animation.json");
    }
}
