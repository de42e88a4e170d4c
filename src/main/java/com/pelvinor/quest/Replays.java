package com.pelvinor.quest;

import com.pelvinor.economy.Credits;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.deathstar.DeathStar;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Chapter replays. A finished chapter can be played again against a par time and a set of medals: the
 * chapter's story progress is parked in a snapshot, the chapter runs again, and on completion or abort
 * the parked progress is put back.
 *
 * The four medals are time (beat par), untouched (no damage), collectible (the hidden holocron shard)
 * and choice (light or dark). Holding all four earns the gold medal.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class Replays {

    private Replays() {
    }

    /** The four medals. */
    public static final String[] MEDALS = {"time", "untouched", "collectible", "choice"};

    /** Story-progress key prefix for a chapter's gold medal. */
    public static final String GOLD = "medal_gold_";

    /** The medal line shown for a gold medal. */
    private static final String GOLD_LINE = "\u00a76\u2605 Gold";

    /** Credits per newly earned medal on a finished run. */
    public static final int MEDAL_CREDITS = 100;

    /** Custom-data tag on the hidden shard. Removed on pickup -- the shard is not an inventory item. */
    private static final String SHARD = "swm_replay_shard";

    /**
     * The hasChannel check skips the sync for clients that lack the mod's network channel, so
     * sending to them cannot fail.
     */
    private static void sync(ServerPlayer p, ForceData d) {
        // Only send to clients that have the channel.
        if (p.connection.hasChannel(StarWarsNetwork.ForceDataPayload.TYPE)) {
            PacketDistributor.sendToPlayer(p, new StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Access
    // ---------------------------------------------------------------------------------------------

    /** The chapter being re-run, or blank. */
    public static String active(ForceData d) {
        return d.getReplay().getString("Chapter");
    }

    public static boolean replaying(ForceData d, String chapter) {
        // The empty check keeps a blank chapter name from matching an idle player, whose active()
        // is also blank.
        return !chapter.isEmpty() && chapter.equals(active(d));
    }

    public static int medal(ForceData d, String chapter, String medal) {
        // Returns 0 when the medal was never earned; the choice medal holds 1, 2 or 3.
        return d.getStoryProgress("medal_" + chapter + "_" + medal);
    }

    // ---------------------------------------------------------------------------------------------
    // The snapshot
    // ---------------------------------------------------------------------------------------------

    /**
     * Every key a replay touches: the chapter's objective keys, its scene and title markers, the
     * dialogue keys triggered by this chapter, and the chapter's own replay-reset keys.
     */
    private static List<String> keys(FilmCampaign.Chapter ch) {
        List<String> out = new ArrayList<>();
        // These keys are saved and reset as a group, so a key left off this list keeps its state
        // through the replay and is never restored.
        for (FilmCampaign.Objective o : ch.objectives()) out.add(o.key());
        out.add("scene_" + ch.id());
        out.add("title_" + ch.id());
        // Only the dialogues triggered by THIS chapter.
        for (Dialogues.Dialogue d : Dialogues.all()) {
            for (Dialogues.Trigger t : d.triggers()) {
                // A dialogue with several triggers for this chapter is added more than once;
                // begin() saves only the value read on the first pass.
                if (t.quest().equals(ch.id())) out.add("dialogue_" + d.id());
            }
        }
        // Extra keys the chapter needs cleared to play again.
        out.addAll(ch.replayReset());
        return out;
    }

    /** Park the real record, reset the board, start the watch. Refused while a replay is running. */
    public static boolean start(ServerPlayer p, String chapter) {
        ForceData d = ForceData.get(p);
        FilmCampaign.Chapter ch = FilmCampaign.chapter(chapter);
        if (ch == null || !d.hasCompletedQuest(chapter)) {
            p.sendSystemMessage(Component.literal("\u00a7cOnly finished chapters can be replayed."));
            return false;
        }
        // A second start would overwrite the snapshot of the first run and lose the real progress,
        // so it is refused here.
        if (!active(d).isEmpty()) {
            p.sendSystemMessage(Component.literal("\u00a7cYou're already replaying a chapter. "
                    + "Finish it, or stop it in the Saga menu."));
            return false;
        }
        // State is parked before any teleport, so even the travel happens inside a running replay.
        begin(d, ch, p.serverLevel().getGameTime());
        d.save(p);
        sync(p, d);
        p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a7eREPLAY")));
        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(
                "\u00a77" + ch.title() + " \u00b7 par " + ch.par() / 60 + ":" + String.format("%02d", ch.par() % 60))));
        p.sendSystemMessage(Component.literal("\u00a7e\u21ba Replaying " + ch.title()
                + ". \u00a77Medals: beat par, take no damage, find the hidden holocron shard, and make a choice."));
        // Take the player to the chapter's world if they are not already there.
        if (ch.where().dimension() != null && !ch.where().dimension().equals(
                p.level().dimension().location().toString())) {
            // A dimension string that does not parse as a resource location makes parse throw
            // here.
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(ch.where().dimension()));
            if (dim.equals(ModDimensions.DEATH_STAR)) DeathStar.board(p);
            else PlanetTeleporter.travelTo(p, dim);
        }
        // Chapters without a scene get their shard hidden right away.
        if (ch.scene() == null) {
            // Chapters with a scene hide their shard elsewhere; hideShard does nothing once the
            // replay has ended.
            hideShard(p, p.serverLevel(), chapter);
        }
        return true;
    }

    /** Park the chapter's story state, reset it, and start the clock at `now`. */
    public static void begin(ForceData d, FilmCampaign.Chapter ch, long now) {
        CompoundTag run = new CompoundTag();
        CompoundTag snap = new CompoundTag();
        for (String k : keys(ch)) {
            // The value must be read before resetProgress, or the snapshot would only hold zeros.
            if (snap.contains(k)) continue;
            snap.putInt(k, d.getStoryProgress(k));
            d.resetProgress(k);
        }
        run.putString("Chapter", ch.id());
        run.putLong("Start", now);
        run.put("Snapshot", snap);
        d.setReplay(run);
        // Let the chapter be completed again; restore() marks it complete afterwards.
        d.uncompleteQuest(ch.id());
    }

    // ---------------------------------------------------------------------------------------------
    // Completion
    // ---------------------------------------------------------------------------------------------

    /** Award the medals earned, then put the real record back. Returns the medal lines won this run. */
    public static List<String> complete(ForceData d, FilmCampaign.Chapter ch, long now) {
        CompoundTag run = d.getReplay();
        // Game time is in ticks at 20 per second, so for example 2500 ticks gives 125 s; partial
        // seconds are dropped, which counts in the player's favour against par.
        long secs = (now - run.getLong("Start")) / 20L;
        List<String> won = new ArrayList<>();
        if (secs <= ch.par()) {
            award(d, ch.id(), "time", 1);
            won.add("\u00a7e\u23f1 Time");
        }
        if (!run.getBoolean("Damaged")) {
            award(d, ch.id(), "untouched", 1);
            won.add("\u00a7c\u2665 Untouched");
        }
        if (run.getBoolean("Collectible")) {
            award(d, ch.id(), "collectible", 1);
            won.add("\u00a7b\u25c6 Holocron shard");
        }
        String choice = run.getString("Choice");
        if (!choice.isEmpty()) {
            award(d, ch.id(), "choice", choice.equals("dark") ? 2 : 1);
            won.add(choice.equals("dark") ? "\u00a74\u263e Dark choice" : "\u00a79\u2600 Light choice");
        }
        boolean all = true;
        // Counts medals from any run, so gold can come from medals earned on earlier replays.
        for (String m : MEDALS) all = all && medal(d, ch.id(), m) != 0;
        // The gold key is checked so gold and "saga_gold_medals" are given only once per chapter.
        if (all && d.getStoryProgress(GOLD + ch.id()) == 0) {
            d.recordStoryProgress(GOLD + ch.id(), 1);
            d.recordStoryProgress("saga_gold_medals", 1);
            won.add(GOLD_LINE);
        }
        // Medals are awarded before restore(). The medal keys are not in the snapshot, so they
        // survive the restore.
        restore(d, ch.id());
        return won;
    }

    /** Abort a run: no medals, nothing lost, back to the real story. */
    public static void stop(ServerPlayer p) {
        ForceData d = ForceData.get(p);
        String ch = active(d);
        if (ch.isEmpty()) return;
        // The snapshot puts progress back exactly as it was, which is why an aborted run loses
        // nothing.
        restore(d, ch);
        d.save(p);
        sync(p, d);
        p.sendSystemMessage(Component.literal("\u00a77Replay stopped. Nothing lost."));
    }

    /** Put the parked state back, mark the chapter complete and clear the run. */
    private static void restore(ForceData d, String chapter) {
        CompoundTag snap = d.getReplay().getCompound("Snapshot");
        for (String k : snap.getAllKeys()) {
            // Each key is cleared first, so progress made during the replay is wiped even where
            // the saved value was 0.
            d.resetProgress(k);
            if (snap.getInt(k) > 0) d.recordStoryProgress(k, snap.getInt(k));
        }
        d.completeQuest(chapter);
        d.setReplay(new CompoundTag());
    }

    /**
     * Per-tick check of a running replay. A run whose quest or chapter no longer exists is dropped;
     * otherwise the run finishes as soon as its objectives are met.
     */
    public static void tick(ServerPlayer p, ForceData d) {
        String chapter = active(d);
        if (chapter.isEmpty()) return;
        Quest q = QuestManager.getQuestById(chapter);
        FilmCampaign.Chapter ch = FilmCampaign.chapter(chapter);
        if (q == null || ch == null) {
            // The snapshot is dropped without being restored; only the completion mark is put
            // back.
            d.setReplay(new CompoundTag());
            // Marked complete even though the chapter data is gone, so the player does not lose
            // the finished chapter.
            d.completeQuest(chapter);
            d.save(p);
            return;
        }
        if (QuestManager.objectivesMet(q, d)) finish(p, d, ch);
    }

    /** Finish the replay of `chapter` if its objectives are met; false when it is not being replayed. */
    public static boolean attune(ServerPlayer p, String chapter) {
        ForceData d = ForceData.get(p);
        if (!replaying(d, chapter)) return false;
        Quest q = QuestManager.getQuestById(chapter);
        if (q != null && QuestManager.objectivesMet(q, d)) finish(p, d, FilmCampaign.chapter(chapter));
        // Returns true while this chapter is being replayed, even when its objectives are not yet
        // met.
        return true;
    }

    /** The clock stops here: medals out, real record back, titles and fanfare. */
    private static void finish(ServerPlayer p, ForceData d, FilmCampaign.Chapter ch) {
        // Read before complete(), because restore() clears the replay record that holds Start.
        long secs = (p.serverLevel().getGameTime() - d.getReplay().getLong("Start")) / 20L;
        int before = 0;
        // Counted before and after complete() so that repeat medals pay nothing; a choice moving
        // from 1 to 3 is still one medal.
        for (String m : MEDALS) before += d.getStoryProgress("medal_" + ch.id() + "_" + m) > 0 ? 1 : 0;
        List<String> won = complete(d, ch, p.serverLevel().getGameTime());
        int after = 0;
        for (String m : MEDALS) after += d.getStoryProgress("medal_" + ch.id() + "_" + m) > 0 ? 1 : 0;
        // Pays only for medals held now that were not held before this run.
        if (after > before) {
            Credits.give(p, (after - before) * MEDAL_CREDITS,
                    "new medal" + (after - before == 1 ? "" : "s"));
        }
        // Only complete() adds GOLD_LINE, and only the first time gold is earned, so the ceremony
        // happens once per chapter.
        if (won.contains(GOLD_LINE)) ceremony(p, ch);
        d.save(p);
        sync(p, d);
        p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a7eCHAPTER REPLAYED")));
        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(
                "\u00a77" + (secs / 60) + ":" + String.format("%02d", secs % 60) + " \u00b7 "
                        + won.size() + " medal" + (won.size() == 1 ? "" : "s"))));
        p.sendSystemMessage(Component.literal("\u00a7e\u2726 " + ch.title() + " \u00a77in " + (secs / 60) + ":"
                + String.format("%02d", secs % 60) + (won.isEmpty() ? " \u00a78(no medals this time)"
                : ": " + String.join("\u00a77, ", won))));
        if (p.connection.hasChannel(StarWarsNetwork.MusicStingPayload.TYPE)) {
            StarWarsNetwork.MusicStingPayload.send(p, true);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The ceremony
    // ---------------------------------------------------------------------------------------------

    /** Gold medal reward: a named Saga Medal item, credits, fireworks and a title. */
    private static void ceremony(ServerPlayer p, FilmCampaign.Chapter ch) {
        ItemStack medal = new ItemStack(ModItems.SAGA_MEDAL.get());
        medal.set(DataComponents.CUSTOM_NAME,
                Component.literal("\u00a76Gold: " + ch.title()).withStyle(st -> st.withItalic(false)));
        CompoundTag t = new CompoundTag();
        t.putString("Chapter", ch.id());
        medal.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        // A full inventory gets the medal dropped at the player's feet rather than lost.
        if (!p.getInventory().add(medal)) p.drop(medal, false);
        Credits.give(p, 500, "gold medal");
        // Six rockets in a ring around the player, alternating colour and flight time.
        ServerLevel l = p.serverLevel();
        for (int i = 0; i < 6; i++) {
            ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
            // Even rockets are gold with flight power 1; odd ones are light blue with power 2.
            int col = (i % 2 == 0) ? 0xFFD040 : 0x4FC3F7;
            rocket.set(DataComponents.FIREWORKS, new Fireworks(
                    1 + (i % 2), List.of(new FireworkExplosion(
                            FireworkExplosion.Shape.STAR,
                            IntList.of(col),
                            IntList.of(0xFFFFFF), true, true))));
            // The angle steps by 60 degrees, so six rockets make a full ring of radius 4.
            double a = i * Math.PI / 3;
            l.addFreshEntity(new FireworkRocketEntity(l,
                    p.getX() + Math.cos(a) * 4, p.getY() + 0.5, p.getZ() + Math.sin(a) * 4, rocket));
        }
        p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a76\u2605 GOLD MEDAL \u2605")));
        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(
                "\u00a7f" + ch.title() + " \u00a77\u00b7 every medal earned")));
        p.sendSystemMessage(Component.literal("\u00a76\u2605 The galaxy salutes you. \u00a77A "
                + "Gold Saga Medal for \u00a7f" + ch.title() + "\u00a77 - hang it on a trophy plaque."));
    }

    /** Records a medal. For the choice medal, light is 1, dark is 2, and having made both is 3. */
    private static void award(ForceData d, String chapter, String medal, int value) {
        String key = "medal_" + chapter + "_" + medal;
        if (medal.equals("choice") && d.getStoryProgress(key) > 0 && d.getStoryProgress(key) != value) {
            value = 3;
        }
        d.resetProgress(key);
        d.recordStoryProgress(key, value);
    }

    // ---------------------------------------------------------------------------------------------
    // The hidden shard
    // ---------------------------------------------------------------------------------------------

    /**
     * Drops a glowing holocron shard on the surface 10 to 24 blocks from the player, or at the player's
     * feet when that surface is far above or below. Only counts for the player replaying `chapter`.
     */
    public static void hideShard(ServerPlayer p, ServerLevel l, String chapter) {
        // Checked here as well, since a delayed caller may run after the replay has ended.
        if (!replaying(ForceData.get(p), chapter)) return;
        double a = l.random.nextDouble() * Math.PI * 2;
        // The distance is 10 to 24 blocks, taken evenly along the radius.
        double r = 10 + l.random.nextDouble() * 14;
        Vec3 at = p.position().add(Math.cos(a) * r, 0, Math.sin(a) * r);
        BlockPos ground = Build.surface(l, (int) at.x, (int) at.z);
        // When the surface is more than 12 blocks above or below, the shard goes at the player's
        // feet so it cannot land somewhere out of reach.
        if (Math.abs(ground.getY() - p.getY()) > 12) ground = p.blockPosition();
        ItemStack s = new ItemStack(ModItems.HOLOCRON_SHARD.get());
        CompoundTag t = new CompoundTag();
        t.putString(SHARD, chapter);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        ItemEntity e = new ItemEntity(l, ground.getX() + 0.5, ground.getY() + 0.5, ground.getZ() + 0.5, s);
        e.setGlowingTag(true);
        // No despawn and no pickup delay, so the shard waits until it is found.
        e.setUnlimitedLifetime();
        e.setNoPickUpDelay();
        l.addFreshEntity(e);
    }

    @SubscribeEvent
    public static void pickup(ItemEntityPickupEvent.Post e) {
        if (!(e.getPlayer() instanceof ServerPlayer p)) return;
        CustomData c = e.getOriginalStack().get(DataComponents.CUSTOM_DATA);
        if (c == null || !c.copyTag().contains(SHARD)) return;
        ForceData d = ForceData.get(p);
        // The shard's tag holds the chapter it was hidden for, so a shard from another run cannot
        // count toward this one.
        if (replaying(d, c.copyTag().getString(SHARD))) {
            d.getReplay().putBoolean("Collectible", true);
            d.save(p);
            p.displayClientMessage(Component.literal("\u00a7b\u25c6 Holocron shard found!"), true);
        }
        // Shards never live in anyone's inventory, replaying or not.
        p.getInventory().clearOrCountMatchingItems(
                st -> {
                    CustomData cc = st.get(DataComponents.CUSTOM_DATA);
                    return cc != null && cc.copyTag().contains(SHARD);
                }, -1, p.inventoryMenu.getCraftSlots());
    }

    // ---------------------------------------------------------------------------------------------
    // Detection
    // ---------------------------------------------------------------------------------------------

    /** Untouched: any damage taken during a replay marks the run as damaged. */
    @SubscribeEvent
    public static void hurt(LivingIncomingDamageEvent e) {
        // Zero-damage hits do not count against the untouched medal.
        if (e.getEntity() instanceof ServerPlayer p && e.getAmount() > 0) {
            ForceData d = ForceData.get(p);
            if (!active(d).isEmpty() && !d.getReplay().getBoolean("Damaged")) {
                d.getReplay().putBoolean("Damaged", true);
            }
        }
    }

    /** Records a light or dark choice made during a replay; other tags are ignored. */
    public static void onChoice(ServerPlayer p, String tag) {
        if (!tag.equals("light") && !tag.equals("dark")) return;
        ForceData d = ForceData.get(p);
        // The last choice made in a run wins; a choice outside a replay is not recorded.
        if (!active(d).isEmpty()) d.getReplay().putString("Choice", tag);
    }
}
