/*
 * GeckoLib model for the uptool block's item form. It points at the uptool geometry and texture
 * under the cyrator namespace, the same paths the block model uses.
 */
package cyrator.client.model;

import cyrator.rpg.UptoolBlockItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class UptoolItemModel extends GeoModel<UptoolBlockItem> {

    @Override
    public ResourceLocation getModelResource(UptoolBlockItem animatable) {
        return new ResourceLocation("cyrator", "geo/block/uptool.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UptoolBlockItem animatable) {
        return new ResourceLocation("cyrator", "textures/block/uptool.png");
    }

    @Override
    public ResourceLocation getAnimationResource(UptoolBlockItem animatable) {
        // Returns null: no animation resource is given for the item form.
        return null;
    }
}
