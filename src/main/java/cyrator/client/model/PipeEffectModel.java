/*
 * Supplies the pipe effect entity with the krimson geometry file, the pipe texture and the shared
 * manal animation, all as constant resource locations.
 */
package cyrator.client.model;

import cyrator.entity.PipeEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PipeEffectModel extends GeoModel<PipeEffectEntity> {

    @Override
    public ResourceLocation getModelResource(PipeEffectEntity animatable) {
        // The geometry is read from the krimson file rather than a pipe-named one, while the
        // texture below uses the pipe name.
        return new ResourceLocation("cyrator", "geo/krimson.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PipeEffectEntity animatable) {
        return new ResourceLocation("cyrator", "textures/effects/pipe.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PipeEffectEntity animatable) {
        return new ResourceLocation("cyrator", "animations/manal.animation.json");
    }
}
