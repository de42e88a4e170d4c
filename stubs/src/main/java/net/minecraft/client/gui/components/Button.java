// Stand-in for the Minecraft/NeoForge host: Button.
package net.minecraft.client.gui.components;

public class Button extends AbstractButton {
    public interface OnPress {
    }
}
