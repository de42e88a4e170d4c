// Stand-in for the Minecraft/NeoForge host: PlacedFeature.
package net.minecraft.world.level.levelgen.placement;

public record PlacedFeature() {
}
