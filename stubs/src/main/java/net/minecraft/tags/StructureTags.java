// Plain stand-in of the host API for cyrator.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private StructureTags() {}
    /**
     * Fixed here; the game reads data packs.
     */
    public static final TagKey<Structure> VILLAGE = TagKey.builtIn(Registries.f_256944_, "village", "village_plains", "village_desert",
        "village_savanna", "village_snowy", "village_taiga");
}
