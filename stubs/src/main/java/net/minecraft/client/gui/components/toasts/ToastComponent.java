// Stand-in for the Minecraft/NeoForge host: ToastComponent.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
    /**
     * Removes nothing here, unlike Minecraft, which drops all shown and queued toasts.
     */
    public void clear() {}
}
