/*
 * Block-entity renderer that draws the placed uptool through GeckoLib. Each renderer is built with
 * its own UptoolModel instance.
 */
package cyrator.client.render;

import cyrator.client.model.UptoolModel;
import cyrator.rpg.UptoolBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class UptoolRenderer extends GeoBlockRenderer<UptoolBlockEntity> {

    public UptoolRenderer(BlockEntityRendererProvider.Context ctx) {
        super(new UptoolModel());
    }
}
