// Stand-in for the Minecraft/NeoForge host: AlertScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class AlertScreen extends Screen {
    protected AlertScreen(Component title) { super(title); }
}
