// Stand-in for the Minecraft/NeoForge host: Slot.
package net.minecraft.world.inventory;

public class Slot {
}
