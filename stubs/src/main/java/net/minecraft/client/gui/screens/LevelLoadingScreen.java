// Stand-in for the Minecraft/NeoForge host: LevelLoadingScreen.
package net.minecraft.client.gui.screens;

public class LevelLoadingScreen extends Screen {
}
