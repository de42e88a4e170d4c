// Stand-in for the Minecraft/NeoForge host: ServerChunkCache.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ChunkGenerator generator = new ChunkGenerator() { };

    public ChunkGenerator getGenerator() { return generator; }
    /**
     * Does nothing here; Minecraft keeps chunks loaded by tickets.
     */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) { }
}
