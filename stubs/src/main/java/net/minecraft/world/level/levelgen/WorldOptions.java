// Stand-in for the Minecraft/NeoForge host: WorldOptions.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
