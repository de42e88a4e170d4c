// Stand-in for the Minecraft/NeoForge host: FriendlyByteBuf.
package net.minecraft.network;

public class FriendlyByteBuf {
}
