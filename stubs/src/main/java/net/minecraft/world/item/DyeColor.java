// Stand-in for the Minecraft/NeoForge host: DyeColor.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE;
}
