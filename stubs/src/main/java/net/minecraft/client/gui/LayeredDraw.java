// Stand-in for the Minecraft/NeoForge host: LayeredDraw.
package net.minecraft.client.gui;

public class LayeredDraw {
    public interface Layer {
    }
}
