/*
 * Runs the server side of vendor trading. It builds a vendor's stock from Market for the current
 * in-game day and encodes it as text lines for the client, with the price worked out for each
 * player. It then carries out the buy and sell orders that come back. The offer list is rebuilt
 * from the entity and the day rather than taken from the message. Prices depend on the player's
 * class and alignment, so encode and handle both compute them per player. Every completed order
 * records story progress and saves ForceData.
 */
package com.pelvinor.economy;

import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.JabbaEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.PlayerClass;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Server side of the vendor trade screen: today's offers, prices, and buy and sell
 * orders.
 */
public final class Trading {
    private Trading() {
    }

    public static long day(net.minecraft.world.level.Level level) {
        // The day number is whole 24000-tick days, so 50000 ticks gives day 2; the vendor's offers
        // change only when this number does.
        return level.getDayTime() / 24000L;
    }

    /**
     * Today's stock of a profession vendor, by planet.
     */
    public static java.util.List<Market.Offer> offersFor(CitizenEntity c) {
        return Market.offers(c.profession(), c.planet(), day(c.level()));
    }

    /**
     * Jabba's stock for today.
     */
    public static java.util.List<Market.Offer> offersFor(JabbaEntity j) {
        return Market.hutt(day(j.level()));
    }

    // One line per offer: "<offerIndex>|<itemId>|<count>|<price>|<sellPrice>|<onDeal>"
    public static java.util.List<String> encode(java.util.List<Market.Offer> offers, ServerPlayer p) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Market.Offer o : offers)
            out.add(o.index() + "|" + net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(o.stack().getItem())
                    + "|" + o.stack().getCount() + "|" + price(o, p) + "|" + o.sellPrice() + "|" + (o.deal() ? 1 : 0));
        return out;
    }

    /**
     * What you actually pay: base price with the Smuggler discount and the alignment
     * discount or markup.
     */
    public static int price(Market.Offer o, ServerPlayer p) {
        ForceData d = ForceData.get(p);
        float f = d.getPlayerClass() == PlayerClass.SMUGGLER ? 0.85f : 1.0f;
        // Alignment from -39 to 39 leaves the factor unchanged. For example, a Smuggler with
        // alignment 50 buying at base 100 pays 100 × 0.85 × 0.9 = 76.5, which rounds to 77.
        if (d.getAlignment() >= 40) f *= 0.9f;
        else if (d.getAlignment() <= -40) f *= 1.2f;   // the dark side has a markup
        // The floor of 1 means no offer is ever free, however much the discounts cut it.
        return Math.max(1, Math.round(o.buyPrice() * f));
    }

    /**
     * A customer order from the vendor screen.
     */
    public static void handle(ServerPlayer p, StarWarsNetwork.TradePayload msg) {
        Entity e = p.level().getEntity(msg.entityId());
        java.util.List<Market.Offer> offers;
        String planet, who;
        // The range checks are squared distances: 8 blocks for citizens and 10 for Jabba. A wrong
        // entity or one out of range drops the order without a message.
        if (e instanceof CitizenEntity c && c.distanceToSqr(p) <= 64.0) {
            offers = offersFor(c);
            planet = c.planet();
            who = c.displayName();
        } else if (e instanceof JabbaEntity j && j.distanceToSqr(p) <= 100.0) {
            offers = offersFor(j);
            planet = "tatooine";
            who = "Jabba";
        } else return;

        // The offer is matched by its own index field, not by its position in the list. An unknown
        // index ends the order silently.
        Market.Offer offer = offers.stream().filter(o -> o.index() == msg.goodIndex()).findFirst().orElse(null);
        if (offer == null) return;
        // The order size is clamped to 1..16, so 0 becomes 1 and 100 becomes 16.
        int times = Math.max(1, Math.min(16, msg.times()));
        ForceData d = ForceData.get(p);

        int done = 0;
        if (msg.buy()) {
            // The loop stops at the first failed spend, so an order can partly succeed. The stack
            // is copied so the offer's own stack is never handed out, and it is dropped if the
            // inventory is full.
            for (int k = 0; k < times && Credits.spend(p, price(offer, p)); k++) {
                ItemStack st = offer.stack().copy();
                if (!p.getInventory().add(st)) p.drop(st, false);
                done++;
            }
            if (done == 0) {
                p.displayClientMessage(Component.literal("§c" + who + ": \"No credits, no deal.\""), true);
                return;
            }
            d.recordStoryProgress("trade_" + planet, done);
            d.recordStoryProgress("trades", done);
            d.save(p);
            p.displayClientMessage(Component.literal("§aBought " + done + "× "
                    + offer.stack().getHoverName().getString() + " for §6" + Credits.fmt(done * price(offer, p))), true);
        } else {
            int have = p.getInventory().countItem(offer.stack().getItem());
            // Only whole lots are sold. With 10 items, lots of 4 and times 5, n is 2 and 8 items
            // are removed.
            int n = Math.min(times, have / offer.stack().getCount());
            if (n <= 0) {
                p.displayClientMessage(Component.literal("§cYou don't have that to sell."), true);
                return;
            }
            removeItems(p, offer.stack().getItem(), n * offer.stack().getCount());
            Credits.give(p, n * offer.sellPrice(), null);
            d.recordStoryProgress("sold_" + planet, n);
            d.recordStoryProgress("trades", n);
            d.save(p);
            p.displayClientMessage(Component.literal("§aSold " + n + "× "
                    + offer.stack().getHoverName().getString() + " for §6" + Credits.fmt(n * offer.sellPrice())), true);
        }
        p.level().playSound(null, e.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.7f, 1.0f);
        p.level().playSound(null, p.blockPosition(), SoundEvents.CHAIN_PLACE, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    /**
     * Walks the slots in order and shrinks matching stacks until n items are gone. handle checks
     * with countItem beforehand that enough are held.
     */
    private static void removeItems(ServerPlayer p, net.minecraft.world.item.Item item, int n) {
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize() && n > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int take = Math.min(n, s.getCount());
                s.shrink(take);
                n -= take;
            }
        }
    }
}
