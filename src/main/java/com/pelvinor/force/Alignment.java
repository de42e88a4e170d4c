/*
 * Tracks a player's light/dark standing, stored in ForceData, and makes the game respond to it.
 * Alignment moves through shift when a Temple or Imperial mission completes, when the player kills
 * an innocent, and when a beaten foe yields and is then spared or struck down. The yield flow
 * spans several handlers. onHurt freezes the mob and marks it both in its persistent data and in
 * the YIELDING map. onInteract, a further hit, the server-tick timeout or onJoin then clears it
 * through unyield. Aura values are copied onto held lightsabers, and side, greetings, hero lines
 * and the ending all read the same alignment.
 */
package com.pelvinor.force;

import com.pelvinor.combat.BossArenas;
import com.pelvinor.economy.Credits;
import com.pelvinor.economy.Market;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.BobaFettEntity;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.CloneTrooperEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.EwokEntity;
import com.pelvinor.entity.GrievousEntity;
import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.JangoFettEntity;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.SithBossEntity;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.Missions;
import com.pelvinor.quest.OriginCampaign;
import com.pelvinor.quest.QuestManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Good vs. Bad. The Force is not blind to intention. */
@EventBusSubscriber(modid = "pelvinor")
public final class Alignment {
    /**
     * Persistent-data key holding the game time the yield began; its mere presence is what marks a
     * mob as currently yielding.
     */
    private static final String YIELDED = "sw_yielded";
    /**
     * Story-progress key that counts one for each innocent the player kills.
     */
    public static final String WRONGED = "innocents_wronged";

    private Alignment() {}

    /* ---- changing alignment ---- */

    public static void shift(ServerPlayer p, ForceData d, int delta, String why) {
        // Compared after shiftAlignment because that call may clamp; when nothing moved, no
        // message is shown and nothing is saved.
        int before = d.getAlignment();
        d.shiftAlignment(delta);
        if (d.getAlignment() == before) return;  // already at the pole
        // Example: delta -5 at alignment 20 gives "§c☾ Dark -5 §7<why> §8(15)". A negative delta
        // carries its own minus sign, so only positive deltas get an explicit "+".
        p.displayClientMessage(Component.literal(
                (delta > 0 ? "§b☀ Light " : "§c☾ Dark ") + (delta > 0 ? "+" : "") + delta
                        + " §7" + why + " §8(" + d.getAlignment() + ")"), false);
        d.save(p);
    }

    /** "light"/"dark"/"gray" by alignment, used for side-specific content. */
    public static String side(ForceData d) {
        // 30 and above is light, -30 and below is dark, and -29..29 is gray; for example, 30 gives
        // "light" and 29 gives "gray".
        return d.getAlignment() >= 30 ? "light" : d.getAlignment() <= -30 ? "dark" : "gray";
    }

    /** Should the light suspect this player of dark things? */
    public static boolean jediFoe(ForceData d) {
        // Also true for players of the "sith" origin, however high their alignment is.
        return d.getAlignment() <= -30 || "sith".equals(OriginCampaign.originOf(d));
    }

    /**
     * Service the Temple or the Empire and the Force answers in kind.
     */
    static {
        // Registered once, when the class is initialised. A mission whose Board is "TEMPLE" gives
        // +3, "IMPERIAL" gives -3, and any other board changes nothing.
        Missions.onComplete.add((p, m) -> {
            ForceData d = ForceData.get(p);
            switch (m.getString("Board")) {
                case "TEMPLE" -> shift(p, d, +3, "You served the Temple.");
                case "IMPERIAL" -> shift(p, d, -3, "You served the Empire.");
                default -> {
                }
            }
        });
    }

    /* ---- shooting the wrong sort ---- */

    private static boolean innocent(LivingEntity e) {
        if (e.getPersistentData().hasUUID("sw_mission") || e.getTags().contains("swm_campaign"))
            return false; // campaign and quest targets are never innocent
        if (e instanceof Mob m && m.getTarget() instanceof Player) return false; // fighting back
        // Only these friendly kinds count, and only when they passed both checks above.
        return e instanceof AbstractVillager || e instanceof CitizenEntity
                || e instanceof EwokEntity || e instanceof ImperialCrewEntity
                || e instanceof AllyNpcEntity || e instanceof CloneTrooperEntity
                || e instanceof YodaEntity;
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent e) {
        // getEntity is the responsible attacker, so a kill by a player's projectile counts as
        // well.
        if (!(e.getSource().getEntity() instanceof ServerPlayer p)) return;
        if (!innocent(e.getEntity())) return;
        ForceData d = ForceData.get(p);
        // The progress is recorded first; shift saves only if alignment actually moved, so the
        // save below keeps the counter even when the player is already at the dark limit.
        d.recordStoryProgress(WRONGED, 1);
        shift(p, d, -5, "You killed " + e.getEntity().getName().getString() + ", who meant you no harm.");
        d.save(p);
    }

    /* ---- yielding: choosing mercy over the kill ---- */

