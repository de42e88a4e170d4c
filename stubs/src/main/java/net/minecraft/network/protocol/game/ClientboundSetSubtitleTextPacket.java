// Stand-in for the Minecraft/NeoForge host: ClientboundSetSubtitleTextPacket.
package net.minecraft.network.protocol.game;

public class ClientboundSetSubtitleTextPacket {
}
