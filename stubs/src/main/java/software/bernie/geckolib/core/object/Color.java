// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.object;

/** An ARGB colour. */
public record Color(int argbInt) {
    public static final Color WHITE = ofRGBA(255, 255, 255, 255);

    public static Color ofRGBA(int red, int green, int blue, int alpha) {
        return new Color((alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255);
    }
}
