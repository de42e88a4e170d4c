// Stand-in for the Minecraft/NeoForge host: ItemLike.
package net.minecraft.world.level;

public interface ItemLike {
}
