// Stand-in for the Minecraft/NeoForge host: ItemInHandRenderer.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
