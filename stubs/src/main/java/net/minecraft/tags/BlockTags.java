// Plain stand-in of the host API for cyrator.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}
    /**
     * Lacks the stripped woods, hyphae and stripped stems that Minecraft's logs tag holds.
     */
    public static final TagKey<Block> f_13106_ = TagKey.builtIn(Registries.f_256747_, "logs", "oak_log", "spruce_log", "birch_log", "jungle_log",
        "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log", "oak_wood", "spruce_wood", "birch_wood", "jungle_wood", "acacia_wood",
        "dark_oak_wood", "mangrove_wood", "cherry_wood", "stripped_oak_log", "stripped_spruce_log", "stripped_birch_log", "stripped_jungle_log",
        "stripped_acacia_log", "stripped_dark_oak_log", "stripped_mangrove_log", "stripped_cherry_log", "crimson_stem", "warped_stem");
    public static final TagKey<Block> f_13035_ = TagKey.builtIn(Registries.f_256747_, "leaves", "oak_leaves", "spruce_leaves", "birch_leaves",
        "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");
}
