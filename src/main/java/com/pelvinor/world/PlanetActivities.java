/*
 * Runs one timed mini-event per player on five dimensions, matched by the dimension's path.
 * `start` checks the dimension and the cooldown, builds a `Run` with that planet's checkpoints,
 * foes and special mob, and stores it in `RUNS` under the player's UUID. The `tick` handler runs
 * each player's check every 5 ticks and either advances the run, wins it or fails it. `onDeath`
 * removes killed foes from every run and settles the courier kill. `end` closes a run and writes
 * its cooldown, while `sync` pushes the objective line and map target through `ForceData`.
 */
package com.pelvinor.world;

import com.pelvinor.economy.Credits;
import com.pelvinor.entity.Companions;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.SaberParts;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.structure.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Playable one-run mini-events, one per furnished world. Runs track
 * themselves against the player's live position / death events, an HUD
 * objective line is synced to the client, and finishing one arms a
 * cooldown stored in ForceData story progress.
 *
 * The five activities: Boonta Eve Classic (Tatooine), Defend Echo Base
 * (Hoth), the Endor speeder chase, Break the Chains (Kashyyyk) and Fire
 * Crystals (Mustafar).
 */
@EventBusSubscriber(modid = "pelvinor")
public final class PlanetActivities {
    private PlanetActivities() {}

    /**
     * Cooldown in game ticks after any run ends, won or failed: 9600 / 1200 ticks per minute = 8
     * minutes.
     */
    private static final int COOLDOWN = 9600;

    /** One live run and its state. */
    static final class Run {
        /**
         * Dimension path matched in `start`; `tick` fails the run as soon as the player's
         * dimension path differs from it.
         */
        String planet;
        /**
         * Game time the run began; every time limit and the race clock measure age from here.
         */
        long start;
        /**
         * Per-planet counter: checkpoints reached on Tatooine, waves spawned on Hoth, shards taken
         * on Mustafar.
         */
        int stage;
        int needed;
        /**
         * The post passed to `start`; Hoth's 60-block leash centres on it, and `sync` falls back
         * to it when points is empty.
         */
        BlockPos home;
        /**
         * Ordered race checkpoints on Tatooine, the camp at index 0 on Kashyyyk, remaining vents
         * on Mustafar, the courier's block on Endor and the wave origin on Hoth.
         */
        final List<BlockPos> points = new ArrayList<>();
        /**
         * UUIDs of spawned hostiles; `onDeath` removes them, and an empty set drives Hoth's wave
         * cycle and Kashyyyk's win.
         */
        final Set<UUID> foes = new HashSet<>();
        UUID special;     // courier / first captive wookiee
        /**
         * `Long.MAX_VALUE` marks a Hoth wave as still alive; any other value is the earliest game
         * time for the next wave.
         */
        long stageAt;     // next-wave gate
    }

    /**
     * At most one run per player; the map lives only in memory, and entries leave it through `end`
     * or logout.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /** Display name for a planet's activity, null if that world has none. */
    public static String title(String planet) {
        // A null result is the gate `start` uses, so any stored run has a planet for which this
        // returns a name.
        return switch (planet) {
            case "tatooine" -> "Boonta Eve Classic";
            case "hoth" -> "Defend Echo Base";
            case "endor" -> "Speeder Chase";
            case "kashyyyk" -> "Break the Chains";
            case "mustafar" -> "Fire Crystals";
            default -> null;
        };
    }

