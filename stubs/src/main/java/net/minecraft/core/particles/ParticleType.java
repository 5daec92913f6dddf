// Plain stand-in of the host API for cyrator.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleType<T extends ParticleOptions> {
    /**
     * The game's particle types keep no id; this one stores it and prints it.
     */
    private final ResourceLocation id;
    public ParticleType(ResourceLocation id) { this.id = id; }
    @Override public String toString() { return id.toString(); }
}
