// Stand-in for the Minecraft/NeoForge host: AbstractContainerMenu.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
