// Plain stand-in of the host API for cyrator.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** No custom renderer unless the item's extensions give one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }

    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.m_41720_());
    }

    /** Asks the item once (Item.initializeClient) and keeps the answer. */
    static IClientItemExtensions of(Item item) {
        // In this stub, initializeClient runs on the first lookup and its answer is cached; Forge
        // calls it from the Item constructor.
        return Cache.BY_ITEM.computeIfAbsent(item, i -> {
            IClientItemExtensions[] out = {DEFAULT};
            i.initializeClient(e -> out[0] = e);
            return out[0];
        });
    }

    final class Cache {
        private static final Map<Item, IClientItemExtensions> BY_ITEM = new ConcurrentHashMap<>();

        private Cache() {}
    }
}
