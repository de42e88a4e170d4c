// Stand-in for the Minecraft/NeoForge host: DeathScreen.
package net.minecraft.client.gui.screens;

public class DeathScreen extends Screen {
}
