// Stand-in for the Minecraft/NeoForge host: VertexFormat.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        TRIANGLES, QUADS;
    }
}
