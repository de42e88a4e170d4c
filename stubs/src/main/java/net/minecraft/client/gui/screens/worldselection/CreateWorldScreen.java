// Stand-in for the Minecraft/NeoForge host: CreateWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

public class CreateWorldScreen extends Screen {
}
