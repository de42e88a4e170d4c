// Stand-in for the Minecraft/NeoForge host: WorldDimensions.
package net.minecraft.world.level.levelgen;

public record WorldDimensions() {
}
