// Stand-in for the Minecraft/NeoForge host: Tooltip.
package net.minecraft.client.gui.components;

public class Tooltip {
}
