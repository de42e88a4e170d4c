// Stand-in for the Minecraft/NeoForge host: OverlayTexture.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
