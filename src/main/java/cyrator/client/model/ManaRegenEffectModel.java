/*
 * Returns fixed mana geometry and texture paths and the shared manal animation for the mana
 * regeneration effect. No method depends on the instance, so every such entity gets the same
 * assets.
 */
package cyrator.client.model;

import cyrator.entity.ManaRegenEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Модель эффекта регенерации маны. */
public class ManaRegenEffectModel extends GeoModel<ManaRegenEffectEntity> {

    @Override
    public ResourceLocation getModelResource(ManaRegenEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/mana.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ManaRegenEffectEntity animatable) {
        return new ResourceLocation("cyrator", "textures/effects/mana.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ManaRegenEffectEntity animatable) {
        // The bash, buckler, pipe and rod effect models return this same animation file.
        return new ResourceLocation("cyrator", "animations/manal.animation.json");
    }
}
