// Stand-in for the Minecraft/NeoForge host: AbstractButton.
package net.minecraft.client.gui.components;

public abstract class AbstractButton extends AbstractWidget {
}
