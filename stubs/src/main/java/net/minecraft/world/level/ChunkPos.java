// Stand-in for the Minecraft/NeoForge host: ChunkPos.
package net.minecraft.world.level;

public class ChunkPos {
}
