// Stand-in for the Minecraft/NeoForge host: Packet.
package net.minecraft.network.protocol;

/**
 * Declares nothing; Minecraft packets define type and handle methods.
 */
public interface Packet<T> {
}
