// Stand-in for the Minecraft/NeoForge host: PacketDistributor.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static Player clientPlayer;
    public static ServerPlayer serverPlayer;
    record Context(Player player) implements IPayloadContext {
        /**
         * Gives back an already completed future even when the task is handed to the server to run
         * later, whereas NeoForge's future completes once the work has run.
         */
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            if (player instanceof ServerPlayer sp) sp.server.hostRunTask(task); else task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
    private static boolean toClient;
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // What the client sends while it handles a packet or its player's input reaches the server on a later tick, as over a connection.
        if (toClient || Minecraft.getInstance().hostOnClient) Minecraft.getInstance().execute(() -> sendToServer(payload, payloads));
        else if (serverPlayer != null) deliver(PayloadRegistrar.TO_SERVER, serverPlayer, payload, payloads);
    }
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Only the one stored server player receives packets, and only while a client player is
        // set; NeoForge sends to any connected player.
        if (player != serverPlayer || clientPlayer == null) return;
        boolean was = toClient;
        toClient = true;
        try { deliver(PayloadRegistrar.TO_CLIENT, clientPlayer, payload, payloads); } finally { toClient = was; }
    }
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (serverPlayer != null) sendToPlayer(serverPlayer, payload, payloads);
    }
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (serverPlayer != null && entity.level() == serverPlayer.level()) sendToPlayer(serverPlayer, payload, payloads);
    }
    static void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Entry<?>> handlers, Player player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverOne(handlers, player, payload);
        for (CustomPacketPayload p : payloads) deliverOne(handlers, player, p);
    }
    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> void deliverOne(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Entry<?>> handlers, Player player, T payload) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) handlers.get(payload.type());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        entry.codec().encode(buf, payload);
        entry.handler().handle(entry.codec().decode(buf), new Context(player));
    }
}
