// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}
    /**
     * Only air and the compass exist here, not the host's full list.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item AIR = f_41852_;
    private static Item register(String name, Item item) { return BuiltInRegistries.f_257033_.register(new ResourceLocation(name), item); }
}
