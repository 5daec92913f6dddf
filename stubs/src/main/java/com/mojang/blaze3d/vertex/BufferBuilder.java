// Plain stand-in of the host API for cyrator.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records vertices as float rows: x y z r g b a u v overlayU overlayV lightU lightV nx ny nz. */
public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current = new float[16];
    private VertexFormat.Mode mode;

    /**
     * The format is ignored: every vertex keeps all sixteen fields, while the game packs only the
     * format's elements.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.mode != null) throw new IllegalStateException("Already building");
        this.mode = mode;
        vertices.clear();
    }

    /** Ends the batch and returns the vertices drawn. */
    public List<float[]> end() {
        List<float[]> out = new ArrayList<>(vertices);
        vertices.clear();
        mode = null;
        return out;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current[0] = (float) x; current[1] = (float) y; current[2] = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        current[3] = r; current[4] = g; current[5] = b; current[6] = a;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        current[7] = u; current[8] = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        current[9] = u; current[10] = v;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        current[11] = u; current[12] = v;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        current[13] = x; current[14] = y; current[15] = z;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(current);
        current = new float[16];
    }
}
