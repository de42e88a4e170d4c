// Stand-in for the Minecraft/NeoForge host: SpawnPlacementType.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
