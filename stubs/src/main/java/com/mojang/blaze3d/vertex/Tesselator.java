// Plain stand-in of the host API for cyrator.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private int drawnVertices;

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    /** Draws the current batch: no renderer here, so only the vertex count is kept. */
    public void m_85914_() {
        List<float[]> v = builder.end();
        drawnVertices += v.size();
    }

    public int drawnVertices() {
        return drawnVertices;
    }
}
