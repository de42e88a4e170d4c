package com.pelvinor.quest;
import com.pelvinor.entity.CloneTrooperEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.SetPieces;
import com.pelvinor.world.structure.TantiveIV;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Runs the scripted campaign scenes. Each is a small per-player state
 * machine that spawns the right factions, walkers or set pieces.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    // ═══ EPISODE IV: ABOARD THE TANTIVE ═══
    /** Players who have finished the Tantive intro; cleared when the
     *  breach sequence begins. */
    private static final Set<UUID> INTRO_DONE = new HashSet<>();

    /** Where the current objective marker points. */
    private static Vec3 waypointAt;

    private static String sceneTag = "";

    /**
     * One running Tantive scene per player. Stage runs 0 to 3, since is the game tick the stage
     * began, alive holds the current wave, and waitIntro holds the breach back until the intro
     * ends.
     */
    private record Tantive(int stage, long since, List<Mob> alive, boolean waitIntro) {}
    private static final Map<UUID, Tantive> TANTIVE = new HashMap<>();

    /**
     * Advances every running Tantive scene by one tick. The whole scene lives in the space
     * dimension, so if that level is missing, no entry can go on.
     */
    private static void tickTantive(MinecraftServer server) {
        ServerLevel space = server.getLevel(ModDimensions.SPACE);
        if (space == null) { TANTIVE.clear(); return; }
        // An explicit iterator lets finished or abandoned scenes be removed during the loop
        // without a ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Tantive>> it = TANTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Tantive> en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            Tantive t = en.getValue();
            // The scene is dropped if the player is offline, dead, or no longer in space, and its
            // mobs are cleaned up either way.
            if (p == null || !p.isAlive() || p.level() != space) {
                cleanup(space, "ep4_tantive");
                if (p != null) {
                    ForceData d = ForceData.get(p);
                    d.resetProgress("scene_ep4_tantive");
                    // This stores a tick value 5100 ticks before now, never below 1. For example,
                    // at game time 10000 it stores 4900, and at game time 3000 it stores 1.
                    d.recordStoryProgress("scene_ep4_tantive", (int) Math.max(1, space.getGameTime() - 6000 + 900));
                    d.save(p);
                }
                it.remove();
                continue;
            }
            // Dead mobs are pruned first so that an empty list reliably means the wave is cleared.
            t.alive().removeIf(m -> !m.isAlive());
            long now = space.getGameTime();
            // Set on every tick, before this scene spawns anything.
            sceneTag = "swm_ep4_tantive";
            Vec3 door = TantiveIV.at(TantiveIV.DOOR).add(2, 0, 0);
            // The count of extra party members, 0 when solo, which adds one trooper per wave for
            // each added player.
            int extra = Party.around(p).size() - 1;
            // The intro holds the breach back until it is finished or
            // 240 ticks have passed.
            boolean introOver = !t.waitIntro() || INTRO_DONE.contains(p.getUUID())
                    || now - t.since() > 240;
            // Sparks at the airlock before the breach.
            if (t.stage() == 0) {
                // This only runs in stage 0, so the sparks stop once the breach happens.
                space.sendParticles(ParticleTypes.LAVA, door.x - 2, door.y + 1.5, door.z,
                        8, 0.1, 0.8, 0.8, 0.05);
            }
            // Keep the current wave on the player.
            if (!t.alive().isEmpty()) {
                for (Mob m : t.alive()) {
                    if (m.getTarget() == null || !m.getTarget().isAlive()) m.setTarget(p);
                    // 25 is 5 blocks squared, so mobs further than 5 blocks away are walked back
                    // toward the player.
                    if (m.distanceToSqr(p) > 25) m.getNavigation().moveTo(p, 1.15);
                }
                // Rebel defenders engage the first living boarder.
                for (Mob g : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                        m -> m.getTags().contains("swm_rebel_defender"))) {
                    // This is safe to index because the list was just checked as non-empty.
                    g.setTarget(t.alive().get(0));
                }
            }
            // The breach always waits at least 40 ticks after the stage began, even if the intro
            // is already over.
            if (t.stage() == 0 && introOver
                    && now - t.since() > 40) {
                // The marker is consumed here so a later run of the scene waits for its own intro.
                INTRO_DONE.remove(p.getUUID());
                // The intro has ended, so the stage restarts with since set to now and waitIntro
                // cleared. The breach then fires at least 40 ticks later on a following tick.
                if (t.waitIntro()) { // intro just ended: one more short beat before the breach
                    en.setValue(new Tantive(0, now, t.alive(), false));
                    continue;
                }
                // Breach: boarders through the airlock.
                TantiveIV.breach(space);
                // An emitter count of 1 with zero spread gives one large explosion at the door.
                space.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                        door.x - 2, door.y + 2, door.z, 1, 0, 0, 0, 0);
                space.sendParticles(ParticleTypes.LARGE_SMOKE,
                        door.x, door.y + 1.5, door.z, 40, 1.5, 1, 1.5, 0.04);
                space.playSound(null, BlockPos.containing(door), SoundEvents.GENERIC_EXPLODE.value(),
                        net.minecraft.sounds.SoundSource.HOSTILE, 2.0F, 0.8F);
                // Four stormtroopers, plus one for each extra party member.
                for (int i = 0; i < 4 + extra; i++) {
                    trooper(space, ModEntities.STORMTROOPER.get(), door, p, t.alive());
                }
                title(p, "THE TANTIVE IV", "Stormtroopers through the airlock!");
                en.setValue(new Tantive(1, now, t.alive(), false));
            } else if (t.stage() == 1 && t.alive().isEmpty()) {
                // Second wave: more stormtroopers plus a commander.
                for (int i = 0; i < 4 + extra; i++) {
                    trooper(space, ModEntities.STORMTROOPER.get(), door, p, t.alive());
                }
                trooper(space, ModEntities.TROOPER_COMMANDER.get(), door, p, t.alive());
                for (ServerPlayer recipient : Party.around(p)) {
                    recipient.sendSystemMessage(Component.literal("§b[Princess Leia] §f\"Help me, "
                            + "Obi-Wan Kenobi. You're my only hope.\" §7In the side passage, "
                            + "Princess Leia slips the Death Star plans into R2-D2!"));
                    recipient.sendSystemMessage(Component.literal("§9[Captain Antilles] §f"
                            + "Second wave through the breach! Cover the droids and fall back "
                            + "toward the escape pods!"));
                }
                // Leia has left with the plans: remove her.
                for (Mob leia : space.getEntitiesOfClass(Mob.class,
                        p.getBoundingBox().inflate(48),
                        m -> m.getTags().contains("swm_tantive_leia"))) {
                    // She is removed outright, so she drops nothing and leaves no death event.
                    leia.discard();
                }
                en.setValue(new Tantive(2, now, t.alive(), false));
            } else if (t.stage() == 2 && t.alive().isEmpty()) {
                // Corridor held: Vader boards.
                Party.share(p, "held the corridor", o -> {
                    ForceData od = ForceData.get(o);
                    od.recordStoryProgress("tantive_defended", 1);
                    od.save(o);
                });
                // Vader does not go into alive, so stage 3 never waits on him to die.
                Mob vader = spawn(space, ModEntities.DARTH_VADER.get(), door, MobSpawnType.EVENT);
                if (vader != null) {
                    // Invulnerability and the swm_unstoppable tag make him a chaser rather than a
                    // fight. The tag is also how stage 3 finds him.
                    vader.setInvulnerable(true);
                    vader.addTag("swm_unstoppable");
                    // 120 * 100 = 12000 ticks of Slowness at amplifier 1 (Slowness II), with no
                    // particles or icon, so players can outrun him.
                    vader.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120 * 100, 1, false, false));
                    vader.setTarget(p);
                    vader.setCustomName(Component.literal("§4Darth Vader"));
                }
                space.playSound(null, BlockPos.containing(door), ModSounds.VADER_BREATH.get(), net.minecraft.sounds.SoundSource.HOSTILE, 2F, 1F);
                for (ServerPlayer recipient : Party.around(p)) {
                    recipient.sendSystemMessage(Component.literal("§4[Darth Vader] §c\"Tear this "
                            + "ship apart until you've found those plans! And bring me the "
                            + "passengers, I want them alive!\""));
                    recipient.sendSystemMessage(Component.literal("§6[C-3PO] §e\"R2, where are you "
                            + "going?! That's restricted—wait for me!\" §7(Board the escape pod "
                            + "at the aft bay!)"));
                }
                title(p, "DARTH VADER", "You can't fight him. Run for the escape pods!");
                en.setValue(new Tantive(3, now, t.alive(), false));
            } else if (t.stage() == 3) {
                // Run for the escape pod; Vader hurts anyone in reach once a second.
                Vec3 pod = TantiveIV.at(TantiveIV.POD);
                // The distance is rounded to whole metres for the action-bar prompt.
                int dist = (int) Math.round(p.position().distanceTo(pod));
                p.displayClientMessage(Component.literal("§aEscape Pod Bay Open! §e➔ Board the Escape Pod (" + dist + "m east)"), true);
                for (Mob v : space.getEntitiesOfClass(Mob.class,
                        p.getBoundingBox().inflate(4), m -> m.getTags().contains("swm_unstoppable"))) {
                    // Damage lands only when the game tick is a multiple of 20, so at most 3
                    // damage per second per unstoppable mob within 4 blocks.
                    if (now % 20 == 0) p.hurt(v.damageSources().mobAttack(v), 3F);
                }
                // Coming within 4.5 blocks of the pod ends the scene.
                if (p.position().distanceTo(pod) < 4.5) {
                    escapePod(p, space);
                    // escapePod has already cleaned up and teleported the party, so the entry is
                    // removed at once and nothing else runs for it.
                    it.remove();
                }
            }
        }
    }

    /**
     * Spawns one boarder near the door, aims it at the target, and only adds it to alive if the
     * spawn succeeded.
     */
    private static void trooper(ServerLevel l, EntityType<? extends Mob> type,
                                Vec3 door, ServerPlayer target, List<Mob> alive) {
        // The spread is x in [0, 3) and z in [-2, 2) around the door, so troopers do not stack in
        // one block.
        Mob m = spawn(l, type, door.add(l.random.nextDouble() * 3, 0, (l.random.nextDouble() - 0.5) * 4), MobSpawnType.EVENT);
        if (m != null) {
            AttributeInstance fr = m.getAttribute(Attributes.FOLLOW_RANGE);
            // A follow range of 64 keeps troopers tracking the player across the ship.
            if (fr != null) fr.setBaseValue(64.0);
            m.setTarget(target);
            m.getNavigation().moveTo(target, 1.15);
            alive.add(m);
        }
    }

    /**
     * Progress is recorded for everyone nearby before the scene is cleaned up and the party leaves
     * space.
     */
    private static void escapePod(ServerPlayer p, ServerLevel space) {
        List<ServerPlayer> party = Party.around(p);
        for (ServerPlayer o : party) {
            ForceData d = ForceData.get(o);
            d.recordStoryProgress("tantive_escaped", 1);
            d.save(o);
        }
        // Cleanup runs while the players are still in space, before the teleport moves them away.
        cleanup(space, "ep4_tantive");
        for (ServerPlayer o : party) {
            o.sendSystemMessage(Component.literal("§7The pod blasts clear of the corvette. "
                    + "Nobody fires on it: no life signs aboard, as far as the Empire can tell..."));
            // The pod lands the party on Tatooine.
            PlanetTeleporter.travelTo(o, ModDimensions.TATOOINE);
        }
    }

    // ═══ EPISODE V: THE WAMPA'S CAVE ═══
    private static void wampaCave(ServerPlayer p, ServerLevel l) {
        // The cave is built 24 blocks ahead, on the ground.
        BlockPos c = ground(l, ahead(p, 24));
        SetPieces.iceCave(new Build(l, c));
        for (ServerPlayer o : Party.around(p)) {
            // Each party member lands inside the cave facing yaw 180, with an empty
            // relative-movement set so the coordinates are absolute.
            o.teleportTo(l, c.getX() + 5.5, c.getY() + 1, c.getZ() + 2.5, Set.of(), 180F, 0F);
            // 60 ticks of blindness and 80 of Slowness III.
            o.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
            o.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2, false, false));
            o.sendSystemMessage(Component.literal("§7You come to upside down in an ice cave, "
                    + "your head pounding. Something big is eating in the dark."));
        }
        Mob w = actor(l, ModEntities.WAMPA.get(), Vec3.atBottomCenterOf(c.offset(-4, 1, -2)), 90F);
        if (w != null) w.addTag("swm_wampa_sleeping");
        // The array order is start tick, x, y, z, matching the comment on WAMPA.
        WAMPA.put(p.getUUID(), new long[]{l.getGameTime(), c.getX(), c.getY(), c.getZ()});
        waypointAt = Vec3.atBottomCenterOf(c.offset(0, 1, -11));
    }

    // Per player: scene start time and the cave's x, y, z.
    private static final Map<UUID, long[]> WAMPA = new HashMap<>();

    // ═══ EPISODE V: THE BATTLE OF HOTH ═══
    // A snowspeeder, then a trench to hold while the transports get away.
    private static void battleOfHoth(ServerPlayer p, ServerLevel l) {
        // A snowspeeder is spawned for the player, 8 blocks away.
        vehicle(p, l, ModEntities.SNOWSPEEDER.get(), 8);
        BlockPos c = ground(l, ahead(p, 12));
        Build b = new Build(l, c);
        int r = 12;
        // With r = 12 the trench is 25 blocks long: three blocks cleared per column, packed ice
        // below, and a snow lip on one side.
        for (int x = -r; x <= r; x++) {
            b.box(x, -2, -1, x, 0, 1, Build.s(Blocks.AIR));
            b.set(x, -3, 0, Blocks.PACKED_ICE);
            b.box(x, 1, 2, x, 1, 2, Build.s(Blocks.SNOW_BLOCK));
        }
        // Barriers stand at x = -10, 0 and 10.
        for (int x = -10; x <= 10; x += 10) b.set(x, 2, 2, Blocks.IRON_BLOCK); // barriers
        near(p, l, ModEntities.AT_AT.get(), 60);
        near(p, l, ModEntities.AT_AT.get(), 70);
        // The defence loop spawns the waves and judges survival.
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.HOTH, "ep5_hoth", l.getGameTime(), 0, 180,
                "hoth_evacuated", "snow", null, "§bEvacuation §7- transports away in §f",
                "THE LAST TRANSPORT IS AWAY", "Now the walkers. Snowspeeders, harpoons, tow cables!"));
        for (ServerPlayer recipient : Party.around(p)) {
            recipient.sendSystemMessage(Component.literal("§6[General Rieekan] §fThe first transport is away. Hold the trench until the rest are clear - three minutes!"));
        }
    }

    /**
     * A survival defence: a wave of the given faction every 40s for a set time, with heavies
     * joining from the third wave on.
     */
    private record Defence(net.minecraft.resources.ResourceKey<Level> world, String chapter, long start, int wave, int seconds, String doneKey,
            String troops, java.util.function.Consumer<ServerPlayer> after, String bar, String doneTitle, String doneSub) {
        /**
         * Records are immutable, so each wave advance builds a copy with wave + 1.
         */
        Defence nextWave() { return new Defence(world, chapter, start, wave + 1, seconds, doneKey, troops, after, bar, doneTitle, doneSub); }
        boolean droids() { return troops.equals("droids"); }
    }
    private static final Map<UUID, Defence> DEFENCES = new HashMap<>();
    /**
     * Advances every running defence. Leaving its dimension, dying or logging out abandons the
     * scene and resets its progress.
     */
    private static void tickHoth(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Defence>> it = DEFENCES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Defence> en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            Defence df = en.getValue();
            if (p == null || !p.isAlive() || !p.level().dimension().equals(df.world())) {
                if (p != null) {
                    ForceData d = ForceData.get(p);
                    d.resetProgress("scene_" + df.chapter());
                    d.save(p);
                }
                it.remove();
                continue;
            }
            ServerLevel l = p.serverLevel();
            // This is the number of whole seconds since the start, because 20 ticks make one
            // second.
            long t = (l.getGameTime() - df.start()) / 20;
            if (t >= df.seconds()) {
                // Survived the whole engagement: complete it for the party.
                Party.share(p, df.doneTitle().toLowerCase(Locale.ROOT), o -> {
                    ForceData od = ForceData.get(o); od.recordStoryProgress(df.doneKey(), 1); od.save(o);
                });
                title(p, df.doneTitle(), df.doneSub());
                // The entry is removed before the follow-up is scheduled, so this defence cannot
                // complete twice.
                it.remove();
                // Hand off to the follow-up scene, if any.
                if (df.after() != null) later(() -> df.after().accept(p));
                continue;
            }
            // Next wave every 40s (up to the time limit), scaled to the party and set on the player;
            // heavies from the third wave on.
            if (t >= df.wave() * 40L && df.wave() < df.seconds() / 40 + 1) {
                sceneTag = "swm_" + df.chapter();
                int w = df.wave();
                // Solo, the first wave has 3 troops, and each wave and each added player brings
                // one more.
                for (int i = 0; i < 3 + w + Party.around(p).size() - 1; i++) { // +1 droid/trooper per added defender
                    // A troops value containing ":" names a mob type directly, and that type
                    // overrides the faction presets.
                    EntityType<? extends Mob> type = df.troops().contains(":") ? mobType(df.troops())
                        : df.droids() ? (i % 3 == 2 ? ModEntities.SUPER_BATTLE_DROID.get() : ModEntities.BATTLE_DROID.get())
                        : df.troops().equals("clones") ? ModEntities.CLONE_TROOPER.get() : ModEntities.STORMTROOPER.get();
                    // An unresolved type stops this wave's spawning.
                    if (type == null) break;
                    Mob m = near(p, l, type, 22);
                    if (m instanceof CloneTrooperEntity c) c.executeOrder66(); // clones in a wave turn hostile
                    if (m != null) { if (df.troops().equals("snow")) m.setCustomName(Component.literal("Snowtrooper")); m.setTarget(p); }
                }
                // w >= 2 is the third wave, when the heavies join.
                if (w >= 2) {
                    EntityType<? extends Mob> type = df.troops().contains(":") ? mobType(df.troops())
                        : df.droids() ? ModEntities.DROIDEKA.get() : df.troops().equals("snow") ? ModEntities.AT_ST.get()
                        : df.troops().equals("clones") ? ModEntities.TROOPER_COMMANDER.get() : ModEntities.DEATH_TROOPER.get();
                    // The imperial troop set gets two heavies, and every other set gets one.
                    for (int k = 0; k < (df.troops().equals("imperial") ? 2 : 1) && type != null; k++) {
                        Mob heavy = near(p, l, type, 30);
                        if (heavy != null) heavy.setTarget(p);
                    }
                }
                // Advancing to the next wave happens only on a tick that spawned a wave.
                en.setValue(df.nextWave());
            }
            // Shows the remaining seconds after the bar prefix.
            p.displayClientMessage(Component.literal(df.bar() + (df.seconds() - t) + "s"), true);
        }
    }

    // ═══ THE ASTEROID FIELD ═══
    private static void asteroidField(ServerPlayer p, ServerLevel l) {
        // A Falcon is only given if the player is not already riding a starship.
        if (!(p.getVehicle() instanceof StarshipEntity)) {
            vehicle(p, l, ModEntities.FALCON.get(), 6);
        }
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        RandomSource r = l.random;
        // The field: a swarm of boulders on the flight line.
        for (int k = 0; k < 28; k++) {
            // Boulders land 60 to 219 blocks ahead, scattered ±60 horizontally and ±30 vertically.
            Vec3 at = p.position().add(dir.scale(60 + r.nextInt(160)))
                .add((r.nextDouble() - 0.5) * 120, (r.nextDouble() - 0.5) * 60, (r.nextDouble() - 0.5) * 120);
            // The radius is 2 to 6.
            int rad = 2 + r.nextInt(5);
            Build b = new Build(l, BlockPos.containing(at));
            for (int y = -rad; y <= rad; y++) {
                // Each boulder is a sphere stacked from discs of radius sqrt(rad² - y²). The
                // max(0, …) keeps the root non-negative.
                b.cyl(0, 0, y, y, Math.sqrt(Math.max(0, rad * rad - y * y)),
                    Build.s(r.nextBoolean() ? Blocks.STONE : Blocks.ANDESITE), false);
            }
        }
        // The cover: a big one at the far end with a real hollow in it.
        BlockPos big = BlockPos.containing(p.position().add(dir.scale(240)));
        SetPieces.asteroidCave(new Build(l, big), 16);
        ASTEROID.put(p.getUUID(), big);
        // TIE pack off the stern.
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            // The TIEs start about 70 blocks behind the player.
            Vec3 at = p.position().add(dir.scale(-70)).add((r.nextDouble() - 0.5) * 40, (r.nextDouble() - 0.5) * 20, (r.nextDouble() - 0.5) * 40);
            TieFighterEntity tie = spawn(l, ModEntities.TIE_FIGHTER.get(), at, MobSpawnType.EVENT);
            if (tie != null) tie.chase(p);
        }
        waypointAt = Vec3.atCenterOf(big);
        for (ServerPlayer recipient : Party.around(p)) recipient.sendSystemMessage(Component.literal(
            "§6[Han] §fThey'd be crazy to follow us into an asteroid field. §7(Fly into the big hollow asteroid at the far end.)"));
    }
    private static final Map<UUID, BlockPos> ASTEROID = new HashMap<>();

    // ═══ THE SUNKEN STARFIGHTER ═══
    private static void sunkenXwing(ServerPlayer p, ServerLevel l) {
        BlockPos c = ground(l, ahead(p, 10));
        // Sunk nose-down into the ground, frozen in place.
        net.minecraft.world.entity.Mob x = spawn(l, ModEntities.REPUBLIC_STARFIGHTER.get(),
            Vec3.atBottomCenterOf(c).add(0, -1.6, 0), MobSpawnType.EVENT);
        // With no AI and no gravity it stays pinned in place. The pitch of 14 tilts its nose down.
        if (x != null) { x.setNoAi(true); x.setNoGravity(true); x.addTag("swm_sunk_xwing"); x.setXRot(14); }
    }
}
