// Stand-in for the Minecraft/NeoForge host: KeyBindsScreen.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.gui.screens.options.OptionsSubScreen;

public class KeyBindsScreen extends OptionsSubScreen {
}
