// Stand-in for the Minecraft/NeoForge host: Screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class Screen implements GuiEventListener {
}
