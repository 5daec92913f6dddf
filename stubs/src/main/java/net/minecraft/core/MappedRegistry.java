// Plain stand-in of the host API for cyrator.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Id <-> value table behind the built-in registries (Forge's registries fill it). */
public class MappedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    /**
     * A repeated id or value overwrites silently; Minecraft refuses duplicate keys and
     * registration after freezing.
     */
    public T register(ResourceLocation id, T value) { byId.put(id, value); byValue.put(value, id); return value; }
    public ResourceLocation m_7981_(T value) { return byValue.get(value); }
    public T m_7745_(ResourceLocation id) { return byId.get(id); }
    public java.util.Set<ResourceLocation> m_6566_() { return java.util.Collections.unmodifiableSet(byId.keySet()); }
    public ResourceLocation getKey(T value) { return m_7981_(value); }
    public T get(ResourceLocation id) { return m_7745_(id); }
}
