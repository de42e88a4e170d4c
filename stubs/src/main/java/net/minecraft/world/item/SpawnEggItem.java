// Stand-in for the Minecraft/NeoForge host: SpawnEggItem.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
}
