// Stand-in for the Minecraft/NeoForge host: MenuType.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
