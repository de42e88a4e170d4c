// Stand-in for the Minecraft/NeoForge host: ChunkGenerator.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
