// Plain stand-in of the host API for cyrator.
package net.minecraft;

public final class Util {
    private Util() {}
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
