// Stand-in for the Minecraft/NeoForge host: GenericMessageScreen.
package net.minecraft.client.gui.screens;

public class GenericMessageScreen extends Screen {
}
