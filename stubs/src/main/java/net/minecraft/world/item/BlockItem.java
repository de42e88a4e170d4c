// Stand-in for the Minecraft/NeoForge host: BlockItem.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
