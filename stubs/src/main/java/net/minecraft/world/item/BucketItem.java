// Stand-in for the Minecraft/NeoForge host: BucketItem.
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) { super(properties); }
}
