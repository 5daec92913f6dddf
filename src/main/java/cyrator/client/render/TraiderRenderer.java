/*
 * Renders the Traider entity through GeckoLib with TraiderModel, setting the inherited field
 * f_114477_ to 0.5 when constructed.
 */
package cyrator.client.render;

import cyrator.client.model.TraiderModel;
import cyrator.entity.TraiderEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TraiderRenderer extends GeoEntityRenderer<TraiderEntity> {

    public TraiderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TraiderModel());
        this.f_114477_ = 0.5f;
    }
}
