// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Empty here, unlike GeckoLib's, which adds default methods.
 */
public interface GeoBlockEntity extends GeoAnimatable {
}
