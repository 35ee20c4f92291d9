// Stand-in for Minecraft's MultiBufferSource: only what the mod calls.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    static BufferSource m_109898_(BufferBuilder builder) {
        return m_109900_(Map.of(), builder);
    }

    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixed, BufferBuilder shared) {
        return new BufferSource(shared, fixed);
    }

    /**
     * Hands out one builder per render type (a fixed one where given, else the shared one, which
     * holds one type at a time) and records each batch when it ends.
     */
    public class BufferSource implements MultiBufferSource {
        /** One ended batch: the render type and the vertices it drew. */
        public record Batch(RenderType type, List<BufferBuilder.Vertex> vertices) {
        }

        /** Every batch ended by any buffer source, in order; the host prints and clears it per frame. */
        public static final List<Batch> DRAWN = new ArrayList<>();

        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        private RenderType sharedType;

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder target = fixedBuffers.get(type);
            if (target == null) {
                // The shared builder holds one type at a time; switching ends the previous batch.
                if (sharedType != null && sharedType != type) m_109912_(sharedType);
                target = builder;
                sharedType = type;
            }
            if (!open.containsKey(type)) {
                target.m_166779_(type.m_173186_(), type.m_110508_());
                open.put(type, target);
            }
            return target;
        }

        /** Ends every open batch. */
        public void m_109911_() {
            for (RenderType type : new ArrayList<>(open.keySet())) m_109912_(type);
        }

        /** Ends the batch of one type, recording its vertices as drawn. */
        public void m_109912_(RenderType type) {
            BufferBuilder target = open.remove(type);
            if (target == null) return;
            if (type == sharedType) sharedType = null;
            List<BufferBuilder.Vertex> vertices = target.finish();
            if (!vertices.isEmpty()) DRAWN.add(new Batch(type, vertices));
        }
    }
}
