// Stand-in for the Minecraft/NeoForge host: GameTestHolder.
package net.neoforged.neoforge.gametest;

public @interface GameTestHolder {
}
