// Stand-in for the Minecraft/NeoForge host: PauseScreen.
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
}
