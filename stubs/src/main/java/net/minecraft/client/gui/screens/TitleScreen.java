// Stand-in for the Minecraft/NeoForge host: TitleScreen.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
