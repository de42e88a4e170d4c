// Stand-in for the Minecraft/NeoForge host: GameTestHelper.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}
