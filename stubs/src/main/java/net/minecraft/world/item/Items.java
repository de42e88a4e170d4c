// Stand-in for the Minecraft/NeoForge host: Items.
package net.minecraft.world.item;

public class Items {
}
