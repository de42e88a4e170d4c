// Stand-in for the Minecraft/NeoForge host: SolidBucketItem.
package net.minecraft.world.item;

public class SolidBucketItem extends BlockItem {
}
