// Stand-in for the Minecraft/NeoForge host: ChestMenu.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
}
