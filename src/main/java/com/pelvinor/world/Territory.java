/*
 * Keeps a per-planet control score in overworld saved data and moves it from completed missions,
 * Imperial kills, counterattack outcomes and a daily drift, announcing crossings of 50 and sending
 * rounded scores to clients and TravelRisk. Imperial kills also add ForceData heat, whose hundreds
 * give 0 to 5 wanted stars that cool after a quiet spell and, from 2 stars, bring hunting squads.
 * A liberation flags the planet; the once-per-second player tick may then launch a counterattack,
 * whose remaining attackers and seconds sit in the COUNTER map that the kill handler counts down.
 */
package com.pelvinor.world;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.economy.Credits;
import com.pelvinor.entity.AtAtEntity;
import com.pelvinor.entity.AtStEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.ImperialTrooperEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.Missions;
import com.pelvinor.space.TravelRisk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * District control plus galaxy consequences.
 *
 * Each planet has a control value: 0 = fully Rebellion, 100 = fully Empire.
 * - Driving the Empire out (crossing below 50) arms a counterattack,
 *   and Rebel-held planets drift back toward the Empire over time.
 * - Killing Imperials adds heat (wanted level). Stars bring escalating
 *   Imperial strike teams that hunt you on the planet.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class Territory {
    private Territory() {
    }

    /** Default control per planet. High = imperial control. */
    private static final Map<String, Integer> DEFAULT = Map.ofEntries(
            Map.entry("coruscant", 85), Map.entry("mustafar", 90), Map.entry("hoth", 60),
            Map.entry("endor", 70), Map.entry("tatooine", 50), Map.entry("jakku", 55),
            Map.entry("naboo", 35), Map.entry("dagobah", 10), Map.entry("kamino", 60),
            Map.entry("kashyyyk", 75), Map.entry("yavin4", 15), Map.entry("bogano", 0),
            Map.entry("korriban", 40), Map.entry("exegol", 100), Map.entry("kef_bir", 10),
            Map.entry("kijimi", 85), Map.entry("pasaana", 30), Map.entry("crait", 50),
            Map.entry("cantonica", 40), Map.entry("ahch_to", 0), Map.entry("starkiller", 100),
            Map.entry("takodana", 20), Map.entry("vandor", 60), Map.entry("corellia", 70),
            Map.entry("scarif", 100), Map.entry("eadu", 90), Map.entry("jedha", 80),
            Map.entry("bespin", 40), Map.entry("utapau", 45), Map.entry("geonosis", 65),
            Map.entry("space", 50));

    // Completed missions swing their planet's control.
    static {
        // Registered once when the class initialises: an IMPERIAL board mission pushes +5 toward
        // the Empire, while any other board pushes -8 for a RAID and -3 otherwise, on the player's
        // current planet.
        Missions.onComplete.add((p, m) -> {
            String planet = p.level().dimension().location().getPath();
            float push = switch (m.getString("Board")) {
                case "IMPERIAL" -> 5f;
                default -> "RAID".equals(m.getString("Type")) ? -8f : -3f;
            };
            push(p.server, planet, push, p);
        });
    }

    // ── Data ───────────────────────────────────────────────

    public static final class State extends SavedData {
        /**
         * Holds only planets that have been pushed; control() falls back to DEFAULT, then 50, for
         * the rest.
         */
        final Map<String, Float> control = new HashMap<>();
        /**
         * Liberated planets still waiting for a counterattack; an entry leaves when one launches
         * or the Empire retakes the planet.
         */
        final Set<String> counterattack = new HashSet<>();
        /**
         * Game time of the last daily drift, shared by all players.
         */
        long lastDrift;

        static State load(CompoundTag t, HolderLookup.Provider p) {
            State s = new State();
            CompoundTag c = t.getCompound("Control");
            c.getAllKeys().forEach(k -> s.control.put(k, c.getFloat(k)));
            // Stored as one comma-joined string; splitting an empty string yields a single empty
            // entry, which the next line drops.
            s.counterattack.addAll(Arrays.asList(t.getString("Counter").split(",")));
            s.counterattack.remove("");
            s.lastDrift = t.getLong("LastDrift");
            return s;
        }

        @Override
        public CompoundTag save(CompoundTag t, HolderLookup.Provider p) {
            CompoundTag c = new CompoundTag();
            control.forEach(c::putFloat);
            t.put("Control", c);
            t.putString("Counter", String.join(",", counterattack));
            t.putLong("LastDrift", lastDrift);
            return t;
        }
    }

    static State state(MinecraftServer s) {
        // Kept on the overworld's data storage, so every dimension reads the same state; a fresh
        // State is made when none is saved.
        return s.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(State::new, State::load, null), "pelvinor_territory");
    }

    public static int control(MinecraftServer s, String planet) {
        // Rounds the stored float, so 84.8 reads as 85; planets unknown to DEFAULT read 50.
        return Math.round(state(s).control.getOrDefault(planet,
                (float) DEFAULT.getOrDefault(planet, 50)));
    }

    /** Nudges control. Crossing 50 announces a liberation or a retaking. */
    public static void push(MinecraftServer server, String planet, float delta, ServerPlayer by) {
        // Unknown planets are ignored, so only DEFAULT keys enter control through here.
        if (!DEFAULT.containsKey(planet)) return;
        State st = state(server);
        float before = st.control.getOrDefault(planet, (float) DEFAULT.get(planet));
        // Clamped to 0..100, so 3 pushed by -8 gives 0.
        float after = Math.max(0, Math.min(100, before + delta));
        st.control.put(planet, after);
        st.setDirty();

        // Capitalises only the first letter, so yavin4 becomes Yavin4.
        String name = planet.substring(0, 1).toUpperCase(Locale.ROOT) + planet.substring(1);
        // Compares raw floats: a drop from 50.2 to 49.8 liberates, while tatooine falling from
        // exactly 50 announces nothing because it was not above 50.
        if (before > 50 && after <= 50) {
            // Arms a counterattack that the player tick may later launch on this planet.
            st.counterattack.add(planet);
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    "§b✦ " + name + " has been liberated by the Rebellion!"
                            + (by != null ? " §7(led by " + by.getName().getString() + ")" : "")
                            + " §cThe Empire will strike back."), false);
        } else if (before <= 50 && after > 50) {
            st.counterattack.remove(planet);
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    "§c✦ The Empire has retaken " + name + "."), false);
        }
        // Clients are resent only when the rounded value moves, so a 6-heat kill taking 85 to 84.8
        // sends nothing.
        if (Math.round(before) != Math.round(after)) sync(server);
    }

    /** Galaxy-map state to every client. Also feeds server-side travel risk. */
    public static void sync(MinecraftServer server) {
        Map<String, Integer> m = new HashMap<>();
        // Covers every DEFAULT planet, including space, and replaces TravelRisk.CONTROL wholesale
        // before broadcasting.
        for (String p : DEFAULT.keySet()) m.put(p, control(server, p));
        TravelRisk.CONTROL.clear();
        TravelRisk.CONTROL.putAll(m);
        PacketDistributor.sendToAllPlayers(new StarWarsNetwork.GalaxyStatePayload(m));
    }

    // ── What counts as a crime ─────────────────────────────

    public static boolean imperial(LivingEntity e) {
        // && binds tighter than ||, so a StarshipEntity counts only when its faction is EMPIRE.
        return e instanceof StormtrooperEntity || e instanceof ImperialCrewEntity
                || e instanceof AtStEntity || e instanceof AtAtEntity
                || e instanceof TieFighterEntity
                || e instanceof DarthVaderBossEntity || e instanceof PalpatineBossEntity
                || e instanceof StarshipEntity s && s.faction() == StarshipEntity.Faction.EMPIRE;
    }

    /** Heat gained for downing an Imperial. Bosses and walkers cost more. */
    static int heatFor(LivingEntity e) {
        // Checks run in this order and the first match wins, so a type passing several tests takes
        // the earlier value.
        if (e instanceof DarthVaderBossEntity || e instanceof PalpatineBossEntity) return 150;
        if (e instanceof AtAtEntity) return 60;
        if (e instanceof AtStEntity || e instanceof ImperialTrooperEntity || e instanceof StarshipEntity) return 20;
        if (e instanceof ImperialCrewEntity) return 15;
        return 6;
    }

    // ── Combat consequences ────────────────────────────────

    @SubscribeEvent
    public static void onKill(LivingDeathEvent e) {
        // Only deaths whose source entity is a server player and whose victim counts as imperial
        // go further.
        if (!(e.getSource().getEntity() instanceof ServerPlayer p) || !imperial(e.getEntity())) return;
        // Campaign scripted encounters don't push territory or add heat.
        if (e.getEntity().getTags().contains("swm_campaign")) return;
        // Planet is the killer's dimension path; control then drops by heat over 30, so an AT-AT
        // (60) takes 2 points and a 6-heat kill takes 0.2.
        String planet = p.level().dimension().location().getPath();

        // Every Imperial death chips at that world's allegiance.
        push(p.server, planet, -heatFor(e.getEntity()) / 30f, p);

        // Killing counterattack attackers thins the assault force.
        CompoundTag t = e.getEntity().getPersistentData();
        // counterattack sets sw_counter on its spawns, so only those kills count toward breaking
        // the assault.
        if (t.getBoolean("sw_counter")) {
            counterKill(p, planet);
        }

        ForceData d = ForceData.get(p);
        addHeat(p, d, heatFor(e.getEntity()));
    }

    /** Adds wanted heat and saves it. */
    public static void addHeat(ServerPlayer p, ForceData d, int heat) {
        int before = d.getWanted();
        // Heat caps at 599, so wanted, heat / 100, stays within 0..5; for example, 190 + 20 = 210
        // gives 2 stars.
        d.setHeat(Math.min(599, d.getHeat() + heat));
        d.setWanted(d.getHeat() / 100);
        // Stamps the crime time from which the per-second tick measures its 600-tick quiet spell.
        p.getPersistentData().putLong("sw_last_crime", p.level().getGameTime());
        if (d.getWanted() > before) {
            // Announced only when the star count rises: filled stars for the level, grey ones up
            // to 5.
            p.displayClientMessage(Component.literal(
                    "§c⚠ WANTED " + "★".repeat(d.getWanted()) + "§8" + "★".repeat(5 - d.getWanted())
                            + (d.getWanted() >= 2 ? " §7— Imperial strike teams are hunting you." : "")), false);
            p.level().playSound(null, p.blockPosition(), SoundEvents.BELL_BLOCK,
                    SoundSource.HOSTILE, 1f, 0.6f);
        }
        // Persists ForceData after every call, even without a new star.
        d.save(p);
    }

    /** Paid record wipe. Price scales with the wanted level. */
    public static void clearRecord(ServerPlayer p) {
        ForceData d = ForceData.get(p);
        if (d.getHeat() <= 0) {
            p.sendSystemMessage(Component.literal("§7Your record is already clean."));
            return;
        }
        // Heat below 100 still costs 150; 3 stars cost 150 + 900 = 1050. clearCost repeats this
        // formula.
        int cost = 150 + d.getWanted() * 300;
        // When spending fails, heat is left as it was and only the price is shown.
        if (!Credits.spend(p, cost)) {
            p.sendSystemMessage(Component.literal("§cThe slicer wants " + cost + " credits."));
            return;
        }
        d.setHeat(0);
        d.setWanted(0);
        d.save(p);
        Credits.sync(p);
        p.sendSystemMessage(Component.literal(
                "§a✔ A slicer wipes your file from the Imperial databanks. §6-" + cost + " ¢"));
    }

    public static int clearCost(ForceData d) {
        // Same price as clearRecord, or 0 when there is no heat.
        return d.getHeat() <= 0 ? 0 : 150 + d.getWanted() * 300;
    }

    // ── Heat cooldown + hunters ────────────────────────────

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        // Runs once every 20 ticks, one second, per non-spectating player.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.isSpectator() || p.tickCount % 20 != 0) return;
        ServerLevel level = p.serverLevel();
        ForceData d = ForceData.get(p);
        // A player never stamped reads 0, so quiet equals the full game time.
        long quiet = level.getGameTime() - p.getPersistentData().getLong("sw_last_crime");

        // Heat bleeds away after laying low; finer than whole stars.
        if (d.getHeat() > 0 && quiet > 600) {
            // After 30 quiet seconds heat drops 1 per second, so 599 fully cools in about ten
            // minutes; stars fall as heat passes each hundred, for example 200 to 199 goes from 2
            // stars to 1.
            int before = d.getWanted();
            d.setHeat(d.getHeat() - 1);
            d.setWanted(d.getHeat() / 100);
            if (d.getWanted() < before) {
                p.displayClientMessage(Component.literal(d.getWanted() == 0
                        ? "§aThe Empire has lost your trail."
                        : "§7Wanted level down to " + "★".repeat(d.getWanted())), true);
            }
        }

        String planet = level.dimension().location().getPath();
        // Creative players still cool off but skip hunters, counterattacks and the daily drift
        // below.
        if (p.isCreative()) return;

        // Hunters show up on a cadence set by heat, only once actually wanted.
        if (d.getWanted() >= 2 && p.tickCount % (20 * (200 - d.getWanted() * 25)) == 0
                && DEFAULT.containsKey(planet) && !planet.equals("space")) {
            // Interval is 20 * (200 - 25 * stars) ticks: 3000 (150 s) at 2 stars, down to 1500 (75
            // s) at 5; being a multiple of 20, it can coincide with the once-per-second gate.
            // Space and unknown planets are excluded.
            hunters(p, level, d.getWanted());
        }

        // Active counterattack: dying, leaving the planet or the timeout fails it.
        int[] c = COUNTER.get(p.getUUID());
        // COUNTER holds [attackers left, seconds left] per player in memory only, not in the saved
        // State.
        if (c != null) {
            // The second counter is the remaining time, counted down once per second: 240 gives
            // four minutes.
            if (!p.isAlive() || --c[1] <= 0
                    || !level.dimension().location().getPath().equals(
                    p.getPersistentData().getString("sw_counter_planet"))) {
                // Fails when the player is dead, out of time or in another dimension; because ||
                // short-circuits, a dead player's timer is not decremented. The stored planet then
                // gets +12 toward the Empire.
                COUNTER.remove(p.getUUID());
                push(p.server, p.getPersistentData().getString("sw_counter_planet"), 12, null);
                p.sendSystemMessage(Component.literal("§c✘ The counterattack overran the Rebel positions."));
            }
            // While one is active, this player triggers no new counterattack and no daily drift.
            return; // no new events until this one is resolved
        }

        // A freshly liberated world may draw an Imperial counterattack.
        State st = state(p.server);
        // Checked every 200 ticks (10 s); with eventRate 1 the chance is 35 percent per check.
        if (st.counterattack.contains(planet) && p.tickCount % 200 == 0
                && level.random.nextFloat() < 0.35f * PelviNorConfig.eventRate()) {
            counterattack(p, level, planet);
        }

        // Once a day, Rebel-held worlds drift back toward the Empire.
        if (level.getGameTime() - st.lastDrift > 24000 && p.server.overworld() != null) {
            // lastDrift is shared saved state, so whichever player first passes 24000 ticks since
            // the last drift drifts the whole galaxy once a day.
            st.lastDrift = level.getGameTime();
            st.setDirty();
            for (String w : DEFAULT.keySet()) {
                // Uses the rounded score: naboo at 35 reaches 36.5 after a day, and a planet at 49
                // goes to 50.5, which push announces as retaken.
                if (control(p.server, w) < 50) push(p.server, w, 1.5f, null);
            }
        }
    }

    // ── Spawn helpers ──────────────────────────────────────

    private static net.minecraft.world.entity.Mob spawn(ServerLevel level,
                                                        net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob> type,
                                                        BlockPos at, ServerPlayer target) {
        var m = type.create(level);
        // Returns null when the type cannot be created; callers check before tagging.
        if (m == null) return null;
        BlockPos g = com.pelvinor.world.structure.Build.surface(level, at.getX(), at.getZ());
        // Placed at the block centre of the column position that Build.surface returns, so the
        // ring's player-height Y is not used directly.
        m.moveTo(g.getX() + .5, g.getY(), g.getZ() + .5, 0, 0);
        // Finalised as an EVENT spawn, then aimed at the player before being added.
        m.finalizeSpawn(level, level.getCurrentDifficultyAt(g), MobSpawnType.EVENT, null);
        m.setTarget(target);
        level.addFreshEntity(m);
        return m;
    }

    private static BlockPos ring(ServerPlayer p, double r, int i, int n) {
        // Evenly spaced: point i of n sits at i * 2π / n plus up to 0.5 radians of jitter, r
        // blocks out.
        double a = p.getRandom().nextDouble() * 0.5 + i * Math.PI * 2 / n;
        return BlockPos.containing(p.getX() + Math.cos(a) * r, p.getY(), p.getZ() + Math.sin(a) * r);
    }

    private static void hunters(ServerPlayer p, ServerLevel level, int stars) {
        // Squad size is stars + 1, so 2 stars give 3 stormtroopers; from 4 stars the first two are
        // death troopers.
        int n = 1 + stars;
        for (int i = 0; i < n; i++) {
            var type = stars >= 4 && i < 2 ? ModEntities.DEATH_TROOPER.get() : ModEntities.STORMTROOPER.get();
            var m = spawn(level, type, ring(p, 30, i, n), p);
            if (m != null) m.getPersistentData().putBoolean("sw_hunter", true);
        }
        // At 5 stars a Boba or Jango Fett, chosen 50/50, also joins 35 blocks out.
        if (stars >= 5) {
            var fett = spawn(level, level.random.nextBoolean()
                    ? com.pelvinor.entity.ModEntities.BOBA_FETT.get()
                    : com.pelvinor.entity.ModEntities.JANGO_FETT.get(),
                    ring(p, 35, 0, 1), p);
            if (fett != null) fett.getPersistentData().putBoolean("sw_hunter", true);
        }
        p.displayClientMessage(Component.literal("§c⚠ An Imperial strike team has tracked you down!"), false);
    }

    // ── Counterattack ──────────────────────────────────────

    private static final Map<UUID, int[]> COUNTER = new HashMap<>();

    private static void counterattack(ServerPlayer p, ServerLevel level, String planet) {
        // Eight attackers 28 blocks out: a commander, two death troopers and five stormtroopers.
        int n = 8;
        for (int i = 0; i < n; i++) {
            var type = i == 0 ? com.pelvinor.entity.ModEntities.TROOPER_COMMANDER.get()
                    : i < 3 ? ModEntities.DEATH_TROOPER.get() : ModEntities.STORMTROOPER.get();
            var m = spawn(level, type, ring(p, 28, i, n), p);
            if (m != null) m.getPersistentData().putBoolean("sw_counter", true);
        }
        var walker = spawn(level, ModEntities.AT_ST.get(), ring(p, 34, 0, 1), p);
        if (walker != null) {
            walker.getPersistentData().putBoolean("sw_counter", true);
            // The AT-ST raises the kill target to 9 only when it actually spawned.
            n++;
        }
        // 240 seconds on the clock, counted down by the player tick.
        COUNTER.put(p.getUUID(), new int[]{n, 240});
        // The player tick compares this planet with the player's dimension to fail the
        // counterattack when they leave.
        p.getPersistentData().putString("sw_counter_planet", planet);
        state(p.server).counterattack.remove(planet); // one alarm per liberation
        state(p.server).setDirty();
        p.sendSystemMessage(Component.literal(
                "§c§l⚠ IMPERIAL COUNTERATTACK! §r§7The Empire wants this world back. "
                        + "Destroy the assault force (" + n + ") to hold it."));
        level.playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(),
                SoundSource.HOSTILE, 1f, 0.8f);
    }

    private static void counterKill(ServerPlayer p, String planet) {
        int[] c = COUNTER.get(p.getUUID());
        // A tagged attacker killed by a player with no active counterattack changes nothing here.
        if (c == null) return;
        // The last kill pushes the planet 10 points further from the Empire and pays 200 XP and
        // 500 credits.
        if (--c[0] <= 0) {
            COUNTER.remove(p.getUUID());
            push(p.server, planet, -10, p);
            ForceData d = ForceData.get(p);
            d.recordStoryProgress("counterattacks_repelled", 1);
            d.addXp(200);
            d.save(p);
            Credits.give(p, 500, "counterattack repelled");
            p.sendSystemMessage(Component.literal("§b✦ The counterattack is broken! "
                    + planet.substring(0, 1).toUpperCase(Locale.ROOT) + planet.substring(1)
                    + " stays free."));
        } else {
            p.displayClientMessage(Component.literal("§eAssault force: " + c[0] + " left"), true);
        }
    }

    // ── Map sync on login ──────────────────────────────────

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Same map as sync, but sent only to the joining player; TravelRisk.CONTROL is
            // refreshed too.
            Map<String, Integer> m = new HashMap<>();
            for (String w : DEFAULT.keySet()) m.put(w, control(p.server, w));
            TravelRisk.CONTROL.clear();
            TravelRisk.CONTROL.putAll(m);
            PacketDistributor.sendToPlayer(p, new StarWarsNetwork.GalaxyStatePayload(m));
        }
    }
}
