// Stand-in for the Minecraft/NeoForge host: ConnectScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    protected ConnectScreen(Component title) { super(title); }
}
