// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animatable instance, built once from registerControllers. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    private long passes;

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return Collections.unmodifiableMap(controllers);
    }

    /**
     * Runs each controller's predicate in registration order. The animation tick is the entity's
     * tick count (or, for other animatables, the number of passes so far) plus the partial tick.
     */
    public void tick(AnimationState<T> state) {
        // GeckoLib takes the tick from the animatable's getTick while rendering; here a non-entity
        // uses the pass count, so pass 3 with partial tick 0.5 gives 3.5.
        double base = state.getAnimatable() instanceof Entity e ? e.f_19797_ : passes;
        passes++;
        state.animationTick = base + state.getPartialTick();
        for (AnimationController<T> controller : controllers.values()) {
            controller.process(state);
        }
    }

    public static final class ControllerRegistrar {
        private final Map<String, ? extends AnimationController<?>> controllers;

        ControllerRegistrar(Map<String, ? extends AnimationController<?>> controllers) {
            this.controllers = controllers;
        }

        @SuppressWarnings("unchecked")
        public ControllerRegistrar add(AnimationController<?>... added) {
            for (AnimationController<?> controller : added) {
                ((Map<String, AnimationController<?>>) controllers).put(controller.getName(), controller);
            }
            return this;
        }
    }
}
