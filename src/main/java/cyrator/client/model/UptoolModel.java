/*
 * GeckoLib model for the placed uptool block entity. It uses the same geometry and texture paths
 * as UptoolItemModel, so the block and its item look alike.
 */
package cyrator.client.model;

import cyrator.rpg.UptoolBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class UptoolModel extends GeoModel<UptoolBlockEntity> {

    @Override
    public ResourceLocation getModelResource(UptoolBlockEntity animatable) {
        return new ResourceLocation("cyrator", "geo/block/uptool.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UptoolBlockEntity animatable) {
        return new ResourceLocation("cyrator", "textures/block/uptool.png");
    }

    @Override
    public ResourceLocation getAnimationResource(UptoolBlockEntity animatable) {
        // As with the item model, no animation resource is given.
        return null;
    }
}
