// Plain stand-in of the host API for cyrator.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}
    /**
     * Unlike the game's, these types are only constructed, never registered.
     */
    public static final ParticleType<DustParticleOptions> f_123811_ = new ParticleType<>(new ResourceLocation("dust"));
    public static final SimpleParticleType f_123747_ = simple("explosion_emitter");
    public static final SimpleParticleType f_123784_ = simple("portal");
    public static final SimpleParticleType f_123799_ = simple("witch");
    public static final SimpleParticleType f_123809_ = simple("enchanted_hit");
    public static final SimpleParticleType f_175830_ = simple("electric_spark");
    private static SimpleParticleType simple(String name) { return new SimpleParticleType(new ResourceLocation(name)); }
}
