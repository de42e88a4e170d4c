// Stand-in for the Minecraft/NeoForge host: SpawnGroupData.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
