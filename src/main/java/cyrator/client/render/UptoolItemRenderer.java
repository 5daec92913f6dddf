/*
 * Renders the uptool block item through GeckoLib, using a new UptoolItemModel for its geometry and
 * texture.
 */
package cyrator.client.render;

import cyrator.client.model.UptoolItemModel;
import cyrator.rpg.UptoolBlockItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class UptoolItemRenderer extends GeoItemRenderer<UptoolBlockItem> {

    public UptoolItemRenderer() {
        super(new UptoolItemModel());
    }
}
