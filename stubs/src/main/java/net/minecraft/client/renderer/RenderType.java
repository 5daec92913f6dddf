// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named render state (and its texture, if any); equal name and texture give the same instance. */
public final class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    public static final RenderType f_110371_ = of("lines", null);
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType m_110504_() {
        return f_110371_;
    }

    public static RenderType m_285907_() {
        return of("gui", null);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return of("entity_translucent", texture);
    }

    public static RenderType m_234338_(ResourceLocation texture) {
        return of("entity_translucent_emissive", texture);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return of("entity_cutout", texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
