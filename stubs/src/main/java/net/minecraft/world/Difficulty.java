// Stand-in for the Minecraft/NeoForge host: Difficulty.
package net.minecraft.world;

public enum Difficulty {
    NORMAL, PEACEFUL;
}
