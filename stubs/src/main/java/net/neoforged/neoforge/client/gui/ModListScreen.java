// Stand-in for the Minecraft/NeoForge host: ModListScreen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class ModListScreen extends Screen {
}
