// Stand-in for the Minecraft/NeoForge host: JoinMultiplayerScreen.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;

public class JoinMultiplayerScreen extends Screen {
}
