// Stand-in for the Minecraft/NeoForge host: AbstractSliderButton.
package net.minecraft.client.gui.components;

public abstract class AbstractSliderButton extends AbstractWidget {
}
