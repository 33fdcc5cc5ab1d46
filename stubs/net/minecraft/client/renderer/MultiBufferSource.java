// Stand-in for Minecraft's MultiBufferSource (not the game): one buffer per render type; ending
// a batch draws what it holds.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new BufferBuilder(t.mode()));
        }

        public void endBatch() {
            for (RenderType type : buffers.keySet().toArray(new RenderType[0])) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType type) {
            BufferBuilder buffer = buffers.remove(type);
            if (buffer != null && !buffer.isEmpty()) {
                BufferUploader.drawWithShader(buffer);
            }
        }
    }
}
