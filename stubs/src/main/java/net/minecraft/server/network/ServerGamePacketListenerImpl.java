// Stand-in for the Minecraft/NeoForge host: ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) {
        // Only title and subtitle packets have any effect, printed to the console, and every other
        // packet is dropped, whereas the game sends each packet to the client.
        if (packet instanceof ClientboundSetTitleTextPacket t) player.hostPrint("title", t.text());
        else if (packet instanceof ClientboundSetSubtitleTextPacket t) player.hostPrint("subtitle", t.text());
    }
    /**
     * Claims every channel, whereas the game answers from the channels the client actually
     * registered.
     */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return true; }
    public void teleport(double x, double y, double z, float yRot, float xRot) { player.moveTo(x, y, z, yRot, xRot); }
}
