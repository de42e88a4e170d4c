// Stand-in for the Minecraft/NeoForge host: GameTestAssertException.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
}
