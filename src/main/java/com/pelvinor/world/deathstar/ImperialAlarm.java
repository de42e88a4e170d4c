package com.pelvinor.world.deathstar;

import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.ImperialTrooperEntity;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.registry.ModDimensions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stealth on the Death Star. Sight is range x line-of-sight x an arc in front of each trooper
 * x light, and a noticed-meter fills only while troopers hold eyes on you (crouching slows it)
 * and drains while unseen. Once it is full you are revealed and the nearby garrison hunts you.
 * Creative and spectator players, and players disguised in trooper armor, are ignored.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ImperialAlarm {
    private ImperialAlarm() {
    }

    /**
     * Values are the game time at which the reveal ends. Times at or past it count as hidden
     * again.
     */
    private static final Map<UUID, Long> REVEALED = new HashMap<>();
    private static final Map<UUID, Long> LAST_ALARM = new HashMap<>();
    /**
     * Game time when smuggling-compartment cover runs out. While cover lasts, detection is skipped
     * entirely.
     */
    private static final Map<UUID, Long> COVER = new HashMap<>();
    /** Suspicion 0-100 while being watched; decays when unseen. 100 = revealed. */
    private static final Map<UUID, Float> DETECTION = new HashMap<>();
    private static final net.minecraft.core.particles.DustParticleOptions RED =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1f, 0.1f, 0.05f), 1.6f);

    private static final double SIGHT = 18.0;
    private static final double SIGHT_SNEAKING = 8.0;
    /**
     * cos 60° = 0.5. A look-to-target dot product below this is more than 60° off the trooper's
     * facing.
     */
    private static final double FOV_COS = Math.cos(Math.toRadians(60)); // 120 deg cone in front
    public static final int COVER_TICKS = 400; // ~20s of cover

    public static boolean isRevealed(LivingEntity p) {
        Long t = REVEALED.get(p.getUUID());
        return t != null && p.level().getGameTime() < t;
    }

    /** Stealth check: true while this player is on the station and not blown. */
    public static boolean unnoticed(LivingEntity p) {
        return p instanceof Player && p.level().dimension().equals(ModDimensions.DEATH_STAR) && !isRevealed(p);
    }

    private static boolean imperial(LivingEntity e) {
        return e instanceof StormtrooperEntity || e instanceof ImperialTrooperEntity
                || e instanceof ImperialCrewEntity;
    }

    /** Grants a short window of cover: hidden in your ship's smuggling compartment. */
    public static void cover(ServerPlayer p) {
        COVER.put(p.getUUID(), p.level().getGameTime() + COVER_TICKS);
        DETECTION.remove(p.getUUID());
        p.sendSystemMessage(Component.literal(
                "§8[Death Star] §7You're hidden in your ship's smuggling compartment. §fSneak§7 (Shift) and stay out of the troopers' sight to move unseen; take them from behind for a silent takedown. Get spotted and the whole garrison comes for you."));
    }

    /** True if this imperial can currently see the player, by range x LOS x cone x light. */
    private static boolean sees(net.minecraft.world.entity.Mob m, ServerPlayer p) {
        if (!m.isAlive() || m.isNoAi()) {
            return false;
        }
        // The factors multiply. A crouched, invisible player in darkness is seen only within 8 *
        // 0.6 * 0.25 = 1.2 blocks.
        double range = p.isCrouching() ? SIGHT_SNEAKING : SIGHT;
        // Darkness hides you: block light under 6 cuts the sight range.
        int light = p.level().getBrightness(net.minecraft.world.level.LightLayer.BLOCK, p.blockPosition());
        if (light < 6) {
            range *= 0.6;
        }
        if (p.hasEffect(MobEffects.INVISIBILITY)) {
            range *= 0.25;
        }
        double d = m.distanceTo(p);
        if (d > range) {
            return false;
        }
        Vec3 look = m.getViewVector(1.0F);
        Vec3 to = p.getEyePosition().subtract(m.getEyePosition()).normalize();
        // Within 2.5 blocks the cone check is skipped, but line of sight is still required.
        if (d > 2.5 && look.dot(to) < FOV_COS) { // close range is sensed regardless of facing
            return false;
        }
        return m.hasLineOfSight(p);
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent e) {
        if (!imperial(e.getEntity()) || !(e.getSource().getEntity() instanceof ServerPlayer p)
                || !(e.getEntity() instanceof net.minecraft.world.entity.Mob m)) {
            return;
        }
        // Real stealth kill: sneaking, unnoticed, behind them, unaware = silent takedown.
        if (p.level().dimension().equals(ModDimensions.DEATH_STAR) && !isRevealed(p)
                && p.isCrouching() && m.getTarget() == null && !sees(m, p)
                && e.getSource().getDirectEntity() == p && m.distanceTo(p) < 3.5) {
            // The damage is set above health plus absorption with a 100 margin, so the takedown
            // always kills.
            e.setAmount(m.getHealth() + m.getAbsorptionAmount() + 100);
            p.displayClientMessage(Component.literal("§8Silent takedown."), true);
            return;
        }
        // Any other player hit on an imperial reveals the attacker for 1200 ticks (60s).
        REVEALED.put(p.getUUID(), p.level().getGameTime() + 1200L);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        if (e.getServer().getTickCount() % 10 != 0) {
            return; // 2x/sec detection scans
        }
        ServerLevel ds = e.getServer().getLevel(ModDimensions.DEATH_STAR);
        if (ds == null || ds.players().isEmpty()) {
            return;
        }
        long now = ds.getGameTime();
        for (ServerPlayer p : ds.players()) {
            // Exempt players have their meter cleared, so they start from zero when the exemption
            // ends.
            if (p.isCreative() || p.isSpectator() || StormtrooperEntity.disguisedByArmor(p)) {
                DETECTION.remove(p.getUUID());
                continue; // exempt, or troopers think you're one of theirs
            }
            java.util.UUID id = p.getUUID();
            if (!isRevealed(p)) {
                if (now < COVER.getOrDefault(id, 0L)) {
                    if (now % 40 == 0) {
                        p.displayClientMessage(Component.literal("§8Hidden §7- "
                                + (COVER.get(id) - now) / 20 + "s of cover left"), true);
                    }
                    continue; // smuggling compartment: nobody saw you dock
                }
                // Detection: accumulate from whoever sees you (crouched = quieter and slower).
                float gain = 0f;
                for (net.minecraft.world.entity.Mob m : ds.getEntitiesOfClass(
                        net.minecraft.world.entity.Mob.class, p.getBoundingBox().inflate(SIGHT),
                        mob -> imperial(mob) && sees(mob, p))) {
                    double d = m.distanceTo(p);
                    // Closer watchers fill the meter faster, and every watcher adds to it. For
                    // example, standing 9 blocks away gives 16 * (1.6 - 0.5) = 17.6. Crouched at
                    // contact gives 7 * 1.6 = 11.2. At 18 blocks or more the factor floors at 0.6.
                    gain += (p.isCrouching() ? 7f : 16f) * (float) (1.6 - Math.min(1.0, d / SIGHT));
                }
                // Clamped to 0..100. With no watcher it drains by 8 per scan, about 16 per second.
                float det = Math.max(0f, Math.min(100f,
                        DETECTION.getOrDefault(id, 0f) + (gain > 0 ? gain : -8f))); // unseen = decay
                DETECTION.put(id, det);
                if (det < 100f) {
                    if (det > 0f) {
                        p.displayClientMessage(Component.literal(meter(det, gain > 0)), true);
                    }
                    continue;
                }
                // The meter is cleared on reveal. From then on the alarm runs on every scan until
                // the reveal expires.
                DETECTION.remove(id);
                REVEALED.put(id, now + 1200L); // revealed: 60s of being hunted
            }
            alarm(ds, p, now);
        }
    }

    /** The noticed-meter text. */
    private static String meter(float det, boolean watched) {
        // The meter is clamped to 0..100, so n stays within 0..10 and both repeat counts are
        // valid.
        int n = Math.round(det / 10f);
        String c = det < 40f ? "§e" : det < 75f ? "§6" : "§c";
        return (watched ? c + "👁 " : "§7") + (det < 40f ? "Unnoticed " : det < 75f ? "Suspicious " : "Almost spotted ")
                + c + "▮".repeat(n) + "§8" + "▮".repeat(10 - n);
    }

    /** Rouses nearby troopers against a revealed player and sounds the alarm, rate-limited. */
    private static void alarm(ServerLevel ds, ServerPlayer p, long now) {
        // A 20-block box with line of sight is needed only to raise the alarm. Rousing below
        // reaches troopers up to 48 blocks away.
        boolean seen = !ds.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                p.getBoundingBox().inflate(20),
                mob -> imperial(mob) && mob.isAlive() && mob.hasLineOfSight(p)).isEmpty();
        if (!seen) {
            return; // alarm bells need a witness; the intruder has broken LOS
        }
        int roused = 0;
        for (net.minecraft.world.entity.Mob m : ds.getEntitiesOfClass(
                net.minecraft.world.entity.Mob.class, p.getBoundingBox().inflate(48),
                mob -> (mob instanceof StormtrooperEntity || mob instanceof ImperialTrooperEntity) && mob.isAlive())) {
            // Mobs already holding any target keep it.
            if (m.getTarget() == null) {
                m.setTarget(p);
                roused++;
            }
            // 144 is 12 blocks squared. Farther troopers are also pathed toward the player.
            if (m.distanceToSqr(p) > 144) {
                m.getNavigation().moveTo(p, 1.25);
            }
        }
        // The -9999 default makes the first alarm for a player always pass both gaps.
        long last = LAST_ALARM.getOrDefault(p.getUUID(), -9999L);
        // With no new troopers roused, the horn repeats at most every 400 ticks. When new troopers
        // are roused, the minimum gap is 200 ticks.
        if (roused == 0 && now - last < 400L) {
            return; // troopers drawn; re-blare only as a reminder
        }
        if (now - last < 200L) {
            return; // never spam the warning
        }
        LAST_ALARM.put(p.getUUID(), now);
        ds.playSound(null, p.blockPosition(),
                net.minecraft.sounds.SoundEvents.RAID_HORN.value(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.7f);
        ds.playSound(null, p.blockPosition(),
                net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BIT.value(),
                net.minecraft.sounds.SoundSource.HOSTILE, 1.4f, 0.5f);
        for (int i = 0; i < 16; i++) {
            ds.sendParticles(RED, p.getX() + ds.random.nextGaussian() * 8,
                    p.getY() + 3.5, p.getZ() + ds.random.nextGaussian() * 8, 2, 0.2, 0.1, 0.2, 0.0);
        }
        for (ServerPlayer ply : ds.getPlayers(x -> x.distanceToSqr(p) < 48.0 * 48.0)) {
            ply.displayClientMessage(Component.literal("§c§l⚠ INTRUDER ALERT §7- all troops to "
                    + (roused > 0 ? roused + " contacts" : "the sector")), true);
        }
    }
}
