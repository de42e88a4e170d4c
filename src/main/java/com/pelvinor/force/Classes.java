/*
 * Lets a player switch PlayerClass at most once per 30-minute cooldown, measured in wall-clock
 * milliseconds since the last change; players with permission level 2 skip the wait. A successful
 * choice stores the time and class, saves, reapplies perks through ForceMoves and sends the full
 * ForceData to the client.
 */
package com.pelvinor.force;

import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Class changes, with a cooldown between them. */
public final class Classes {
    /** 30 minutes. */
    public static final long COOLDOWN_MS = 30 * 60_000L;

    private Classes() {}

    /** Milliseconds until you may choose again (0 = now). */
    public static long remainingMs(ForceData d) {
        long last = d.getClassChangedAt();
        // A player with no class, or with no recorded change time, may choose at once.
        if (d.getPlayerClass() == PlayerClass.NONE || last == 0) return 0;
        return Math.max(0, last + COOLDOWN_MS - System.currentTimeMillis());
    }

    public static void choose(ServerPlayer player, PlayerClass c) {
        if (c == PlayerClass.NONE) return;
        ForceData data = ForceData.get(player);
        if (c == data.getPlayerClass()) return;
        long left = remainingMs(data);
        if (left > 0 && !player.hasPermissions(2)) {
            player.sendSystemMessage(Component.literal("§cYou can change role again in "
                    + (left / 60_000 + 1) + " minutes."));
            return;
        }
        data.setClassChangedAt(System.currentTimeMillis());
        data.setPlayerClass(c);
        data.save(player);
        ForceMoves.applyPerks(player);
        PacketDistributor.sendToPlayer(player,
                new StarWarsNetwork.ForceDataPayload(data.serializeNBT()));
        player.sendSystemMessage(Component.literal("§eYou are now a "
                + c.color + c.label + "§e. §7" + c.perks));
    }
}
