// Stand-in for the Minecraft/NeoForge host: ReceivingLevelScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    protected ReceivingLevelScreen(Component title) { super(title); }
}
