// Stand-in for the Minecraft/NeoForge host: ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    AQUA, GOLD, GRAY, GREEN, RED, RESET, WHITE;
}
