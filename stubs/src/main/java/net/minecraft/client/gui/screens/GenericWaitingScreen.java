// Stand-in for the Minecraft/NeoForge host: GenericWaitingScreen.
package net.minecraft.client.gui.screens;

public class GenericWaitingScreen extends Screen {
}
