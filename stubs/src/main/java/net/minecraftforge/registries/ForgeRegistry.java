// Plain stand-in of the host API for cyrator.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Name to value and back, kept in a MappedRegistry (the built-in one for blocks and items); a name and a value can each be registered once. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final MappedRegistry<V> store;

    ForgeRegistry(ResourceKey<Registry<V>> key, MappedRegistry<V> store) {
        this.key = key;
        this.store = store;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public synchronized void register(ResourceLocation name, V value) {
        if (value == null) throw new IllegalArgumentException("Can't add null-object to the registry, name " + name);
        if (store.m_7745_(name) != null)
            throw new IllegalArgumentException("The name " + name + " has been registered twice in " + key.m_135782_());
        if (store.m_7981_(value) != null)
            throw new IllegalArgumentException("The object " + value + " has been registered twice, as " + store.m_7981_(value) + " and " + name);
        store.register(name, value);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return store.m_7745_(name) != null;
    }

    @Override
    public V getValue(ResourceLocation name) {
        return store.m_7745_(name);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return store.m_7981_(value);
    }

    @Override
    public java.util.Set<ResourceLocation> getKeys() {
        return store.m_6566_();
    }
}
