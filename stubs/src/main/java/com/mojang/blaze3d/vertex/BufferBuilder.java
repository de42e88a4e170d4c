// Stand-in for the Minecraft/NeoForge host: BufferBuilder.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }

    public MeshData build() { return vertices == 0 ? null : new MeshData(); }

    public MeshData buildOrThrow() {
        MeshData m = build();
        if (m == null) throw new IllegalStateException("BufferBuilder was empty");
        return m;
    }
}
