// Stand-in for the Minecraft/NeoForge host: VertexConsumer.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
