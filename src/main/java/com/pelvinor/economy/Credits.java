package com.pelvinor.economy;

import com.pelvinor.force.ForceData;
import com.pelvinor.geopol.Geopol;
import com.pelvinor.network.StarWarsNetwork;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The shared credit-balance accessors. Every "give" applies the tax ({@link Geopol#taxed})
 * exactly once, in one place, and every credit change syncs to the client.
 */
public final class Credits {

    private Credits() {}

    /** A player's current balance. */
    public static int balance(ServerPlayer player) {
        return ForceData.get(player).getCredits();
    }

    /**
     * Pay a player: the tax comes off first, the amount counts toward story progress only
     * when credits were actually earned, and — if {@code why} is non-null — an action-bar
     * line tells them what for.
     */
    public static void give(ServerPlayer player, int amount, String why) {
        if (amount == 0) return;
        // Taxing happens before anything else, so the balance, story progress and the message all
        // use the post-tax amount; a zero amount skips the tax call entirely.
        amount = Geopol.taxed(player, amount);
        ForceData data = ForceData.get(player);
        data.addCredits(amount);
        // Negative amounts still change the balance but never count toward story progress.
        if (amount > 0) data.recordStoryProgress("credits_earned", amount);
        data.save(player);
        sync(player);
        if (why != null)
            player.displayClientMessage(Component.literal((amount > 0 ? "§6+" : "§c") + amount + " ¢ §7" + why), true);
    }

    /** Spend from the balance, syncing on success. Returns whether the player could afford it. */
    public static boolean spend(ServerPlayer player, int amount) {
        ForceData data = ForceData.get(player);
        // On a failed spend nothing is saved or synced, leaving the client's view unchanged.
        if (!data.spendCredits(amount)) return false;
        data.save(player);
        sync(player);
        return true;
    }

    /** Push the player's current {@link ForceData} to their client. */
    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new StarWarsNetwork.ForceDataPayload(ForceData.get(player).serializeNBT()));
    }

    /** A credit amount grouped with commas and suffixed with the credit sign: {@code 12,345 ¢}. */
    public static String fmt(int credits) {
        // Locale.ROOT keeps the comma grouping the same on every server locale, e.g. 12345 gives
        // "12,345 ¢".
        return String.format(Locale.ROOT, "%,d ¢", credits);
    }
}
