// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/** Keeps the animation its predicate last set; a STOP answer clears it. */
public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentRawAnimation;
    private double animationSpeed = 1;
    private double tick;
    private double animationStartTick;

    /** The animatable and transition length only matter to rendering; the stand-in keeps neither. */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    /** Animation tick at which the current animation (re)started. */
    public double getAnimationStartTick() {
        return animationStartTick;
    }

    public double getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(double speed) {
        this.animationSpeed = speed;
    }

    /** Starts the animation unless it is the one already playing. */
    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            currentRawAnimation = null;
        } else if (!animation.equals(currentRawAnimation)) {
            // The new animation starts at the current tick with no transition, unlike GeckoLib,
            // which blends over transitionTickTime.
            currentRawAnimation = animation;
            animationStartTick = tick;
        }
    }

    /** Forgets the current animation, so the next setAnimation starts from its beginning. */
    public void forceAnimationReset() {
        // Clears the animation at once, unlike GeckoLib, which only flags a reset.
        currentRawAnimation = null;
    }

    void process(AnimationState<T> state) {
        tick = state.getAnimationTick();
        state.withController(this);
        if (stateHandler.handle(state) == PlayState.STOP) {
            currentRawAnimation = null;
        }
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
