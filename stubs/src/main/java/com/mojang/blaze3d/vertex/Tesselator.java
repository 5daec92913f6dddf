// Plain stand-in of the host API for cyrator.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** Each batch "drawn" is kept in drawn with the shader texture bound at the time (null when none). */
public class Tesselator {
    public record Draw(ResourceLocation texture, List<float[]> vertices) {}

    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    public final List<Draw> drawn = new ArrayList<>();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        // The game draws the batch; here it is only recorded, never cleared.
        drawn.add(new Draw(RenderSystem.shaderTexture(), builder.end()));
    }
}
