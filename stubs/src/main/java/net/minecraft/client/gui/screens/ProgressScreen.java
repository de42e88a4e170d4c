// Stand-in for the Minecraft/NeoForge host: ProgressScreen.
package net.minecraft.client.gui.screens;

public class ProgressScreen extends Screen {
}
