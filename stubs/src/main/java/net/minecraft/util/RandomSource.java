// Plain stand-in of the host API for cyrator.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }
    static RandomSource m_216335_(long seed) {
        // Backed by java.util.Random, which allows use from several threads; Minecraft's seeded
        // source throws on concurrent use.
        Random r = new Random(seed);
        return new RandomSource() {
            public float m_188501_() { return r.nextFloat(); }
            public int m_188503_(int bound) { return r.nextInt(bound); }
            public double m_188500_() { return r.nextDouble(); }
            public boolean m_188499_() { return r.nextBoolean(); }
            public double m_188583_() { return r.nextGaussian(); }
            public void m_188584_(long seed) { r.setSeed(seed); }
        };
    }
    float m_188501_();
    int m_188503_(int bound);
    double m_188500_();
    boolean m_188499_();
    double m_188583_();
    void m_188584_(long seed); // setSeed
    default float nextFloat() { return m_188501_(); }
    default int nextInt(int bound) { return m_188503_(bound); }
    default double nextDouble() { return m_188500_(); }
    default boolean nextBoolean() { return m_188499_(); }
}
