// Stand-in for the Minecraft/NeoForge host: DisconnectedScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    protected DisconnectedScreen(Component title) { super(title); }
}
