// Stand-in for the Minecraft/NeoForge host: MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        /**
         * Each call gives a fresh builder and endBatch draws nothing, unlike Minecraft.
         */
        public VertexConsumer getBuffer(RenderType type) { return new BufferBuilder(); }
        public void endBatch(RenderType type) { }
    }
}
