// Stand-in for the Minecraft/NeoForge host: GuiGraphics.
package net.minecraft.client.gui;

public class GuiGraphics {
}
