// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
