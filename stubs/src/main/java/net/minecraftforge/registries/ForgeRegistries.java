// Plain stand-in of the host API for cyrator.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    // Registries by name, in the order the loader fills them (RegisterEvent.postAll).
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = make("block", BuiltInRegistries.f_256975_);
    /**
     * Block entity and entity types go into fresh registries here, not the game's own ones that
     * Forge keeps them in.
     */
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("block_entity_type", new MappedRegistry<>());
    public static final IForgeRegistry<Item> ITEMS = make("item", BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", new MappedRegistry<>());
    static {
        make("creative_mode_tab", new MappedRegistry<CreativeModeTab>());
    }

    private static <V> ForgeRegistry<V> make(String name, MappedRegistry<V> store) {
        ResourceLocation loc = new ResourceLocation(name);
        ForgeRegistry<V> r = new ForgeRegistry<>(ResourceKey.m_135788_(loc), store);
        ALL.put(loc, r);
        return r;
    }

    /** The registry named by a registry key; registries the loader did not know yet are made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> get(ResourceKey<? extends Registry<V>> key) {
        ForgeRegistry<?> r = ALL.get(key.m_135782_());
        return r != null ? (ForgeRegistry<V>) r : make(key.m_135782_().m_135815_(), new MappedRegistry<>());
    }

    static synchronized List<ForgeRegistry<?>> inFillOrder() {
        return new ArrayList<>(ALL.values());
    }
}
