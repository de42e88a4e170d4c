// Stand-in for the Minecraft/NeoForge host: ConfirmLinkScreen.
package net.minecraft.client.gui.screens;

public class ConfirmLinkScreen extends Screen {
}
