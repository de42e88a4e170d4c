// Stand-in for the Minecraft/NeoForge host: PlayerList.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public void hostJoin(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.level().addFreshEntity(player);
    }
    public void hostLeave(ServerPlayer player) { players.remove(player); player.discard(); }

    /** The player comes back at the world's spawn in the overworld, whole, and the respawn event is posted. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        // keepAllPlayerData is never read and the same player object is returned, whereas the game
        // builds a new player that copies all of the old one's data only when this flag is true.
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        if (player.level() != level) {
            player.serverLevel().removeEntityForTravel(player);
            player.setLevel(level);
            level.addFreshEntity(player);
        }
        player.hostRevive();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : List.copyOf(players)) {
            if (overlay) p.displayClientMessage(message, true); else p.sendSystemMessage(message);
        }
    }
}
