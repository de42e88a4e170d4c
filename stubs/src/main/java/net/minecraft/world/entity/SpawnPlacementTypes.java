// Stand-in for the Minecraft/NeoForge host: SpawnPlacementTypes.
package net.minecraft.world.entity;

public class SpawnPlacementTypes {
    public static final SpawnPlacementType ON_GROUND = new SpawnPlacementType() { };
}
