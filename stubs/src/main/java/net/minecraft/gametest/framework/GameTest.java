// Stand-in for the Minecraft/NeoForge host: GameTest.
package net.minecraft.gametest.framework;

public @interface GameTest {
}
