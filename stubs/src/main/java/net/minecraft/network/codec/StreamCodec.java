// Stand-in for the Minecraft/NeoForge host: StreamCodec.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
