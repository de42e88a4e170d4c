// Stand-in for the Minecraft/NeoForge host: DisconnectedScreen.
package net.minecraft.client.gui.screens;

public class DisconnectedScreen extends Screen {
}
