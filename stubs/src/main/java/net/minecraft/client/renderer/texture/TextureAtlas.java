// Stand-in for the Minecraft/NeoForge host: TextureAtlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
