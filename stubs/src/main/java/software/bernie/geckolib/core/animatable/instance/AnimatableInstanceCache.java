// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationState;

/** Managers of one animatable: a single one for an instanced animatable, one per instance id for a singleton. */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private final boolean singleton;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable, boolean singleton) {
        this.animatable = animatable;
        this.singleton = singleton;
    }

    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        return (AnimatableManager<T>) managers.computeIfAbsent(singleton ? uniqueId : 0L, id -> new AnimatableManager<>(animatable));
    }

    /**
     * One animation pass outside rendering: runs every controller's predicate of the manager for
     * instanceId (ignored unless singleton) and returns that manager, whose controllers then hold
     * the animation each predicate set.
     */
    public AnimatableManager<GeoAnimatable> tick(long instanceId, float partialTick) {
        // GeckoLib has no such method and runs controllers while rendering; here one pass runs on
        // demand, and a non-entity animatable never counts as moving.
        AnimatableManager<GeoAnimatable> manager = getManagerForId(instanceId);
        boolean moving = animatable instanceof Entity e && e.m_20184_().m_165925_() > 1.0E-6;
        manager.tick(new AnimationState<>(animatable, partialTick, moving));
        return manager;
    }
}
