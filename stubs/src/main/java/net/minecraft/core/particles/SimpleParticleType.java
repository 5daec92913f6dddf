// Plain stand-in of the host API for cyrator.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(ResourceLocation id) { super(id); }
    public SimpleParticleType m_6012_() { return this; }
}
