// Stand-in for the Minecraft/NeoForge host: Potions.
package net.minecraft.world.item.alchemy;

public class Potions {
}
