/*
 * Supplies the slern block entity with fixed block geometry and texture paths, which it shares
 * with the item model; no method reads the block entity passed in.
 */
package cyrator.client.model;

import cyrator.rpg.SlernBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SlernModel extends GeoModel<SlernBlockEntity> {
    @Override
    public ResourceLocation getModelResource(SlernBlockEntity animatable) {
        return new ResourceLocation("cyrator", "geo/block/slern.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SlernBlockEntity animatable) {
        return new ResourceLocation("cyrator", "textures/block/slern.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SlernBlockEntity animatable) {
        // Returning null here means no animation file is given for the placed block.
        return null;
    }
}
