// Stand-in for the Minecraft/NeoForge host: EditWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

public class EditWorldScreen extends Screen {
}
