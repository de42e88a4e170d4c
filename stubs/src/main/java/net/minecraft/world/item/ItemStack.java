// Stand-in for the Minecraft/NeoForge host: ItemStack.
package net.minecraft.world.item;

public class ItemStack {
}
