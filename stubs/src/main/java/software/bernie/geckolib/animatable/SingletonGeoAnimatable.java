// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.animatable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** One animatable object (an Item) shared by many instances; its cache keeps one manager per instance id. */
public interface SingletonGeoAnimatable extends GeoAnimatable {
    /** Animatables whose animations may be triggered by id, keyed by class name. */
    Map<String, GeoAnimatable> SYNCED_ANIMATABLES = new ConcurrentHashMap<>();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.putIfAbsent(animatable.getClass().getName(), animatable);
    }
}