    public static void start(ServerPlayer p, BlockPos post) {
        ServerLevel level = p.serverLevel();
        String planet = level.dimension().location().getPath();
        String title = title(planet);
        if (title == null) {
            p.displayClientMessage(Component.literal("§7Nothing is happening on this world right now."), true);
            return;
        }
        if (RUNS.containsKey(p.getUUID())) {
            p.displayClientMessage(Component.literal("§7You're already in the middle of something."), true);
            return;
        }
        ForceData d = ForceData.get(p);
        // The stored value is the game time the last run ended; a planet never played reads as 0
        // and has no cooldown.
        long last = d.getStoryProgress("act_cd_" + planet);
        // Example: last run ended at 10000, now 15000, so 10000 + 9600 - 15000 = 4600 ticks still
        // to wait.
        long wait = last == 0 ? 0 : last + COOLDOWN - level.getGameTime();
        if (wait > 0) {
            // Rounds up to whole minutes: 4600 / 1200 = 3, plus 1 gives "4 min".
            p.sendSystemMessage(Component.literal("§7" + title + " starts again in " + (wait / 1200 + 1) + " min."));
            return;
        }
        Run r = new Run();
        r.planet = planet;
        r.start = level.getGameTime();
        r.home = post;
        RandomSourceHolder rs = new RandomSourceHolder(level);
        switch (planet) {
            case "tatooine" -> {
                // Eight checkpoints 45 degrees apart at radius 70 to 109; for example i = 2 gives
                // a = π/2, so rad 80 lands about 80 blocks along +Z from the post.
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI * 2 / 8;
                    int rad = 70 + rs.random.nextInt(40);
                    r.points.add(Build.surface(level, post.getX() + (int) (Math.cos(a) * rad),
                            post.getZ() + (int) (Math.sin(a) * rad)));
                }
                // With the post appended the list holds 9 points, so a race needs 9 checkpoint
                // hits.
                r.points.add(post); // loop home
                r.needed = r.points.size();
                mount(p, level);
                say(p, "§6[Race announcer] §f\"Boonta Eve Classic! Eight checkpoints and back to the post - beat Sebulba's record of 2:30!\"");
            }
            case "hoth" -> {
                r.needed = 3;
                // Stage is 0 and foes is empty, so the second Hoth branch in `tick` fires after
                // 100 ticks and calls `wave`.
                r.stageAt = level.getGameTime() + 100; // first wave quickly
                say(p, "§b[Echo Base] §f\"Imperial walkers on the north ridge! All troops to your stations!\"");
            }
            case "endor" -> {
                double a = rs.random.nextDouble() * Math.PI * 2;
                BlockPos at = Build.surface(level, post.getX() + (int) (Math.cos(a) * 25),
                        post.getZ() + (int) (Math.sin(a) * 25));
                // Courier appears 25 blocks out in a random direction with no target; Speed at
                // amplifier 2 and Glowing last 6000 ticks (5 minutes).
                Mob courier = spawn(level, ModEntities.STORMTROOPER.get(), at, null);
                // If spawning fails, special stays null and `tick` fails the run once the run is
                // older than 40 ticks.
                if (courier != null) {
                    courier.setCustomName(Component.literal("§cScout Trooper Courier"));
                    courier.setCustomNameVisible(true);
                    courier.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 6000, 2));
                    courier.addEffect(new MobEffectInstance(MobEffects.GLOWING, 6000, 0));
                    courier.getPersistentData().putString("sw_role", "NONE");
                    r.special = courier.getUUID();
                }
                mount(p, level);
                say(p, "§a[Rebel Command] §f\"A scout's got our shield codes and he's running! Take the speeder - don't let him reach the bunker!\"");
            }
            case "kashyyyk" -> {
                // Camp 50 to 79 blocks away; one commander and five stormtroopers spawn within 4
                // blocks of it and target the player.
                BlockPos camp = away(level, post, 50, 80);
                r.points.add(camp);
                for (int k = 0; k < 6; k++) {
                    Mob m = spawn(level, k == 0 ? ModEntities.TROOPER_COMMANDER.get() : ModEntities.STORMTROOPER.get(),
                            camp.offset(rs.random.nextInt(9) - 4, 0, rs.random.nextInt(9) - 4), p);
                    if (m != null) r.foes.add(m.getUUID());
                }
                // Three captives held behind a cage of iron bars.
                for (int k = 0; k < 3; k++) {
                    // Captives stand at x offsets -2, 0 and 2, three blocks in; the `sw_captive`
                    // tag is how `tick` finds them again when the camp falls.
                    Mob w = spawn(level, ModEntities.WOOKIEE.get(), camp.offset(k * 2 - 2, 0, 3), null);
                    if (w != null) {
                        w.setNoAi(true);
                        w.setCustomName(Component.literal("§7Captive Wookiee"));
                        w.getPersistentData().putBoolean("sw_captive", true);
                        if (k == 0) r.special = w.getUUID();
                    }
                }
                var b = new Build(level, camp);
                // Bars fill the span x -3..3, y 0..2, z 2..4, then the inner row at z 3 is cleared
                // down to head height so the captives are not stuck inside blocks.
                b.box(-3, 0, 2, 3, 2, 4, Blocks.IRON_BARS.defaultBlockState());
                b.clear(-2, 0, 3, 2, 1, 3); // room inside for the captives
                // Uses the count actually spawned, so a failed spawn does not raise the target.
                r.needed = r.foes.size();
                say(p, "§6[Wookiee elder] §f*urgent roar* §7- slavers took his people to a camp nearby. Free them.");
            }
            case "mustafar" -> {
                // Five vents, each 15 to 44 blocks from the post in its own random direction.
                for (int i = 0; i < 5; i++) r.points.add(away(level, post, 15, 45));
                r.needed = 5;
                say(p, "§c[Mining foreman] §f\"The vents are spitting kyber again. Grab five shards - and mind the fire from the sky!\"");
            }
            default -> {}
        }
        // The run is registered only after setup, so `tick` never sees a half-built run.
        RUNS.put(p.getUUID(), r);
        level.playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 0.6f, 1.4f);
        sync(p, r);
    }

    /** Wraps the level's random source. */
    private record RandomSourceHolder(net.minecraft.util.RandomSource random) {
        RandomSourceHolder(ServerLevel level) { this(level.random); }
    }

    private static void say(ServerPlayer p, String s) {
        p.sendSystemMessage(Component.literal(s));
    }

    private static void mount(ServerPlayer p, ServerLevel level) {
        // A player already riding a starship keeps it; no bike is added, and a failed create
        // leaves the player on foot.
        if (p.getVehicle() instanceof StarshipEntity) return;
        StarshipEntity bike = ModEntities.SPEEDER_BIKE.get().create(level);
        if (bike == null) return;
        bike.moveTo(p.getX(), p.getY() + 0.5, p.getZ(), p.getYRot(), 0);
        level.addFreshEntity(bike);
        bike.board(p, StarshipEntity.Role.PILOT);
    }

    private static BlockPos away(ServerLevel level, BlockPos from, int min, int max) {
        double a = level.random.nextDouble() * Math.PI * 2;
        // Distance falls in [min, max); `Math.max` keeps the bound of `nextInt` at least 1 when
        // max is not above min. For example, 50 and 80 give 50 to 79.
        double dist = min + level.random.nextInt(Math.max(1, max - min));
        return Build.surface(level, from.getX() + (int) (Math.cos(a) * dist),
                from.getZ() + (int) (Math.sin(a) * dist));
    }

    /**
     * Re-grounds the spot with `Build.surface`, so callers' Y values are ignored; persistence
     * keeps the mob from despawning mid-run.
     */
    private static Mob spawn(ServerLevel level, EntityType<? extends Mob> type, BlockPos at, ServerPlayer target) {
        var m = type.create(level);
        if (m == null) return null;
        BlockPos g = Build.surface(level, at.getX(), at.getZ());
        m.moveTo(g.getX() + 0.5, g.getY(), g.getZ() + 0.5, level.random.nextFloat() * 360, 0);
        m.finalizeSpawn(level, level.getCurrentDifficultyAt(g), MobSpawnType.EVENT, null);
        m.setPersistenceRequired();
        if (target != null) m.setTarget(target);
        level.addFreshEntity(m);
        return m;
    }

    /** Per-planet tick: proximity / kill / courier checks (every 5 ticks). */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        // Checks run every fifth player tick, so every interval below is counted in ticks that are
        // multiples of 5.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 5 != 0) return;
        Run r = RUNS.get(p.getUUID());
        if (r == null) return;
        ServerLevel level = p.serverLevel();
        if (!level.dimension().location().getPath().equals(r.planet)) {
            end(p, r, false, "You left the world.");
            return;
        }
        long age = level.getGameTime() - r.start;
        switch (r.planet) {
            case "tatooine" -> {
                // Only the current checkpoint is marked; the run ends as soon as stage reaches
                // needed, so this index always stays inside points.
                BlockPos cp = r.points.get(r.stage);
                pillar(level, cp, ParticleTypes.END_ROD);
                // Squared distance: 144 = 12², so any point within 12 blocks counts.
                if (p.blockPosition().distSqr(cp) < 144) { // 12 blocks out
                    r.stage++;
                    level.playSound(null, p.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1f, 1.4f);
                    if (r.stage >= r.needed) {
                        int secs = (int) (age / 20);
                        // 150 s (2:30) or less earns 3, up to 200 s earns 2, slower earns 1; for
                        // example 175 s gives medal 2, so 600 credits and 2 credit cases with no
                        // beskar.
                        int medal = secs <= 150 ? 3 : secs <= 200 ? 2 : 1;
                        say(p, "§6[Race announcer] §f\"" + (medal == 3 ? "A NEW RECORD!" : medal == 2 ? "A fine finish!" : "Across the line!")
                                + "\" §7Time " + (secs / 60) + ":" + String.format("%02d", secs % 60));
                        reward(p, 300 * medal, List.of(() -> new ItemStack(ModItems.CREDIT_CASE.get(), medal),
                                () -> medal == 3 ? new ItemStack(ModItems.BESKAR_INGOT.get(), 2) : ItemStack.EMPTY));
                        end(p, r, true, null);
                        return;
                    }
                }
                // 7200 ticks = 6 minutes.
                if (age > 7200) { end(p, r, false, "The race is over; you didn't finish."); return; }
            }
            case "hoth" -> {
                // 3600 = 60², so straying past 60 blocks from the post fails the run.
                if (p.blockPosition().distSqr(r.home) > 3600) { // 60 blocks
                    end(p, r, false, "You abandoned Echo Base.");
                    return;
                }
                // A live wave whose foes are all gone is scheduled to be followed 140 ticks (7 s)
                // later; the "next one" notice is skipped after the final wave.
                if (r.foes.isEmpty() && r.stageAt == Long.MAX_VALUE) {
                    r.stageAt = level.getGameTime() + 140; // brief pause between waves
                    if (r.stage < r.needed) p.displayClientMessage(Component.literal("§aWave cleared! Next one incoming..."), true);
                } else if (r.foes.isEmpty() && level.getGameTime() >= r.stageAt) {
                    // Trace with 3 needed: the third `wave` call sets stage to 3, and once that
                    // wave is cleared and its pause passes, this branch pays out instead of
                    // spawning.
                    if (r.stage >= r.needed) {
                        say(p, "§b[Echo Base] §f\"The attack is broken! The transports got away - thanks to you.\"");
                        Territory.push(p.server, "hoth", -6f, p);
                        reward(p, 700, List.of(() -> new ItemStack(ModItems.TAUNTAUN_SPAWN_EGG.get()),
                                () -> new ItemStack(ModItems.THERMAL_DETONATOR.get(), 3),
                                () -> new ItemStack(ModItems.BACTA_PATCH.get(), 3)));
                        end(p, r, true, null);
                        return;
                    }
                    wave(level, p, r);
                }
            }
            case "endor" -> {
                // A courier that is dead but still present just waits for `onDeath` to settle the
                // win; only a missing entity fails the run, and only after 40 ticks.
                Entity c = r.special == null ? null : level.getEntity(r.special);
                if (!(c instanceof Mob courier) || !courier.isAlive()) {
                    if (c == null && age > 40) { end(p, r, false, "The courier slipped away."); return; }
                    return;
                }
                // The scout runs: pick a fresh far point away from the player
                // every half second so he keeps ducking and weaving.
                if (p.tickCount % 10 == 0) {
                    // Unit vector from player to courier, projected 20 blocks further, so the
                    // courier heads directly away at speed 1.3.
                    Vec3 from = courier.position().subtract(p.position()).normalize();
                    courier.getNavigation().moveTo(courier.getX() + from.x * 20,
                            courier.getY(), courier.getZ() + from.z * 20, 1.3);
                    // Clearing the target keeps the courier from turning to fight the player.
                    courier.setTarget(null);
                }
                // Keeps points holding only the courier's current block, so the map target in
                // `sync` follows him.
                r.points.clear();
                r.points.add(courier.blockPosition());
                // Escape when the courier is more than 140 blocks away or after 3600 ticks (3
                // minutes); he is removed so he cannot be caught afterwards.
                if (courier.distanceTo(p) > 140 || age > 3600) {
                    courier.discard();
                    end(p, r, false, "The courier reached the bunker.");
                    return;
                }
            }
            case "kashyyyk" -> {
                // Empty only after every spawned slaver has been removed from foes by `onDeath`.
                if (r.foes.isEmpty()) {
                    // Camp cleared: free the captives - the first joins you.
                    boolean first = true;
                    // Captives are found by their tag within 12 blocks of the camp; first stays
                    // true until one is recruited, so later captives are still offered the slot if
                    // it is still free.
                    for (Mob w : level.getEntitiesOfClass(Mob.class, new AABB(r.points.get(0)).inflate(12),
                            m -> m.getPersistentData().getBoolean("sw_captive"))) {
                        w.setNoAi(false);
                        w.getPersistentData().remove("sw_captive");
                        w.setCustomName(null);
                        if (first && Companions.of(p, 256).size() < Companions.maxFor(ForceData.get(p))) {
                            w.getPersistentData().putUUID("sw_owner", p.getUUID());
                            w.getPersistentData().putString("sw_order", "FOLLOW");
                            say(p, "§6A freed Wookiee pounds his chest and falls in beside you. §7(He's your companion now.)");
                            first = false;
                        }
                    }
                    // Rip down the cage blocks so they have somewhere to go.
                    var b = new com.pelvinor.world.structure.Build(level, r.points.get(0));
                    // Same span the bars were placed in, so the whole cage goes.
                    b.clear(-3, 0, 2, 3, 2, 4);
                    Territory.push(p.server, "kashyyyk", -10f, p);
                    reward(p, 650, List.of(() -> new ItemStack(ModItems.HEAVY_BLASTER.get()),
                            () -> new ItemStack(ModItems.BANTHA_STEAK.get(), 4)));
                    Alignment.shift(p, ForceData.get(p), 4, "You freed the Wookiees.");
                    end(p, r, true, null);
                    return;
                } else if (age > 12000) {
                    end(p, r, false, "The slavers moved the captives.");
                    return;
                }
            }
            case "mustafar" -> {
                // At most one vent is taken per check, and the loop breaks right after the
                // removal, so the shifted indices are never read.
                for (int i = 0; i < r.points.size(); i++) {
                    BlockPos v = r.points.get(i);
                    pillar(level, v, ParticleTypes.LAVA);
                    // 9 = 3², so the player must be within 3 blocks of a vent.
                    if (p.blockPosition().distSqr(v) < 9) {
                        r.points.remove(i);
                        r.stage++;
                        level.playSound(null, p.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1f, 1f);
                        p.displayClientMessage(Component.literal("§cKyber shard " + r.stage + "/5"), true);
                        break;
                    }
                }
                // Lava bombs from the sky work the area around the player.
                if (p.tickCount % 30 == 0) {
                    var fb = new net.minecraft.world.entity.projectile.SmallFireball(level,
                            p.getX() + level.random.nextGaussian() * 6, p.getY() + 18,
                            p.getZ() + level.random.nextGaussian() * 6, new Vec3(0, -1, 0));
                    level.addFreshEntity(fb);
                }
                // 3600 ticks = 3 minutes.
                if (r.stage >= 5) {
                    reward(p, 600, List.of(() -> new ItemStack(ModItems.CRYSTALS.get(SaberParts.Crystal.RED).get(), 2),
                            () -> new ItemStack(ModItems.KYBER_CRYSTAL.get(), 2)));
                    end(p, r, true, null);
                    return;
                } else if (age > 3600) {
                    end(p, r, false, "The vents went cold.");
                    return;
                }
            }
            default -> {}
        }
        // Once per second (every fourth check); branches that ended the run have already returned,
        // so a finished run is never re-synced.
        if (p.tickCount % 20 == 0) sync(p, r); // refresh the HUD + map target
    }

    /** Spawn the next Echo Base wave outside the base. */
    private static void wave(ServerLevel level, ServerPlayer p, Run r) {
        // Stage goes up first, so the count is 3 + 2 × stage: 5, 7 and 9 troopers for waves 1 to
        // 3.
        r.stage++;
        // Waves gather 40 blocks toward negative Z from the post, spread over 17 by 9 blocks.
        BlockPos from = r.home.offset(0, 0, -40);
        int n = 3 + r.stage * 2;
        for (int k = 0; k < n; k++) {
            Mob m = spawn(level, ModEntities.STORMTROOPER.get(),
                    from.offset(level.random.nextInt(17) - 8, 0, level.random.nextInt(9) - 4), p);
            if (m != null) {
                m.setCustomName(Component.literal("Snowtrooper"));
                r.foes.add(m.getUUID());
            }
        }
        if (r.stage == r.needed) { // final wave comes with a walker
            Mob walker = spawn(level, ModEntities.AT_ST.get(), from, p);
            if (walker != null) r.foes.add(walker.getUUID());
        }
        say(p, "§b[Echo Base] §f\"Wave " + r.stage + " coming over the ridge!\""
                + (r.stage == r.needed ? " §c\"...and they've brought a walker!\"" : ""));
        // Points holds only the wave origin, so `sync` points the map there.
        r.points.clear();
        r.points.add(from);
        // Marks the wave as live until its foes are cleared.
        r.stageAt = Long.MAX_VALUE;
    }

    private static void pillar(ServerLevel level, BlockPos at, net.minecraft.core.particles.SimpleParticleType type) {
        // Six particles at heights 0, 2, ..., 10 above the block.
        for (int y = 0; y < 12; y += 2) {
            level.sendParticles(type, at.getX() + 0.5, at.getY() + y, at.getZ() + 0.5, 1, 0.1, 0.3, 0.1, 0);
        }
    }

    /**
     * Suppliers build stacks only at payout; empty stacks, such as the non-gold race's beskar, are
     * skipped, and anything that does not fit the inventory is dropped at the player.
     */
    private static void reward(ServerPlayer p, int credits, List<Supplier<ItemStack>> items) {
        Credits.give(p, credits, "activity reward");
        for (var s : items) {
            ItemStack st = s.get();
            if (!st.isEmpty() && !p.getInventory().add(st)) p.drop(st, false);
        }
        ForceData d = ForceData.get(p);
        // Each reward adds 150 XP and one completed activity, and these are saved at once.
        d.addXp(150);
        d.recordStoryProgress("activities_done", 1);
        d.save(p);
        p.level().playSound(null, p.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
    }

    private static void end(ServerPlayer p, Run r, boolean won, String why) {
        // Removed first, so later ticks and death events no longer see this run.
        RUNS.remove(p.getUUID());
        ForceData d = ForceData.get(p);
        // The key is cleared and then written with the current game time, which `start` reads back
        // as the last end; both wins and failures arm the cooldown.
        d.resetProgress("act_cd_" + r.planet);
        d.recordStoryProgress("act_cd_" + r.planet, (int) p.level().getGameTime());
        // Null removes the HUD objective that `sync` set.
        d.setActivity(null);
        d.save(p);
        Credits.sync(p);
        StarWarsNetwork.MusicStingPayload.send(p, won);
        if (!won) p.sendSystemMessage(Component.literal("§c✘ " + title(r.planet) + " failed: §7" + why));
        else p.sendSystemMessage(Component.literal("§a✔ " + title(r.planet) + " complete!"));
    }

    private static void sync(ServerPlayer p, Run r) {
        CompoundTag t = new CompoundTag();
        t.putString("Title", title(r.planet));
        // Example: Tatooine at stage 0 of 9 after 95 s shows "Checkpoint 1/9  1:35".
        long secs = (p.level().getGameTime() - r.start) / 20;
        String obj = switch (r.planet) {
            case "tatooine" -> "Checkpoint " + (r.stage + 1) + "/" + r.needed + "  " + secs / 60 + ":"
                    + String.format("%02d", secs % 60);
            case "hoth" -> "Wave " + r.stage + "/" + r.needed + " • stay near the base";
            case "endor" -> "Catch the courier!";
            case "kashyyyk" -> "Defeat the slavers";
            case "mustafar" -> "Kyber shards " + r.stage + "/5";
            default -> "";
        };
        t.putString("Obj", obj);
        // Tatooine points at its current checkpoint, with the index clamped to the last point;
        // other planets use index 0, and an empty list (Hoth before the first wave, or a missing
        // courier) falls back to home.
        BlockPos target = r.points.isEmpty() ? r.home
                : r.planet.equals("tatooine") ? r.points.get(Math.min(r.stage, r.points.size() - 1)) : r.points.get(0);
        t.putInt("X", target.getX());
        t.putInt("Z", target.getZ());
        // Full dimension id, including its namespace, so the client can tell which world the
        // target belongs to.
        t.putString("Dim", p.level().dimension().location().toString());
        ForceData.get(p).setActivity(t);
        Credits.sync(p);
    }

    // --- Death / disconnect bookkeeping ----------------------------------

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        // A player dying ends their own run before any foe bookkeeping.
        if (e.getEntity() instanceof ServerPlayer p && RUNS.containsKey(p.getUUID())) {
            end(p, RUNS.get(p.getUUID()), false, "You fell.");
            return;
        }
        // A foe or the courier dying may belong to someone's run.
        for (var en : new ArrayList<>(RUNS.entrySet())) {
            Run r = en.getValue();
            // The courier kill pays out only if that run's player is online and found by UUID.
            if (r.planet.equals("endor") && e.getEntity().getUUID().equals(r.special)
                    && e.getEntity().level().getServer().getPlayerList().getPlayer(en.getKey()) instanceof ServerPlayer p) {
                say(p, "§a[Rebel Command] §f\"You got him! The codes are safe.\"");
                reward(p, 550, List.of(() -> new ItemStack(ModItems.SPEEDER_BIKE_SPAWN_EGG.get()),
                        () -> new ItemStack(ModItems.EWOK_SPAWN_EGG.get())));
                end(p, r, true, null);
            }
            // Runs for every run, so a kill counts toward whichever run spawned that foe.
            r.foes.remove(e.getEntity().getUUID());
        }
    }

    /**
     * The check is against the in-memory map, so it also clears objectives left over after a
     * server restart, which empties the map.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // No live run survives a disconnect - clear any stale HUD objective.
        if (!RUNS.containsKey(e.getEntity().getUUID())) {
            ForceData.get(e.getEntity()).setActivity(null);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Logout drops the run without calling `end`, so no cooldown is written and no failure
        // message is sent.
        Run r = RUNS.remove(e.getEntity().getUUID());
        if (r != null) {
            ForceData.get(e.getEntity()).setActivity(null);
            ForceData.get(e.getEntity()).save(e.getEntity());
        }
    }
}
