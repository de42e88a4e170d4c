// Stand-in for the Minecraft/NeoForge host: Rarity.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, EPIC, RARE, UNCOMMON;
}
