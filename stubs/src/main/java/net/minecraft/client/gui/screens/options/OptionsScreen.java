// Stand-in for the Minecraft/NeoForge host: OptionsScreen.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;

public class OptionsScreen extends Screen {
}
