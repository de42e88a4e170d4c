// Stand-in for the Minecraft/NeoForge host: ProgressScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    protected ProgressScreen(Component title) { super(title); }
}
