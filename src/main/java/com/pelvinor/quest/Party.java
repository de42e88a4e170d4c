package com.pelvinor.quest;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shares credit with the players around the achiever: every non-spectator
 * within {@link #RANGE} blocks in the same level.
 */
public final class Party {
    /** Radius within which other players share. */
    public static final double RANGE = 64;

    private Party() {}

    /** Every non-spectator player within {@link #RANGE} of {@code p}, including {@code p} itself. */
    public static java.util.List<ServerPlayer> around(ServerPlayer p) {
        // The range is inclusive, and only the achiever's own level is searched. The achiever is
        // in the list whenever they are not a spectator.
        return p.serverLevel().getPlayers(o -> !o.isSpectator() && o.distanceToSqr(p) <= RANGE * RANGE);
    }

    /** Fan a credit out to the party. {@code what} is named in a ping to the
     *  non-achievers so they know the work happened (null = silent). */
    public static void share(ServerPlayer achiever, String what, java.util.function.Consumer<ServerPlayer> credit) {
        // Every member, the achiever included, gets credit. A spectator achiever gets nothing,
        // since around() leaves them out.
        for (ServerPlayer p : around(achiever)) {
            credit.accept(p);
            if (p != achiever && what != null)
                p.displayClientMessage(Component.literal("§a✦ Party credit: §f" + what
                        + " §7(" + achiever.getName().getString() + ")"), true);
        }
    }
}
