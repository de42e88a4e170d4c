// Stand-in for the Minecraft/NeoForge host: AlertScreen.
package net.minecraft.client.gui.screens;

public class AlertScreen extends Screen {
}
