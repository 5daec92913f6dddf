// Plain stand-in of the host API for cyrator.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

/** Posted on a mod bus once per registry; DeferredRegisters add their entries when they see their registry. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Loader step: blocks, block entity types, items, entity types, creative tabs, then any other registry. */
    public static void postAll(IEventBus modBus) {
        for (ForgeRegistry<?> r : ForgeRegistries.inFillOrder()) modBus.post(new RegisterEvent(r.getRegistryKey()));
    }
}
