/*
 * Maps the traider entity to fixed geometry, texture and animation files. Its texture sits under
 * the entity textures folder rather than the effects folder, and the entity instance is ignored.
 */
package cyrator.client.model;

import cyrator.entity.TraiderEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Модель для {@link cyrator.entity.TraiderEntity}. */
public class TraiderModel extends GeoModel<TraiderEntity> {

    @Override
    public ResourceLocation getModelResource(TraiderEntity animatable) {
        return new ResourceLocation("cyrator", "geo/traider.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TraiderEntity animatable) {
        return new ResourceLocation("cyrator", "textures/entity/traider.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TraiderEntity animatable) {
        // Each call allocates a new resource location rather than reusing a stored constant.
        return new ResourceLocation("cyrator", "animations/traider.animation.json");
    }
}
