// Stand-in for the Minecraft/NeoForge host: MeshData.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    public void close() {}
}
