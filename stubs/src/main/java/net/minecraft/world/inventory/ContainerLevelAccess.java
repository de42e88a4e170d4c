// Stand-in for the Minecraft/NeoForge host: ContainerLevelAccess.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
}
