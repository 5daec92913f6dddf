// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** One recording builder per render type; endBatch "draws" it, adding its vertices to drawnVertices. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Each type gets its own new builder, unlike Minecraft, which shares one fallback
            // builder among types without a fixed buffer.
            return builders.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder();
                b.m_166779_(null, null);
                return b;
            });
        }

        public void m_109911_() {
            for (RenderType t : builders.keySet().toArray(new RenderType[0])) m_109912_(t);
        }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.remove(type);
            if (b != null) drawn.merge(type, b.end().size(), Integer::sum);
        }

        public Map<RenderType, Integer> drawnVertices() {
            return drawn;
        }
    }
}
