// Stand-in for the Minecraft/NeoForge host: DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