    private static boolean canYield(LivingEntity e) {
        // Mobs in a campaign, in a duel, or Palpatine never yield, whatever their health.
        if (e.getTags().contains("swm_campaign") || e.getPersistentData().getBoolean("sw_duel")
                || e instanceof PalpatineBossEntity) return false; // these end only in death
        // Besides the listed boss types, a mission target can yield only while it has the glowing
        // effect.
        return e instanceof DuelistBossEntity || e instanceof GrievousEntity
                || e instanceof SithBossEntity || e instanceof DarthVaderBossEntity
                || e instanceof BobaFettEntity || e instanceof JangoFettEntity
                || (e.getPersistentData().hasUUID("sw_mission") && e.hasEffect(MobEffects.GLOWING));
    }

    /** LOWEST priority: runs after other handlers have adjusted the damage. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingIncomingDamageEvent e) {
        LivingEntity v = e.getEntity();
        // Only server-side damage caused by a player to a Mob takes part in yielding.
        if (!(v.level() instanceof ServerLevel level)) return;
        if (!(e.getSource().getEntity() instanceof ServerPlayer p)) return;
        if (!(v instanceof Mob m)) return;

        // A mercy refused: the blow would finish them.
        if (m.getPersistentData().contains(YIELDED)) {
            // Example: a yielded mob at 4 health hit for 6 takes at least 104, so the finishing
            // blow lands. The return below also stops it from yielding a second time.
            e.setAmount(Math.max(e.getAmount(), v.getHealth() + 100f));
            unyield(m);
            shift(p, ForceData.get(p), -6, "You cut down " + v.getName().getString() + " after they yielded.");
            return;
        }
        // Threshold: stop the blow if it would put them below a sliver of life.
        if (!canYield(v)) return;
        // Example: max health 200 gives a threshold of 24; at 50 health, a 30-damage blow leaves
        // 20, which is at most 24, so the mob yields, while a 20-damage blow leaves 30 and the
        // fight goes on.
        float after = v.getHealth() - e.getAmount();
        if (after > v.getMaxHealth() * 0.12f) return; // healthy — fight on
        // This flag is never cleared, not even by unyield, so each mob gives quarter at most once.
        if (m.getPersistentData().getBoolean("sw_yielded_done")) return; // already gave quarter

        // The blow is cancelled and health is set to exactly 12% of max. That can heal a mob that
        // was already lower, and the 1f floor keeps tiny mobs alive, since max 5 would give 0.6.
        e.setCanceled(true);
        m.setHealth(Math.max(1f, v.getMaxHealth() * 0.12f));
        m.getPersistentData().putLong(YIELDED, level.getGameTime());
        m.getPersistentData().putBoolean("sw_yielded_done", true);
        // Clearing the target and disabling AI makes the mob stand still and stop attacking while
        // the player decides.
        m.setTarget(null);
        m.setNoAi(true);
        // Deadline in game ticks, checked against level time in onServerTick.
        YIELDING.put(m, level.getGameTime() + 300); // fifteen seconds to choose

        level.sendParticles(ParticleTypes.CLOUD, v.getX(), v.getY() + 1, v.getZ(), 20, 0.4, 0.6, 0.4, 0.02);
        level.playSound(null, v.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.HOSTILE, 1f, 0.6f);
        // 1024 is 32 squared, so players within 32 blocks in this level see the prompt.
        for (ServerPlayer near : level.getPlayers(pl -> pl.distanceToSqr(v) < 1024)) {
            near.sendSystemMessage(Component.literal("§e⚖ " + v.getName().getString() + " falls to one knee and yields!"));
            near.sendSystemMessage(Component.literal("§7   §bSneak + right-click§7 to spare them (light side)  •  §cstrike§7 to finish them (dark side)"));
        }
    }

    /**
     * Clears the yield marker and the map entry and restores AI; the mob then fights again unless
     * it is killed or discarded.
     */
    private static void unyield(Mob m) {
        m.getPersistentData().remove(YIELDED);
        m.setNoAi(false);
        YIELDING.remove(m);
    }

