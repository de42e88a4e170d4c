// Stand-in for the Minecraft/NeoForge host: ClientboundSetCarriedItemPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet<Object> {
}
