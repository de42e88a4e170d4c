// Stand-in for the Minecraft/NeoForge host: LightTexture.
package net.minecraft.client.renderer;

public class LightTexture {
}
