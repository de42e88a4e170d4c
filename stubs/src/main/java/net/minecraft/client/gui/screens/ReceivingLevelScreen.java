// Stand-in for the Minecraft/NeoForge host: ReceivingLevelScreen.
package net.minecraft.client.gui.screens;

public class ReceivingLevelScreen extends Screen {
}
