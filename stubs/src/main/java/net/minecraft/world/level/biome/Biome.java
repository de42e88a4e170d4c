// Stand-in for the Minecraft/NeoForge host: Biome.
package net.minecraft.world.level.biome;

public class Biome {
}
