// Stand-in for the Minecraft/NeoForge host: ItemProperties.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
