package com.pelvinor.quest;
import com.pelvinor.entity.CloneTrooperEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.race.PodRace;
import com.pelvinor.registry.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    private static String sceneTag = "";

    private static final Map<UUID, Chase> CHASES = new HashMap<>();

    private static final Map<UUID, Foundry> FOUNDRY = new HashMap<>();

    /**
     * This map is only checked for emptiness here, to decide whether the Order 66 tick runs on
     * Coruscant.
     */
    private static final Map<UUID, Integer> ORDER66 = new HashMap<>();

    private static final Map<UUID, Mustafar> MUSTAFAR = new HashMap<>();

    private static final Map<UUID, Reach> REACH = new HashMap<>();

    private static final Map<UUID, Levers> LEVERS = new HashMap<>();

    private static final Map<UUID, Kessel> KESSEL = new HashMap<>();

    private static final Map<UUID, Hallway> HALLWAY = new HashMap<>();

    private static final Set<UUID> PRAETORIANS = new HashSet<>();

    private static final Map<UUID, Scan> SCANS = new HashMap<>();

    private static final Set<BlockPos> REACTORS = new HashSet<>();

    // ===================== Exhaust port / reactor hits =====================
    public static void exhaustPortHit(ServerPlayer shooter, BlockPos pos) {
        ServerLevel level = shooter.serverLevel();
        // A hit close to a registered reactor core blows the reactor instead of the port.
        for (BlockPos core : REACTORS) {
            // A squared distance under 9 means the hit landed within 3 blocks of the core.
            if (core.distSqr(pos) < 9.0) {
                Party.share(shooter, "hit the main reactor", m -> {
                    ForceData d = ForceData.get(m);
                    d.recordStoryProgress("reactor_destroyed", 1);
                    d.save(m);
                });
                for (int i = 0; i < 10; i++) {
                    level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                            pos.getX() + level.random.nextGaussian() * 6.0,
                            pos.getY() + level.random.nextGaussian() * 6.0,
                            pos.getZ() + level.random.nextGaussian() * 6.0, 1, 0.0, 0.0, 0.0, 0.0);
                }
                level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 8.0F, 0.4F);
                for (ServerPlayer sp : Party.around(shooter)) {
                    sp.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a76THE REACTOR IS GOING UP")));
                    sp.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("\u00a77Full throttle - get out of the tunnel!")));
                }
                // Removing from REACTORS inside the for-each is only valid because the method
                // returns immediately afterwards. Continuing the loop would throw a
                // ConcurrentModificationException.
                REACTORS.remove(core);
                return;
            }
        }
        // This is reached only when no registered reactor core is within 3 blocks of the hit.
        Party.share(shooter, "hit the exhaust port", m -> {
            ForceData d = ForceData.get(m);
            d.recordStoryProgress("trench_run", 1);
            d.save(m);
        });
        for (int i = 0; i < 8; i++) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    pos.getX() + level.random.nextGaussian() * 20.0,
                    pos.getY() + level.random.nextGaussian() * 20.0,
                    pos.getZ() + level.random.nextGaussian() * 20.0, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 8.0F, 0.5F);
        for (ServerPlayer sp : Party.around(shooter)) {
            sp.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a76GREAT SHOT, KID!")));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("\u00a77That was one in a million")));
        }
    }

    // ===================== Cantina Brawl + Cave Vision + Bespin =====================
    public static boolean onCampaignKill(ServerPlayer player, LivingEntity victim) {
        if (victim.getTags().contains("swm_cantina_hunter")) {
            Party.share(player, "the cantina brawl", m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress("cantina_brawl", 1);
                d.save(m);
            });
            player.sendSystemMessage(Component.literal("\u00a77The cantina goes quiet for exactly one second. Then the band starts up again."));
            return false;
        }
        if (victim.getTags().contains("swm_vision")) {
            Party.share(player, "faced the vision", m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress("cave_vision", 1);
                d.save(m);
            });
            player.sendSystemMessage(Component.literal("\u00a78The mask cracks open... and the face inside is your own."));
            return true;
        }
        if (victim.getTags().contains("swm_bespin")) {
            Party.share(player, "survived Cloud City", m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress("bespin_duel", 1);
                d.save(m);
            });
            player.sendSystemMessage(Component.literal("\u00a74[Vader] \u00a7c\"This is not over.\" \u00a77He falls away into the clouds."));
            return true;
        }
        return false;
    }

    // ===================== Arena / survival events =====================
    private record Event(String kind, String key, long end, int wave, List<Mob> alive) {}
    /**
     * At most one arena or survival event is kept per player; starting a new one replaces the old
     * entry.
     */
    private static final Map<UUID, Event> EVENTS = new HashMap<>();

    /**
     * The where argument is not used, so every arena gets the same four waves: beasts first, then
     * three droid waves.
     */
    private static List<List<EntityType<? extends Mob>>> wavesOf(String where) {
        EntityType<? extends Mob> b1 = ModEntities.BATTLE_DROID.get();
        EntityType<? extends Mob> b2 = ModEntities.SUPER_BATTLE_DROID.get();
        EntityType<? extends Mob> dk = ModEntities.DROIDEKA.get();
        EntityType<? extends Mob> reek = ModEntities.REEK.get();
        EntityType<? extends Mob> acklay = ModEntities.ACKLAY.get();
        EntityType<? extends Mob> nexu = ModEntities.NEXU.get();
        return List.of(
                List.of(reek, acklay, nexu),
                List.of(b1, b1, b1, b1, b1),
                List.of(b2, b2, b2, dk, dk),
                List.of(b2, b2, b2, b2, dk, dk, b1, b1, b1));
    }

    private static void startWaves(ServerPlayer player, String where) {
        EVENTS.put(player.getUUID(), new Event("waves", where, 0L, 0, new ArrayList<>()));
    }

    private static void startSurvival(ServerPlayer player, int seconds) {
        // The multiply is done in long, so a large seconds value cannot overflow int. For example,
        // 60 seconds gives 1200 ticks.
        EVENTS.put(player.getUUID(), new Event("survive", "order66_survived",
                player.level().getGameTime() + seconds * 20L, 0, new ArrayList<>()));
    }

    /** Game time at which each throne Palpatine was turned on by a redeemed Vader. */
    private static final Map<UUID, Long> REDEEMED = new HashMap<>();
    private static final List<Runnable> LATER = new ArrayList<>();

    /** Queues a task to run once this tick's event processing has finished. */
    private static void later(Runnable serif) { LATER.add(serif); }

    private static void tickEvents(MinecraftServer server) {
        // The queued tasks run in finally, so they still run when the tick work throws. The queue
        // is copied and cleared before running, so a task that queues another defers it to the
        // next tick.
        try { tickEventsInner(server); } finally {
            if (!LATER.isEmpty()) {
                List<Runnable> due = new ArrayList<>(LATER);
                LATER.clear();
                for (Runnable r : due) r.run();
            }
        }
    }

    private static void tickEventsInner(MinecraftServer server) {
        // The different remainders of 20 spread the scene ticks over separate server ticks instead
        // of stacking them on one.
        if (server.getTickCount() % 20 == 0) { tickRayShields(); tickTrench(server); }
        if (server.getTickCount() % 10 == 0) { tickTantive(server); tickBen(server); tickHoth(server);
            tickGauntlets(server); tickRings(server); }
        if (server.getTickCount() % 20 == 5) { tickMaulPhase(server);
            var coruscant = server.getLevel(ModDimensions.CORUSCANT);
            var kamino = server.getLevel(ModDimensions.KAMINO);
            var geonosis = server.getLevel(ModDimensions.GEONOSIS);
            if (coruscant != null) tickDart(coruscant);
            if (kamino != null) tickJango(kamino);
            if (geonosis != null) tickDooku(geonosis);
            var utapau = server.getLevel(ModDimensions.UTAPAU);
            var space = server.getLevel(ModDimensions.SPACE);
            if (utapau != null) tickUtapau(utapau);
            if (coruscant != null && !ORDER66.isEmpty()) tickOrder66(coruscant);
            if (space != null) tickHand(space); }
        if (!CHASES.isEmpty()) tickChases(server);
        if (server.getTickCount() % 10 == 3 && (!REACH.isEmpty() || !LEVERS.isEmpty()))
            tickGoals(server);
        if (!KESSEL.isEmpty() && server.getTickCount() % 2 == 0)
            tickKessel(server);
        if (!HALLWAY.isEmpty() && server.getTickCount() % 20 == 0)
            tickHallway(server);
        if (server.getTickCount() % 20 == 11) { tickRecipeDuels(server);
            if (!SCANS.isEmpty()) tickScans(server);
            if (!PRAETORIANS.isEmpty()) tickPraetorians(server);
            var kefBir = server.getLevel(ModDimensions.KEF_BIR);
            var exegol = server.getLevel(ModDimensions.EXEGOL);
            if (kefBir != null) tickSequelChoices(kefBir, "swm_kef_bir", "ep9_kef_bir_choice", 0.2F);
            var sky = server.getLevel(ModDimensions.STARKILLER);
            if (sky != null) tickStarkillerDuel(sky);
            if (exegol != null) tickSequelChoices(exegol, "swm_exegol", "ep9_exegol_choice", 0.25F); }
        if (PodRace.any()) PodRace.tick(server);
        if (!FOUNDRY.isEmpty() && server.getTickCount() % 2 == 0) tickFoundry(server);
        if (!MUSTAFAR.isEmpty() && server.getTickCount() % 10 == 0) {
            ServerLevel mustafar = server.getLevel(ModDimensions.MUSTAFAR);
            if (mustafar != null) tickMustafar(mustafar);
        }
        // Everything below, including the throne checks, runs only every 10 server ticks. Work
        // placed after this return inherits that cadence.
        if (server.getTickCount() % 10 != 0) return;
        for (Iterator<Map.Entry<UUID, Event>> it = EVENTS.entrySet().iterator(); it.hasNext();) {
            Map.Entry<UUID, Event> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            Event ev = e.getValue();
            // An offline player is dropped without touching their data. A dead player who is still
            // online also has the scene flag reset.
            if (player == null || !player.isAlive()) {
                // A dead player's scene flag is cleared so the scene can be started again.
                if (player != null) {
                    ForceData d = ForceData.get(player);
                    // The flag name comes from the event kind: "waves" maps to the Geonosis scene
                    // and any other kind to Order 66.
                    d.resetProgress("scene_" + (ev.kind.equals("waves") ? "ep2_geonosis" : "ep3_order66"));
                    d.save(player);
                }
                it.remove();
                continue;
            }
            ServerLevel level = player.serverLevel();
            // Dead mobs are pruned first, so an emptied list is what triggers the next wave, or
            // the arena finish.
            ev.alive.removeIf(m -> !m.isAlive());
            if (ev.kind.equals("survive")) {
                long left = ev.end - level.getGameTime();
                // The younglings are removed before the survival reward below, which runs under
                // the same condition.
                if (left <= 0) {
                    // The younglings nearby are removed from the Temple.
                    for (Mob m : level.getEntitiesOfClass(Mob.class,
                            player.getBoundingBox().inflate(48),
                            mm -> mm.getTags().contains("swm_younglings"))) m.discard();
                    if (ForceData.get(player).getStoryProgress("order66_light") > 0)
                        player.sendSystemMessage(Component.literal(
                                "\u00a77You lead the younglings down a maintenance shaft and out of the Temple. Every one of them."));
                }
                if (left <= 0) {
                    Party.share(player, "survived Order 66", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress(ev.key, 1);
                        d.save(m);
                    });
                    title(player, "YOU SURVIVED", "Go into hiding. Wait for a new hope");
                    it.remove();
                    continue;
                }
                // This is checked every 10 ticks against a 10-tick window, so clones are turned
                // about once every 200 game ticks, which is 10 seconds.
                if (level.getGameTime() % 200 < 10) {
                    sceneTag = "swm_ep3_order66";
                    for (int i = 0; i < 3; i++) {
                        CloneTrooperEntity c = near(player, level, ModEntities.CLONE_TROOPER.get(), 12);
                        if (c != null) {
                            c.executeOrder66();
                            c.setTarget(player);
                            ev.alive.add(c);
                        }
                    }
                }
                player.displayClientMessage(Component.literal(
                        "\u00A7cOrder 66 \u00A77- survive \u00A7f" + (left / 20) + "s"), true);
                continue;
            }
            if (ev.alive.isEmpty()) {
                var waves = wavesOf(ev.key);
                // ev.wave counts waves already spawned. Once it reaches the list size of 4, the
                // last wave is dead and the arena is cleared.
                if (ev.wave >= waves.size()) {
                    Party.share(player, "cleared the arena", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress(ev.key, 1);
                        d.save(m);
                    });
                    sceneTag = "swm_ep2_geonosis";
                    // Yoda's rescue: the clones arrive.
                    for (int i = 0; i < 6; i++)
                        near(player, level, ModEntities.CLONE_TROOPER.get(), 8 + i);
                    for (ServerPlayer sp : Party.around(player)) sp.sendSystemMessage(Component.literal(
                            "\u00a7a[Master Yoda] \u00a7f\"Around the survivors, a perimeter create!\" \u00a77Republic LAAT gunships roar down into the colosseum!"));
                    title(player, "THE CLONES HAVE ARRIVED", "Master Yoda brought an army");
                    it.remove();
                    continue;
                }
                // Mace Windu joins, invulnerable, before the second wave.
                sceneTag = "swm_ep2_geonosis";
                // A value of 1 here means the second wave is about to spawn.
                if (ev.wave == 1) {
                    Mob mace = near(player, level, ModEntities.MACE_WINDU.get(), 7);
                    if (mace != null) mace.setInvulnerable(true);
                    for (ServerPlayer sp : Party.around(player)) sp.sendSystemMessage(Component.literal(
                            "\u00a75[Mace Windu] \u00a7d\"This party's over.\" \u00a77A violet blade ignites in the Archduke's box as Jedi strike teams drop into the arena!"));
                }
                // The spawned mobs are collected in ev.alive; a mob that fails to spawn is not
                // tracked, so it cannot hold the wave open.
                for (EntityType<? extends Mob> type : waves.get(ev.wave)) {
                    Mob m = near(player, level, type, 9);
                    if (m != null) {
                        m.setTarget(player);
                        ev.alive.add(m);
                    }
                }
                player.displayClientMessage(Component.literal(
                        ev.wave == 0 ? "\u00A76The gates open: \u00A7fa reek, an acklay and a nexu"
                                     : "\u00A76Wave " + (ev.wave + 1) + " / " + waves.size()), true);
                // Event is an immutable record, so the entry is replaced with an incremented wave.
                // The same alive list carries over.
                e.setValue(new Event(ev.kind, ev.key, ev.end, ev.wave + 1, ev.alive));
            }
        }

        // Palpatine's throne: below 25% health he makes you an offer.
        for (ServerLevel sl : server.getAllLevels()) {
            if (!sl.dimension().equals(ModDimensions.SPACE)) continue;
            // Bosses are looked up per nearby player, so one boss can be visited several times in
            // a pass. The tags and the REDEEMED entry keep each branch from firing twice.
            for (ServerPlayer ply : sl.players()) for (var boss : sl.getEntitiesOfClass(
                    PalpatineBossEntity.class, ply.getBoundingBox().inflate(40),
                    ent -> ent.getTags().contains("swm_throne") && ent.isAlive())) {
                Long redeemed = REDEEMED.get(boss.getUUID());
                ForceData mine = ForceData.get(ply);
                // The swm_offered tag ensures the offer dialogue opens only once. The boss is
                // frozen and invulnerable until an answer is recorded.
                if (redeemed == null && boss.getHealth() < boss.getMaxHealth() * 0.25F
                        && !boss.getTags().contains("swm_offered")) {
                    boss.addTag("swm_offered");
                    boss.setInvulnerable(true);
                    boss.setNoAi(true);
                    for (ServerPlayer sp : Party.around(ply)) Dialogues.open(sp, "ep6_throne_choice");
                } else if (redeemed == null && boss.getTags().contains("swm_offered")
                        && mine.getStoryProgress("throne_dark") > 0
                        && !boss.getTags().contains("swm_dark_done")) {
                    // The dark answer was chosen: Vader is killed and the player takes his place.
                    boss.addTag("swm_dark_done");
                    for (DarthVaderBossEntity v : sl.getEntitiesOfClass(
                            DarthVaderBossEntity.class, boss.getBoundingBox().inflate(40),
                            x -> x.getTags().contains("swm_throne"))) {
                        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                                v.getX(), v.getY() + 1, v.getZ(), 30, 0.4, 0.8, 0.4, 0.02);
                        v.setInvulnerable(false);
                        v.kill();
                    }
                    Party.share(ply, "a new apprentice", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress("throne_victory", 1);
                        d.save(m);
                    });
                    for (ServerPlayer sp : Party.around(ply)) sp.sendSystemMessage(Component.literal(
                            "\u00a75[Palpatine] \u00a7d\"Good... Your hate has made you powerful. Now, take your father's place at my side.\""));
                    boss.discard();
                    title(ply, "THE NEW APPRENTICE", "The Rebellion's victory is yours to undo");
                } else if (redeemed == null && boss.getTags().contains("swm_offered")
                        && mine.getStoryProgress("throne_light") > 0) {
                    // The light answer restores the boss and turns every throne Vader within 40
                    // blocks against it. REDEEMED then starts the countdown.
                    boss.setInvulnerable(false);
                    boss.setNoAi(false);
                    for (DarthVaderBossEntity v : sl.getEntitiesOfClass(DarthVaderBossEntity.class,
                            boss.getBoundingBox().inflate(40), x -> x.getTags().contains("swm_throne"))) {
                        v.addTag("swm_redeemed");
                        v.setTarget(boss);
                        boss.setTarget(v);
                    }
                    REDEEMED.put(boss.getUUID(), sl.getGameTime());
                    for (ServerPlayer sp : Party.around(ply)) {
                        sp.sendSystemMessage(Component.literal("\u00a75[Palpatine] \u00a7d\"Now, young one... you will die.\""));
                        sp.sendSystemMessage(Component.literal(
                                "\u00a78Darth Vader looks from his master... to you. Something breaks."));
                        sp.sendSystemMessage(Component.literal("\u00a74[Vader] \u00a7c\"NOOOOO!\""));
                    }
                } else if (redeemed != null && sl.getGameTime() - redeemed > 60) {
                    // Three seconds later: the Sith Lord meets his end.
                    boss.setDeltaMovement(0, 1.2, 0);
                    // hurtMarked makes the server send the new upward velocity to clients.
                    boss.hurtMarked = true;
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                            boss.getX(), boss.getY() + 1, boss.getZ(), 1, 0, 0, 0, 0);
                    Party.share(ply, "the Emperor has fallen", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress("throne_victory", 1);
                        QuestManager.record(d, "kill_palpatine", 1);
                        d.save(m);
                    });
                    boss.kill();
                    // The entry is removed so the finale fires once; a boss missing from the map
                    // can never reach this branch again.
                    REDEEMED.remove(boss.getUUID());
                    title(ply, "THE EMPEROR IS DEAD", "Tell your sister... you were right about me");
                }
            }
        }
    }


}
