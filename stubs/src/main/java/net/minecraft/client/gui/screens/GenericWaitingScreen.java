// Stand-in for the Minecraft/NeoForge host: GenericWaitingScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class GenericWaitingScreen extends Screen {
    protected GenericWaitingScreen(Component title) { super(title); }
}
