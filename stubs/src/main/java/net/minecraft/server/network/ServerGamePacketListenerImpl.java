// Stand-in for the Minecraft/NeoForge host: ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) {
        String to = PacketDistributor.serverPlayer == null || player == PacketDistributor.serverPlayer ? "] " : " to " + player.getGameProfile().getName() + "] ";
        if (packet instanceof ClientboundSetTitleTextPacket t) System.out.println("[title" + to + t.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) System.out.println("[subtitle" + to + t.text().getString());
    }
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return true; }
    public void teleport(double x, double y, double z, float yRot, float xRot) { player.moveTo(x, y, z, yRot, xRot); }
}
