// Stand-in for the Minecraft/NeoForge host: Font.
package net.minecraft.client.gui;

public class Font {
}
