// Stand-in for the Minecraft/NeoForge host: LevelChunk.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
