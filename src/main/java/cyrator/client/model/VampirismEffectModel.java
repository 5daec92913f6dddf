/*
 * Draws every vampirism effect with one geometry and one animation file. The texture is picked per
 * entity: the magic image when isMagic() is true, otherwise the physical one.
 */
package cyrator.client.model;

import cyrator.entity.VampirismEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Модель вампиризма.
 * Текстура физического/магического варианта выбирается по {@code isMagic()} entity.
 */
public class VampirismEffectModel extends GeoModel<VampirismEffectEntity> {

    @Override
    public ResourceLocation getModelResource(VampirismEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/vamp.phis.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VampirismEffectEntity animatable) {
        // Only the image changes between the two variants, so both textures must fit the single
        // geometry returned above.
        String path = animatable.isMagic() ? "textures/effects/vamp.mag.png" : "textures/effects/vamp.phis.png";
        return new ResourceLocation("cyrator", path);
    }

    @Override
    public ResourceLocation getAnimationResource(VampirismEffectEntity animatable) {
        return new ResourceLocation("cyrator", "animations/vampirism.phisikal.json");
    }
}
