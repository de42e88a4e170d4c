// Stand-in for the Minecraft/NeoForge host: StoringChunkProgressListener.
package net.minecraft.server.level.progress;

public class StoringChunkProgressListener {
    /**
     * Always 100 here.
     */
    public int getProgress() { return 100; }
}
