// Stand-in for the Minecraft/NeoForge host: BufferUploader.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /**
     * Draws nothing here, unlike the game.
     */
    public static void drawWithShader(MeshData mesh) {}
}
