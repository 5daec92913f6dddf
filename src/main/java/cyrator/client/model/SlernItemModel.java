/*
 * Gives the slern block item the same geometry and texture files as the slern block entity model,
 * so the held item and the placed block share one look.
 */
package cyrator.client.model;

import cyrator.rpg.SlernBlockItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SlernItemModel extends GeoModel<SlernBlockItem> {
    @Override
    public ResourceLocation getModelResource(SlernBlockItem animatable) {
        return new ResourceLocation("cyrator", "geo/block/slern.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SlernBlockItem animatable) {
        return new ResourceLocation("cyrator", "textures/block/slern.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SlernBlockItem animatable) {
        // Returns null, so this model names no animation file for the item.
        return null;
    }
}
