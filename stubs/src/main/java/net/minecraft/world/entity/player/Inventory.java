// Stand-in for the Minecraft/NeoForge host: Inventory.
package net.minecraft.world.entity.player;

public class Inventory {
}
