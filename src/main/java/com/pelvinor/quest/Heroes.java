/*
 * Keeps a player's active hero in step with their saga progress. desired picks the hero the
 * current chapter calls for, update compares it with the stored one, and become swaps flagged kit
 * items, saves the choice and syncs it to the player and their trackers. The flag in custom data
 * lets the event handlers keep kit from dropping on death or being tossed. Tracking, login and
 * respawn handlers re-send or re-grant the hero.
 */
package com.pelvinor.quest;

import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

@EventBusSubscriber(modid = "pelvinor")
public final class Heroes {

    private static final String TAG = "swm_hero_kit";

    private Heroes() {}

    /**
     * Which hero the player needs right now: none unless they are walking the saga, then their
     * hero for the chapter they are living.
     */
    public static String desired(ForceData d) {
        // An empty string, never null, means no hero, and callers compare against it.
        if (!d.playsAsHeroes() || SagaMode.of(d.getSagaMode()) == SagaMode.FREE) {
            return "";
        }
        Quest next = QuestManager.nextStep(d);
        FilmCampaign.Chapter ch = next == null ? null : FilmCampaign.chapter(next.id());
        if (ch == null || ch.heroes().isEmpty()) {
            return "";
        }
        String pick = d.heroPick(ch.id());
        // A stored pick counts only if this chapter lists it. For a chapter listing two heroes and
        // a pick saved from another chapter, the first of the two is returned.
        return ch.heroes().contains(pick) ? pick : ch.heroes().get(0);
    }

    /** Bring the player's hero in step with their chapter. */
    public static void update(ServerPlayer p, ForceData d) {
        String want = desired(d);
        // Returning early when nothing changed avoids taking and re-granting the kit on every
        // call.
        if (want.equals(d.getHero())) {
            return;
        }
        become(p, d, want);
    }

    /** Make the player this hero (empty to lay it down): swap kit and tell everyone watching. */
    public static void become(ServerPlayer p, ForceData d, String hero) {
        // Old kit is removed before new kit is given, so re-becoming the same hero does not leave
        // duplicate kit stacks.
        takeKit(p);
        d.setHero(hero);
        HeroRoster.Hero h = HeroRoster.get(hero);
        if (h != null) {
            for (HeroRoster.Kit k : h.kit()) {
                ItemStack s = kitStack(h, k);
                // Empty stacks from unregistered items are skipped, and whatever Inventory.add
                // could not place is dropped by the player instead.
                if (!s.isEmpty() && !p.getInventory().add(s)) {
                    p.drop(s, false, false);
                }
            }
            p.displayClientMessage(Component.literal("§b✦ You are " + h.name()
                    + " §7(their kit and powers are yours for this chapter)"), true);
        } else if (!hero.isEmpty()) {
            // A non-empty id with no roster entry is cleared, so what is saved and broadcast below
            // is empty or a roster id.
            d.setHero(""); // unknown hero id
        }
        // Saving, broadcasting and sending the full ForceData run on every call, including laying
        // a hero down.
        d.save(p);
        broadcast(p, d.getHero());
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p,
                new StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
    }

    /** The kit item as the hero carries it: lit, marked, and named for them. */
    public static ItemStack kitStack(HeroRoster.Hero h, HeroRoster.Kit k) {
        Item item = BuiltInRegistries.ITEM.get(k.item());
        if (item == Items.AIR) {
            return ItemStack.EMPTY;
        }
        ItemStack s = new ItemStack(item, k.count());
        if (item instanceof com.pelvinor.item.LightsaberItem) {
            s = com.pelvinor.item.LightsaberItem.lit(s);
        }
        // The stack's existing custom data is copied and extended, so other tags stay beside the
        // kit flag.
        CompoundTag t = s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        t.putBoolean(TAG, true);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        s.set(DataComponents.CUSTOM_NAME,
                Component.literal("§b" + h.name() + "'s " + s.getHoverName().getString()));
        return s;
    }

    private static boolean isKit(ItemStack s) {
        CustomData c = s.get(DataComponents.CUSTOM_DATA);
        return c != null && c.copyTag().getBoolean(TAG);
    }

    private static void takeKit(ServerPlayer p) {
        Inventory inv = p.getInventory();
        // Every slot the inventory reports is scanned, and each flagged stack is deleted outright
        // rather than dropped.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (isKit(inv.getItem(i))) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    private static void broadcast(ServerPlayer p, String hero) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
                new StarWarsNetwork.HeroPayload(p.getId(), hero));
    }

    /** The kit never spills; it simply is not yours. */
    @SubscribeEvent
    public static void drops(LivingDropsEvent e) {
        if (e.getEntity() instanceof ServerPlayer) {
            // Only players' death drops are filtered, and respawn then gives the kit back through
            // become.
            e.getDrops().removeIf(it -> isKit(it.getItem()));
        }
    }

    @SubscribeEvent
    public static void toss(net.neoforged.neoforge.event.entity.item.ItemTossEvent e) {
        if (isKit(e.getEntity().getItem())) {
            // Discarding the thrown entity and cancelling means the stack neither lands in the
            // world nor returns to the inventory.
            e.getEntity().discard();
            e.setCanceled(true);
        }
    }

    /** A player who starts seeing another is told which hero that one is playing. */
    @SubscribeEvent
    public static void startTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking e) {
        if (e.getTarget() instanceof ServerPlayer seen && e.getEntity() instanceof ServerPlayer viewer) {
            String hero = ForceData.get(seen).getHero();
            if (!hero.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(viewer,
                        new StarWarsNetwork.HeroPayload(seen.getId(), hero));
            }
        }
    }

    /** On respawn, hand the hero's kit back and announce the hero again. */
    @SubscribeEvent
    public static void respawn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            ForceData d = ForceData.get(p);
            if (!d.getHero().isEmpty()) {
                // become with the same hero clears any flagged stacks still held, then grants the
                // kit afresh.
                become(p, d, d.getHero());
            }
        }
    }

    @SubscribeEvent
    public static void login(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && !ForceData.get(p).getHero().isEmpty()) {
            // Only the hero id goes to trackers and the player here, not the full ForceData.
            broadcast(p, ForceData.get(p).getHero());
        }
    }
}
