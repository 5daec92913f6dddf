// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.animatable.model;

/** A model bone; rotations in radians, set absolutely. */
public class CoreGeoBone {
    private final String name;
    /**
     * Only X and Y rotation here; GeckoLib bones also move and scale.
     */
    private float rotX;
    private float rotY;

    public CoreGeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }
}
