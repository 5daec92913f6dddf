// Plain stand-in of the host API for cyrator.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color; private final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = Math.max(0.01f, Math.min(scale, 4f)); }
    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.f_123811_; }
}
