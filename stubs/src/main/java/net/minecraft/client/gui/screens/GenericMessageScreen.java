// Stand-in for the Minecraft/NeoForge host: GenericMessageScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class GenericMessageScreen extends Screen {
    public GenericMessageScreen(Component message) { super(message); }
}
