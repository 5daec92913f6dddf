/*
 * Resolves the dismember cast effect to fixed geometry and animation files under the skills
 * folders. Its texture comes from the butcher skill textures, and the entity argument is never
 * consulted.
 */
package cyrator.client.model;

import cyrator.entity.DismemberCastEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DismemberCastEffectModel extends GeoModel<DismemberCastEffectEntity> {
    @Override
    public ResourceLocation getModelResource(DismemberCastEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/skills/dismember.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DismemberCastEffectEntity animatable) {
        // The texture sits in the butcher skill folder, while the geometry and animation come from
        // the shared skills folder.
        return new ResourceLocation("cyrator", "textures/skills/butcher/dism.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DismemberCastEffectEntity animatable) {
        return new ResourceLocation("cyrator", "animations/skills/dismember.animation.json");
    }
}
