// Stand-in for the Minecraft/NeoForge host: ClientboundSetTitlesAnimationPacket.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
