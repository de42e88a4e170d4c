// Stand-in for the Minecraft/NeoForge host: DeathScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen(Component causeOfDeath, boolean hardcore) { super(Component.literal(hardcore ? "Game Over!" : "You Died!")); }
}
