// Stand-in for the Minecraft/NeoForge host: OptionsSubScreen.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;

public abstract class OptionsSubScreen extends Screen {
}