    /** Sneak + right-click a yielding foe: they trust your mercy. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!(e.getTarget() instanceof Mob m) || !m.getPersistentData().contains(YIELDED)) return;
        // The click is cancelled for any yielding mob, even without sneaking, so the mob's normal
        // right-click action never runs during a yield.
        e.setCanceled(true);
        if (!p.isShiftKeyDown()) {
            p.displayClientMessage(Component.literal("§7Sneak + right-click to spare them."), true);
            return;
        }
        ServerLevel level = p.serverLevel();
        unyield(m);
        ForceData d = ForceData.get(p);
        // Uses the path part of the entity type's registry key, so a key "mod:name" gives the
        // quest key "kill_name".
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).getPath();
        QuestManager.record(d, "kill_" + id, 1);        // the bounty counts
        d.recordStoryProgress("villains_spared", 1);    // and so does the mercy
        Missions.spared(p, m);
        // Market.killReward decides the payout; only a positive amount is paid.
        int bounty = Market.killReward(m); // you claim the bounty — for NOT killing
        if (bounty > 0) Credits.give(p, bounty, "surrender: " + m.getName().getString());
        shift(p, d, +8, "You showed mercy to " + m.getName().getString() + ".");
        p.sendSystemMessage(Component.literal("§b" + m.getName().getString()
                + " §7lowers their weapon and slips away. Mercy is the harder path."));
        level.sendParticles(ParticleTypes.END_ROD, m.getX(), m.getY() + 1, m.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
        level.playSound(null, m.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.NEUTRAL, 1f, 1.2f);
        // The arena is released before the mob is discarded, since a discarded mob never dies and
        // the kill path would not run.
        BossArenas.release(m);
        m.discard(); // they leave the arena — a surrender ends the boss
    }

    /**
     * Maps each yielding mob to its deadline game time. The map is held only in memory, so it does
     * not survive a reload, and onJoin handles that case.
     */
    private static final Map<Mob, Long> YIELDING = new WeakHashMap<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        if (YIELDING.isEmpty()) return;
        // Iterates over a copy because unyield and remove change the map inside the loop.
        for (Mob m : new ArrayList<>(YIELDING.keySet())) {
            Long until = YIELDING.get(m);
            // Dead or removed mobs are simply dropped from the map.
            if (!m.isAlive()) {
                YIELDING.remove(m);
                continue;
            }
            // Strictly greater: a yield that began at time T ends on the first tick after T+300.
            if (until != null && m.level().getGameTime() > until) {
                // No mercy offered. They fought for real.
                unyield(m);
                // Strength I (amplifier 0) for 200 ticks.
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 0));
            }
        }
    }

    /** A mob loaded back in while still yielding has no timeout left, so it stands back up. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        // The NBT marker persists but the map does not, so a reloaded mob with the marker and no
        // map entry is stood back up; client-side levels are skipped.
        if (!e.getLevel().isClientSide() && e.getEntity() instanceof Mob m
                && m.getPersistentData().contains(YIELDED) && !YIELDING.containsKey(m)) unyield(m);
    }

    /* ---- the Force aura: your soul, visible ---- */

    public static int aura(ForceData d) {
        // Example: alignment 37 gives 1.48, which rounds to 1; 38 gives 2; -63 gives -2.52, which
        // rounds to -3; -12 gives 0.
        return Math.round(d.getAlignment() / 25f);
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        // Runs once every 40 ticks per player, on ticks where tickCount % 40 is 11.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 40 != 11) return;
        int aura = aura(ForceData.get(p));
        for (ItemStack st : new ItemStack[] {p.getMainHandItem(), p.getOffhandItem()}) {
            if (!(st.getItem() instanceof LightsaberItem)) continue;
            // Edits a copy of the custom-data tag and writes it back as a new component.
            CompoundTag t = st.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Skips the write when the stored aura already matches.
            if (t.contains("Aura") && t.getInt("Aura") == aura) continue;
            t.putInt("Aura", aura);
            st.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        }
    }

    /* ---- the world reacts ---- */

    /** Greeting tinting from NPCs who sense your soul. */
    public static String greetingPrefix(ForceData d) {
        // -60 and below flinch, 60 and above smile, and anything between gets no prefix.
        if (d.getAlignment() <= -60) return "(They flinch and won't meet your eyes.) ";
        if (d.getAlignment() >= 60) return "(They smile warmly.) ";
        return "";
    }

    /** One-in-two reaction line from a hero when glimpsing a soul. */
    public static String heroReaction(ForceData d, boolean jedi, RandomSource r) {
        // Returns null half the time, and also for alignments between -49 and 49, so callers must
        // handle null.
        if (r.nextInt(2) != 0) return null;
        if (d.getAlignment() <= -50)
            return jedi ? pick(r, "I sense a great darkness in you.",
                            "Your anger feeds the dark side. Turn back while you still can.",
                            "Keep your distance. I know what you've become.")
                        : pick(r, "Something about you gives me the creeps.",
                            "Stay away from me.", "I've heard what you did.");
        if (d.getAlignment() >= 50)
            return jedi ? pick(r, "The Force is strong with you, and it is at peace.",
                            "You walk the light. The Order would be proud.")
                        : pick(r, "You're one of the good ones.", "Word travels. People say you helped them.");
        return null;
    }

    private static String pick(RandomSource r, String... s) {
        // Picks one of the given lines uniformly at random.
        return s[r.nextInt(s.length)];
    }

    /** Plays the ending cutscene that matches the player's side. */
    public static void ending(ServerPlayer p) {
        // Records "ending_light", "ending_dark" or "ending_gray" and saves it before the cutscene
        // with the same id is sent.
        String side = side(ForceData.get(p));
        ForceData.get(p).recordStoryProgress("ending_" + side, 1);
        ForceData.get(p).save(p);
        PacketDistributor.sendToPlayer(p,
                new StarWarsNetwork.PlayCutscenePayload("ending_" + side));
    }
}
