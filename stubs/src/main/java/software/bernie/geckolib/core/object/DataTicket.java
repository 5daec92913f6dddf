// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.object;

/** Typed key of a value handed to models with an AnimationState. */
public record DataTicket<D>(String id, Class<? extends D> objectType) {
}
