/*
 * Runs two per-player challenge modes: a ladder of one-on-one duels in a glass chamber on
 * Coruscant, and endless trooper waves on the Death Star. A console action checks the player,
 * records where they stood, teleports them and stores a Run keyed by UUID. A player tick handler
 * checks every ten ticks to advance waves, watch the dimension and the duel foe, and refresh the
 * activity tag. A lowest-priority damage handler turns a would-be lethal hit into a loss, a death
 * handler counts survival kills, and end() clears the run's mobs, pays rewards and sends the
 * player home; logging out drops the run without rewards.
 */
package com.pelvinor.world;

import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.deathstar.DeathStar;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.StructureState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The duel arena on Coruscant and Death Star survival. Both are runs:
 * travel out, fight, and a blow that would kill you (or leaving the
 * dimension) ends it, after which you return home with rewards. The run
 * state lives here keyed by player UUID.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ArenaModes {
    private ArenaModes() {}

    /** Duel ladder - beat each opponent to reach the next. */
    public static final String[] OPPONENTS = {
            "Temple Guardian", "Sith Inquisitor", "Count Dooku",
            "Darth Maul", "General Grievous", "Darth Vader"
    };
    /**
     * Parallel to OPPONENTS and PURSE: r.duel indexes all three, so the arrays must keep the same
     * length and order. The suppliers delay the registry lookup until a duel actually starts.
     */
    private static final List<Supplier<EntityType<? extends net.minecraft.world.entity.Mob>>> TYPES = List.of(
            ModEntities.JEDI_BOSS::get, ModEntities.SITH_BOSS::get, ModEntities.COUNT_DOOKU::get,
            ModEntities.DARTH_MAUL::get, ModEntities.GENERAL_GRIEVOUS::get, ModEntities.DARTH_VADER::get);
    /**
     * Credits paid for a duel win, by opponent index; beating Count Dooku (index 2) pays 800.
     */
    private static final int[] PURSE = {300, 500, 800, 1000, 1300, 2000};

    /** Centre of the duel arena floor on Coruscant. */
    public static final BlockPos ARENA = new BlockPos(3000, 190, 3000);

    /**
     * Per-player run state. wave, kills and left are used only in survival. start is the game time
     * at launch and drives both the 100-tick grace period and the score. nextWave holds
     * Long.MAX_VALUE while a wave is alive. foe stays null until the deferred duel spawn runs.
     */
    static final class Run {
        boolean survival;
        int duel;
        int wave;
        int kills;
        int left; // survival mobs alive
        long start;
        long nextWave;
        net.minecraft.resources.ResourceKey<Level> homeDim;
        Vec3 home;
        UUID foe;
    }

    /**
     * Holds one entry per player in an active run; action puts it, and end and onLogout remove it.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    public static boolean inArena(ServerPlayer p) {
        return RUNS.containsKey(p.getUUID());
    }

    /** Opens the arena menu with this player's progress. */
    public static void open(ServerPlayer p, BlockPos pos) {
        // duel_ladder holds how many ladder opponents are unlocked, and ds_best holds the best
        // survival score; both go to the client with the console position.
        ForceData d = ForceData.get(p);
        PacketDistributor.sendToPlayer(p, new StarWarsNetwork.OpenArenaPayload(pos,
                d.getStoryProgress("duel_ladder"), d.getStoryProgress("ds_best")));
    }

    /**
     * what selects the mode: 10 starts survival, 0 to 5 start that duel, and any other value does
     * nothing.
     */
    public static void action(ServerPlayer p, BlockPos pos, int what) {
        // 64 is a squared distance, so the player must be within 8 blocks of the console centre.
        if (p.distanceToSqr(Vec3.atCenterOf(pos)) > 64) return;
        if (!p.level().getBlockState(pos).is(ModBlocks.ARENA_CONSOLE.get())) return;
        ForceData d = ForceData.get(p);
        // A non-empty activity tag means another activity is running; sync sets this tag for arena
        // runs too, so a second run cannot start.
        if (RUNS.containsKey(p.getUUID()) || !d.getActivity().isEmpty()) {
            p.sendSystemMessage(Component.literal("§7Finish what you're doing first."));
            return;
        }
        if (p.isPassenger()) p.stopRiding();
        Run r = new Run();
        // Home is captured before the start methods teleport, so the player later returns beside
        // the console.
        r.homeDim = p.level().dimension();
        r.home = p.position();
        r.start = p.level().getGameTime();
        if (what == 10) {
            r.survival = true;
            startSurvival(p, r);
        } else if (what >= 0 && what < OPPONENTS.length) {
            // With duel_ladder at 2, indices 0 to 2 are allowed and 3 is refused.
            if (what > d.getStoryProgress("duel_ladder")) {
                p.sendSystemMessage(Component.literal("§7Beat the earlier opponents first."));
                return;
            }
            r.duel = what;
            startDuel(p, r);
        } else {
            return;
        }
        // The run is registered even if the start method returned early because its dimension was
        // missing. In that case the tick handler ends it as a loss once 100 ticks pass outside the
        // mode's dimension.
        RUNS.put(p.getUUID(), r);
        sync(p, r);
    }

    private static void startDuel(ServerPlayer p, Run r) {
        ServerLevel cor = p.server.getLevel(ModDimensions.CORUSCANT);
        if (cor == null) return;
        // The chamber is built before travel. The player lands 8 blocks west of the centre and the
        // foe appears 8 blocks east, facing them.
        buildArena(cor);
        PlanetTeleporter.travelTo(p, ModDimensions.CORUSCANT, Vec3.atBottomCenterOf(ARENA.offset(-8, 1, 0)));
        // The foe is spawned in a later server task, after the teleport. Until it runs, r.foe is
        // null, and the tick handler does not treat the duel as won.
        p.server.execute(() -> {
            Mob foe = TYPES.get(r.duel).get().create(cor);
            if (foe == null) return;
            foe.moveTo(ARENA.getX() + 8.5, ARENA.getY() + 1, ARENA.getZ() + 0.5, 90, 0);
            foe.finalizeSpawn(cor, cor.getCurrentDifficultyAt(ARENA), MobSpawnType.EVENT, null);
            foe.getPersistentData().putBoolean("sw_duel", true);
            // Marked persistent so the opponent does not despawn mid-duel.
            foe.setPersistenceRequired();
            foe.setTarget(p);
            cor.addFreshEntity(foe);
            r.foe = foe.getUUID();
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    Component.literal("§6DUEL")));
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    Component.literal("§7vs §c" + OPPONENTS[r.duel])));
            cor.playSound(null, ARENA, net.minecraft.sounds.SoundEvents.RAID_HORN.value(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 1f, 1.2f);
        });
    }

    /** Tinted-glass duel chamber around ARENA, built once per level. */
    static void buildArena(ServerLevel level) {
        // The DuelArena flag in the level's StructureState makes the build happen once per level;
        // marking it dirty saves the flag.
        StructureState st = StructureState.get(level);
        if (st.extra.getBoolean("DuelArena")) return;
        st.extra.putBoolean("DuelArena", true);
        st.setDirty();
        Build b = new Build(level, ARENA);
        // Each later floor box overwrites the middle of the one before, leaving a deepslate rim, a
        // durasteel floor and a blackstone centre, all offsets from ARENA.
        b.box(-13, 0, -13, 13, 0, 13, Blocks.POLISHED_DEEPSLATE);
        b.box(-12, 0, -12, 12, 0, 12, ModBlocks.DURASTEEL_BLOCK.get());
        b.box(-3, 0, -3, 3, 0, 3, Blocks.POLISHED_BLACKSTONE_BRICKS);
        for (int y = 1; y <= 7; y++) {
            b.box(-13, y, -13, 13, y, -13, Blocks.TINTED_GLASS);
            b.box(-13, y, 13, 13, y, 13, Blocks.TINTED_GLASS);
            b.box(-13, y, -13, -13, y, 13, Blocks.TINTED_GLASS);
            b.box(13, y, -13, 13, y, 13, Blocks.TINTED_GLASS);
        }
        b.box(-13, 8, -13, 13, 8, 13, Blocks.BLACK_STAINED_GLASS);
        // x runs -12, -6, 0, 6, 12 while z is only -12 or 12. Placing at both (x, z) and (z, x)
        // puts lanterns along all four sides just inside the walls.
        for (int x = -12; x <= 12; x += 6)
            for (int z = -12; z <= 12; z += 24) {
                b.set(x, 1, z, Blocks.SEA_LANTERN);
                b.set(z, 1, x, Blocks.SEA_LANTERN);
            }
        b.box(-12, 7, -12, 12, 7, 12, Blocks.AIR); // clear the top layer inside the walls
        // Offsets -9, -3, 3, 9 on both axes set a 4 by 4 grid of roof lights.
        for (int x = -9; x <= 9; x += 6)
            for (int z = -9; z <= 9; z += 6) b.set(x, 8, z, Blocks.SHROOMLIGHT);
    }

    private static void startSurvival(ServerPlayer p, Run r) {
        ServerLevel ds = p.server.getLevel(ModDimensions.DEATH_STAR);
        if (ds == null) return;
        DeathStar.arrive(ds);
        PlanetTeleporter.travelTo(p, ModDimensions.DEATH_STAR,
                Vec3.atBottomCenterOf(DeathStar.HANGAR));
        // The first wave arrives 100 ticks (5 seconds) after the start.
        r.nextWave = p.level().getGameTime() + 100L;
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                Component.literal("§cDEATH STAR SURVIVAL")));
        p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                Component.literal("§7Hold out as long as you can")));
    }

    /**
     * 10 points per kill, 50 per wave after the first, and 1 per 200 ticks survived. For example,
     * 12 kills, wave 3 and 3000 ticks give 120 + 100 + 15 = 235. Wave 0 adds nothing.
     */
    public static int score(Run r, long now) {
        return r.kills * 10 + Math.max(0, r.wave - 1) * 50 + (int) ((now - r.start) / 200L);
    }

    private static void wave(ServerPlayer p, Run r) {
        ServerLevel level = p.serverLevel();
        r.wave++;
        // Wave 1 spawns 5 mobs and wave 5 spawns 13.
        int n = 3 + r.wave * 2;
        for (int i = 0; i < n; i++) {
            EntityType<? extends net.minecraft.world.entity.Mob> type;
            // The first matching rule wins. On wave 6, i = 0 gives a death trooper, 1 a purge
            // trooper, 2 an incinerator, and 5 a death trooper again.
            if (r.wave >= 6 && i % 5 == 0) type = ModEntities.DEATH_TROOPER.get();
            else if (r.wave >= 4 && i % 4 == 1) type = ModEntities.PURGE_TROOPER.get();
            else if (r.wave >= 3 && i % 6 == 2) type = ModEntities.INCINERATOR_TROOPER.get();
            else type = ModEntities.STORMTROOPER.get();
            // The spawn distance is 14 to 21 blocks from the player.
            BlockPos at = free(level, p, 14 + level.random.nextInt(8));
            net.minecraft.world.entity.Mob m = type.create(level);
            if (m == null) continue;
            m.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
            m.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
            // The tag ties the mob to the player; onDeath uses it to find the run, and end() uses
            // it to clear leftovers.
            m.getPersistentData().putUUID("sw_survival", p.getUUID());
            m.setTarget(p);
            level.addFreshEntity(m);
            // left counts only mobs that were actually created.
            r.left++;
        }
        // Every fifth wave adds Vader 16 blocks out, counted in left like the troopers.
        if (r.wave % 5 == 0) {
            net.minecraft.world.entity.Mob v = ModEntities.DARTH_VADER.get().create(level);
            if (v != null) {
                BlockPos at = free(level, p, 16);
                v.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
                v.getPersistentData().putUUID("sw_survival", p.getUUID());
                v.getPersistentData().putBoolean("sw_duel", true);
                v.setTarget(p);
                level.addFreshEntity(v);
                r.left++;
            }
        }
        p.displayClientMessage(Component.literal("§c⚔ Wave " + r.wave
                + (r.wave % 5 == 0 ? " §4— Lord Vader is here." : "")), false);
        level.playSound(null, p.blockPosition(), net.minecraft.sounds.SoundEvents.RAID_HORN.value(),
                net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 1f);
        r.nextWave = Long.MAX_VALUE; // next wave begins when this one is clear
    }

    /**
     * Tries up to 12 random angles at the given horizontal distance. For each angle it scans 0 to
     * 5 blocks above and below the player's height for two air blocks over a solid one. If nothing
     * fits, it falls back to 3 blocks diagonally from the player.
     */
    private static BlockPos free(ServerLevel level, ServerPlayer p, int dist) {
        for (int t = 0; t < 12; t++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            BlockPos at = BlockPos.containing(p.getX() + Math.cos(a) * dist, p.getY(),
                    p.getZ() + Math.sin(a) * dist);
            for (int dy = 0; dy < 6; dy++) for (int s : new int[]{1, -1}) {
                BlockPos q = at.above(dy * s);
                if (level.getBlockState(q).isAir() && level.getBlockState(q.above()).isAir()
                        && level.getBlockState(q.below()).isSolid()) return q;
            }
        }
        return p.blockPosition().offset(3, 0, 3);
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post e) {
        // Checks run every 10 ticks, and sync runs on every second check.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 10 != 0) return;
        Run r = RUNS.get(p.getUUID());
        if (r == null) return;
        ServerLevel level = p.serverLevel();
        if (r.survival) {
            // The 100-tick grace lets the teleport land before being outside the mode's dimension
            // counts as a loss.
            if (!level.dimension().equals(ModDimensions.DEATH_STAR)
                    && level.getGameTime() - r.start > 100L) {
                end(p, r, false);
                return;
            }
            // A wave counts as cleared only once left reaches zero while nextWave is parked at
            // Long.MAX_VALUE. This waits until the first wave has spawned, then schedules the next
            // one 100 ticks later and heals 4 health.
            if (r.left <= 0 && r.nextWave == Long.MAX_VALUE) {
                r.nextWave = level.getGameTime() + 100L;
                p.displayClientMessage(Component.literal("§aWave cleared. Next wave in 5s..."), true);
                p.heal(4);
            }
            if (level.getGameTime() >= r.nextWave) wave(p, r);
        } else {
            if (!level.dimension().equals(ModDimensions.CORUSCANT)
                    && level.getGameTime() - r.start > 100L) {
                end(p, r, false);
                return;
            }
            // getEntity searches only the player's current level. The foe is re-targeted on each
            // check.
            if (r.foe != null && level.getEntity(r.foe) instanceof net.minecraft.world.entity.Mob foe) {
                if (foe.getTarget() != p) foe.setTarget(p);
            } else if (r.foe != null && level.getGameTime() - r.start > 100L) {
                end(p, r, true); // the opponent is no longer in the level
                return;
            }
        }
        if (p.tickCount % 20 == 0) sync(p, r);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingIncomingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Only hits that still reach current health after armour and absorption are caught; lower
        // damage passes through normally. LOWEST priority lets other handlers change the amount first.
        float dmg = e.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR) ? e.getAmount()
                : net.minecraft.world.damagesource.CombatRules.getDamageAfterAbsorb(p, e.getAmount(), e.getSource(),
                        p.getArmorValue(), (float) p.getAttributeValue(
                                net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS));
        // With health 6 and absorption 4, a hit of 10 after armour is caught, while 9.9 passes
        // through. Players not in a run are ignored.
        if (!RUNS.containsKey(p.getUUID()) || dmg < p.getHealth() + p.getAbsorptionAmount()) return;
        e.setCanceled(true);
        // Health is refilled before end() teleports the player home.
        p.setHealth(p.getMaxHealth());
        end(p, RUNS.get(p.getUUID()), false); // a lethal hit is cancelled and ends the run as a loss
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        CompoundTag t = e.getEntity().getPersistentData();
        // Fires for every living entity, so only mobs carrying a survival tag of a player with a
        // live survival run are counted.
        if (!t.hasUUID("sw_survival")) return;
        Run r = RUNS.get(t.getUUID("sw_survival"));
        if (r == null || !r.survival) return;
        r.left--;
        r.kills++;
    }

    private static void end(ServerPlayer p, Run r, boolean won) {
        // Removing the run first means inArena and the other handlers stop treating the player as
        // in a run during cleanup and travel.
        RUNS.remove(p.getUUID());
        ServerLevel level = p.serverLevel();
        ForceData d = ForceData.get(p);
        // Only mobs inside a box 64 blocks around the player's block are removed: those tagged
        // with this player's UUID, or the duel foe.
        for (net.minecraft.world.entity.Mob m : level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                new AABB(p.blockPosition()).inflate(64),
                mob -> mob.getPersistentData().hasUUID("sw_survival")
                        && mob.getPersistentData().getUUID("sw_survival").equals(p.getUUID())
                        || (r.foe != null && mob.getUUID().equals(r.foe)))) {
            m.discard();
        }
        if (r.survival) {
            int score = score(r, level.getGameTime());
            p.sendSystemMessage(Component.literal("§c☠ Survival over. §fWave " + r.wave
                    + " • " + r.kills + " kills • §eScore " + score));
            // The best score is replaced only when beaten, using the same reset-then-record pair
            // as duel_ladder.
            if (score > d.getStoryProgress("ds_best")) {
                d.resetProgress("ds_best");
                d.recordStoryProgress("ds_best", score);
                p.server.getPlayerList().broadcastSystemMessage(Component.literal("§6✦ "
                        + p.getName().getString() + " set a new Death Star survival record: "
                        + score + "!"), false);
            }
            // A score of 235 pays 117 credits and 58 XP.
            com.pelvinor.economy.Credits.give(p, score / 2, "survival score");
            d.addXp(score / 4);
        } else if (won) {
            p.sendSystemMessage(Component.literal("§6✦ You defeated "
                    + OPPONENTS[r.duel] + "! §7The crowd roars."));
            // The ladder advances only when the frontier opponent is beaten. Winning against index
            // 2 with progress 2 sets progress to 3, and replays of earlier opponents change
            // nothing.
            if (r.duel >= d.getStoryProgress("duel_ladder") && r.duel < OPPONENTS.length) {
                d.resetProgress("duel_ladder");
                d.recordStoryProgress("duel_ladder", r.duel + 1);
            }
            d.recordStoryProgress("duels_won", 1);
            // Beating Vader (index 5) gives 350 XP and, with a saber form set, 70 form XP.
            d.addXp(100 + r.duel * 50);
            if (d.getSaberForm() != null) com.pelvinor.combat.Combat.formXp(p, 20 + r.duel * 10);
            com.pelvinor.economy.Credits.give(p, PURSE[r.duel], "duel purse");
        } else {
            p.sendSystemMessage(Component.literal("§7" + OPPONENTS[r.duel]
                    + " bests you. §8You're helped out of the arena - try again when you're ready."));
        }
        // Clearing the activity lets action accept a new run.
        d.setActivity(null);
        d.save(p);
        com.pelvinor.economy.Credits.sync(p);
        // The sting flag is true for a duel win and for every survival ending.
        StarWarsNetwork.MusicStingPayload.send(p, won || r.survival);
        p.removeAllEffects();
        p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.REGENERATION, 100, 1));
        // The return trip happens only if the home level still exists.
        ServerLevel home = p.server.getLevel(r.homeDim);
        if (home != null) {
            PlanetTeleporter.travelTo(p, r.homeDim, r.home);
        }
    }

    /**
     * The activity tag holds title, objective, dimension id and a position: the arena centre for
     * duels, the player's own block for survival. Storing it keeps action from starting another
     * run.
     */
    private static void sync(ServerPlayer p, Run r) {
        CompoundTag t = new CompoundTag();
        long now = p.level().getGameTime();
        t.putString("Title", r.survival ? "Death Star Survival" : "Duel: " + OPPONENTS[r.duel]);
        t.putString("Obj", r.survival
                ? "Wave " + r.wave + " • Kills " + r.kills + " • Score " + score(r, now)
                : "Defeat your opponent");
        BlockPos at = r.survival ? p.blockPosition() : ARENA;
        t.putInt("X", at.getX());
        t.putInt("Z", at.getZ());
        t.putString("Dim", p.level().dimension().location().toString());
        ForceData.get(p).setActivity(t);
        com.pelvinor.economy.Credits.sync(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // The run is removed before the teleport. Survival mobs are left where they are.
        Run r = RUNS.remove(e.getEntity().getUUID());
        if (r != null && e.getEntity() instanceof ServerPlayer p) {
            ForceData.get(p).setActivity(null);
            ForceData.get(p).save(p);
            // The foe is looked up only in Coruscant.
            ServerLevel cor = p.server.getLevel(ModDimensions.CORUSCANT);
            net.minecraft.world.entity.Entity foe = cor == null || r.foe == null ? null : cor.getEntity(r.foe);
            if (foe != null) foe.discard();
            // On logout the player is moved home directly, without rewards; only the duel foe is removed.
            p.teleportTo(p.server.getLevel(r.homeDim), r.home.x, r.home.y, r.home.z,
                    p.getYRot(), p.getXRot());
        }
    }
}
