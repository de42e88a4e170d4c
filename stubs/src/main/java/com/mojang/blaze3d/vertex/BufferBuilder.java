// Stand-in for the Minecraft/NeoForge host: BufferBuilder.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
}
