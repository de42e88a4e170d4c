// Stand-in for the Minecraft/NeoForge host: RenderType.
package net.minecraft.client.renderer;

public class RenderType {
}
