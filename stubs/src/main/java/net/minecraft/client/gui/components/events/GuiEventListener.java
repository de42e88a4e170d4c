// Stand-in for the Minecraft/NeoForge host: GuiEventListener.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
