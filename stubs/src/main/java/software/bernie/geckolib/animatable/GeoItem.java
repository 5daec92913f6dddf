// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.animatable;

/**
 * Empty here, unlike GeckoLib's, which adds default methods.
 */
public interface GeoItem extends SingletonGeoAnimatable {
}
