/*
 * Renders the Slern block entity through GeckoLib, building one SlernModel per renderer and
 * leaving all drawing to the GeckoLib base class.
 */
package cyrator.client.render;

import cyrator.client.model.SlernModel;
import cyrator.rpg.SlernBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class SlernRenderer extends GeoBlockRenderer<SlernBlockEntity> {
    public SlernRenderer(BlockEntityRendererProvider.Context ctx) {
        super(new SlernModel());
    }
}
