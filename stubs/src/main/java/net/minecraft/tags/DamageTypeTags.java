// Plain stand-in of the host API for cyrator.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}
    /**
     * Listed in code here; the game loads tag contents from data packs.
     */
    public static final TagKey<DamageType> f_268490_ = TagKey.builtIn(Registries.f_268580_, "bypasses_armor", "on_fire", "in_wall", "cramming",
        "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic",
        "out_of_world", "generic_kill", "sonic_boom", "outside_border");
    public static final TagKey<DamageType> f_268524_ = TagKey.builtIn(Registries.f_268580_, "is_projectile", "arrow", "trident", "mob_projectile",
        "unattributed_fireball", "fireball", "wither_skull", "thrown");
}
