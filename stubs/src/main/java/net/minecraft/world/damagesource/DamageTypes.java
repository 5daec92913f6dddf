// Plain stand-in of the host API for cyrator.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> f_268515_ = key("magic"); // MAGIC
    public static final ResourceKey<DamageType> f_268530_ = key("indirect_magic"); // INDIRECT_MAGIC
    // Types the stand-in's own flows use (player and mob attacks, arrows, kill).
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> ARROW = key("arrow");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    private DamageTypes() { }
    private static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(name)); }
}
