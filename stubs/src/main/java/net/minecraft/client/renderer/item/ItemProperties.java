// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Model property functions registered per item; item model overrides read them by name. */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
    }

    public static ItemPropertyFunction m_117829_(Item item, ResourceLocation name) {
        // Only per-item functions are found here; Minecraft checks its generic properties, such as
        // damage and cooldown, first.
        return PROPERTIES.getOrDefault(item, Map.of()).get(name);
    }
}
