// Plain stand-in of the host API for cyrator.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    /**
     * sin and cos are exact here; Minecraft's read a lookup table, so results differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float clamp(float v, float lo, float hi) { return m_14036_(v, lo, hi); }
    public static int clamp(int v, int lo, int hi) { return m_14045_(v, lo, hi); }
    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int floor(double v) { return m_14107_(v); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** Angle interpolation along the shorter way. */
    public static float m_14189_(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static float wrapDegrees(float d) { float f = d % 360f; if (f >= 180f) f -= 360f; if (f < -180f) f += 360f; return f; }
    public static double wrapDegrees(double d) { double f = d % 360.0; if (f >= 180.0) f -= 360.0; if (f < -180.0) f += 360.0; return f; }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static float lerp(float t, float a, float b) { return m_14179_(t, a, b); }
    public static double lerp(double t, double a, double b) { return m_14139_(t, a, b); }
}
