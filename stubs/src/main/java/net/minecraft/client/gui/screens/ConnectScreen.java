// Stand-in for the Minecraft/NeoForge host: ConnectScreen.
package net.minecraft.client.gui.screens;

public class ConnectScreen extends Screen {
}
