/*
 * Renders the Slern block item through GeckoLib using a SlernItemModel built once per renderer.
 */
package cyrator.client.render;

import cyrator.client.model.SlernItemModel;
import cyrator.rpg.SlernBlockItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SlernItemRenderer extends GeoItemRenderer<SlernBlockItem> {
    public SlernItemRenderer() {
        super(new SlernItemModel());
    }
}
