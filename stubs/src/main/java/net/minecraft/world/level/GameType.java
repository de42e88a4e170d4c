// Stand-in for the Minecraft/NeoForge host: GameType.
package net.minecraft.world.level;

public enum GameType {
    CREATIVE, SURVIVAL;
}
