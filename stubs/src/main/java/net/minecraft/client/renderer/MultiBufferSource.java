// Stand-in for the Minecraft/NeoForge host: MultiBufferSource.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
