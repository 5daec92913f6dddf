/*
 * Resolves the teleport effect entity to fixed geometry, texture and animation files. Each call
 * builds a new resource location, and the entity argument plays no part.
 */
package cyrator.client.model;

import cyrator.entity.TeleportEffectEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Модель для {@link cyrator.entity.TeleportEffectEntity}. */
public class TeleportEffectModel extends GeoModel<TeleportEffectEntity> {

    @Override
    public ResourceLocation getModelResource(TeleportEffectEntity animatable) {
        return new ResourceLocation("cyrator", "geo/teleport_effect.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(TeleportEffectEntity animatable) {
        return new ResourceLocation("cyrator", "textures/effects/teleport.png");
    }

    @Override
    public ResourceLocation getAnimationResource(TeleportEffectEntity animatable) {
        // The file name lacks the ".animation.json" suffix that most models here use, so the asset
        // must be named exactly teleport.json.
        return new ResourceLocation("cyrator", "animations/teleport.json");
    }
}
