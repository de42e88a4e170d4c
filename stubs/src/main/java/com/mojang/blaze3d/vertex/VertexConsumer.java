// Stand-in for the Minecraft/NeoForge host: VertexConsumer.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    default VertexConsumer addVertex(float x, float y, float z) { return this; }
    /**
     * These two ignore the pose, where the game transforms the position by it.
     */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return addVertex(x, y, z); }
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(x, y, z); }
    default VertexConsumer setColor(float r, float g, float b, float a) { return this; }
    default VertexConsumer setColor(int argb) { return this; }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return this; }
    default VertexConsumer setNormal(float x, float y, float z) { return this; }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
