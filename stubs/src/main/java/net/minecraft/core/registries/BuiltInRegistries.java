// Plain stand-in of the host API for cyrator.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    /**
     * Starts empty, whereas the game fills these registries at bootstrap.
     */
    public static final MappedRegistry<Block> f_256975_ = new MappedRegistry<>();
    public static final MappedRegistry<Item> f_257033_ = new MappedRegistry<>();
}
