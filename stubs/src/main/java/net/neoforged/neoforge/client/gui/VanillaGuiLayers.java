// Stand-in for the Minecraft/NeoForge host: VanillaGuiLayers.
package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
