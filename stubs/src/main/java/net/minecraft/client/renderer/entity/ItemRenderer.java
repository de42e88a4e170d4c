// Stand-in for the Minecraft/NeoForge host: ItemRenderer.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
