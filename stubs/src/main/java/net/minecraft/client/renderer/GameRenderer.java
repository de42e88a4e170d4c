// Stand-in for the Minecraft/NeoForge host: GameRenderer.
package net.minecraft.client.renderer;

public class GameRenderer {
}
