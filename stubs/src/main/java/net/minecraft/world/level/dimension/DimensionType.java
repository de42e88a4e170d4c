// Stand-in for the Minecraft/NeoForge host: DimensionType.
package net.minecraft.world.level.dimension;

public record DimensionType() {
}
