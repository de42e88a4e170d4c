/*
 * Runs the held-input Force powers, Force Choke and Force Lightning, on the server. input() opens
 * a channel on key press, charges an upfront cost and records it in ACTIVE, keyed by player. Each
 * server tick, tick() drains energy and hands every open channel to choke() or lightning(). stop()
 * is the one path that closes a channel: it removes the entry, releases choked targets and sets
 * the cooldown. Entities that break a choke carry an immunity time in their persistent data, and
 * grab() reads that time back.
 */
package com.pelvinor.combat;

import com.pelvinor.entity.ForceLightningArc;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.ForceFx;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Sustained Force powers (Force Choke, Force Lightning) that drain energy every tick
 * while the input is held.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ForceChannel {
    private ForceChannel() {}

    /**
     * A choke channel ends once its age reaches this many game ticks, which is four seconds at 20
     * ticks per second.
     */
    private static final int MAX_CHOKE = 80;
    /**
     * How many ticks an escaped target cannot be grabbed again. choke() stores now plus this value
     * under IMMUNE.
     */
    private static final int ESCAPE_IMMUNITY = 200;
    /**
     * Persistent-data key holding the game time until which an entity is immune to grabbing. An
     * entity without the key reads as 0, so it can be grabbed.
     */
    private static final String IMMUNE = "swm_choke_immune";

    /**
     * One target of a channel. For choke, dist is how far ahead of the eye the target is held,
     * side is its offset along the caster's right vector, and escapeAt is the game time it breaks
     * free. Lightning targets use 0, 0 and never read escapeAt.
     */
    private static final class Held {
        final LivingEntity e;
        final double dist, side;
        long escapeAt;
        Held(LivingEntity e, double dist, double side) { this.e = e; this.dist = dist; this.side = side; }
    }

    /**
     * Per-player channel state. start is the game time the channel opened and is used to derive
     * the age in tick(). held is filled by grab() for choke and rebuilt every ten ticks for
     * lightning.
     */
    private static final class Chan {
        ForcePowers power;
        long start;
        final List<Held> held = new ArrayList<>();
    }

    /**
     * Open channels. Only stop() removes an entry, so every path that ends a channel must go
     * through it.
     */
    private static final Map<ServerPlayer, Chan> ACTIVE = new HashMap<>();

    public static boolean channels(ForcePowers p) {
        return p == ForcePowers.CHOKE || p == ForcePowers.LIGHTNING;
    }

    /**
     * Release always goes to stop(), which does nothing if no channel is open. A press casts
     * non-channelled powers once and is ignored while a channel is already open.
     */
    public static void input(ServerPlayer p, boolean on) {
        ForceData d = ForceData.get(p);
        ForcePowers power = d.getSelectedPower();
        if (!on) { stop(p); return; }
        if (!channels(power)) { Combat.cast(p, power); return; }
        if (ACTIVE.containsKey(p)) return;
        if (!power.canUse(d)) {
            // Shows the mastery message when the level is below the requirement; otherwise the
            // failure must be energy.
            p.displayClientMessage(Component.literal(d.getLevel() < power.requiredLevel
                    ? "§7You have not mastered " + power.displayName + " yet."
                    : "§9Not enough Force energy."), true);
            return;
        }

        Chan c = new Chan();
        c.power = power;
        c.start = p.level().getGameTime();

        if (power == ForcePowers.CHOKE) {
            grab(p, c);
            // An empty grip returns before any energy, alignment or XP change, and before any map
            // entry, so a miss costs nothing.
            if (c.held.isEmpty()) {
                p.displayClientMessage(Component.literal("§7Nothing in your grip."), true);
                return;
            }
            d.shiftAlignment(-2);
        } else {
            d.shiftAlignment(-3);
        }
        // Only 60% of the cost is charged up front; the rest drains per tick in tick().
        d.consumeEnergy(d.powerCost(power) * 0.6f);
        d.addXp(10);

        // Entering ACTIVE is what makes tick() start draining and driving this channel.
        ACTIVE.put(p, c);
        Combat.anim(p, power == ForcePowers.CHOKE ? Anim.FORCE_CHOKE : Anim.FORCE_LIGHTNING);
        p.level().playSound(null, p.blockPosition(),
                power == ForcePowers.CHOKE ? SoundEvents.WARDEN_HEARTBEAT : ModSounds.FORCE_LIGHTNING.get(),
                SoundSource.PLAYERS, 1.3f, 0.8f);
    }

    private static void grab(ServerPlayer p, Chan c) {
        Vec3 eye = p.getEyePosition(), look = p.getLookAngle();
        // Grab the crosshair target and those standing near it
        LivingEntity focus = Combat.crosshairTarget(p, 12, 0.85);
        // With no crosshair target, the search centres 6 blocks ahead of the eye.
        Vec3 point = focus != null ? focus.position() : eye.add(look.scale(6));
        List<LivingEntity> near = p.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(point, point).inflate(3.5),
                e -> e != p && e.isAlive()
                        && !(e instanceof Player o && (o.isCreative() || o.isSpectator()))
                        && p.hasLineOfSight(e)
                        && e.getPersistentData().getLong(IMMUNE) <= p.level().getGameTime());
        // Sorting by distance to the centre puts a focused target first, because its own position
        // is the centre.
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(point)));

        int k = 0;
        for (LivingEntity e : near) {
            if (k >= 5) break;
            // Holding distance is clamped to 3–8 blocks. A target 2 blocks away is held at 3, and
            // one 10 away is held at 8.
            double dist = Math.max(3, Math.min(8, e.distanceTo(p)));
            // Fans targets out sideways. For k = 0..4, side is 0, -1.3, 1.3, -2.6, 2.6, using
            // integer division in (k + 1) / 2.
            Held h = new Held(e, dist, ((k % 2 == 0) ? 1 : -1) * ((k + 1) / 2) * 1.3);
            // Tougher targets hold out longer before escaping
            double esc = 30 + e.getMaxHealth() * 1.2 - 20 * e.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            h.escapeAt = p.level().getGameTime() + (long) Math.max(30, Math.min(80, esc));
            c.held.add(h);
            if (Combat.isGuarding(e)) Combat.setGuard(e, false);
            Combat.of(e).channelBroken = true;   // interrupts the target's own channel
            k++;
        }
    }

    public static void stop(ServerPlayer p) {
        // Removing first makes a second stop() for the same player a no-op. choke() and tick() can
        // both call it in one tick.
        Chan c = ACTIVE.remove(p);
        if (c == null) return;
        Combat.anim(p, Anim.NONE);
        if (c.power == ForcePowers.CHOKE) {
            // Sneak on release to hurl the held targets along the look direction.
            boolean hurl = p.isShiftKeyDown();
            Vec3 look = p.getLookAngle();
            for (Held h : c.held) if (h.e.isAlive()) {
                // Sneaking on release throws the target at 1.8 along the look with a 0.3 upward
                // kick; otherwise it stops dead. hurtMarked sends the new motion to clients.
                h.e.setDeltaMovement(hurl ? look.scale(1.8).add(0, 0.3, 0) : Vec3.ZERO);
                h.e.hurtMarked = true;
                if (h.e instanceof Mob m) m.setNoAi(false);
            }
        }
        ForceData d = ForceData.get(p);
        // Choke is followed by twice the power's cooldown, lightning by half of it.
        d.setCooldown(c.power == ForcePowers.CHOKE ? c.power.cooldownTicks * 2 : c.power.cooldownTicks / 2);
        d.save(p);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        if (ACTIVE.isEmpty()) return;
        // Iterates over a copy because stop() removes entries from ACTIVE during the loop.
        for (var it = new ArrayList<>(ACTIVE.entrySet()).iterator(); it.hasNext();) {
            var en = it.next();
            ServerPlayer p = en.getKey();
            Chan c = en.getValue();
            ForceData d = ForceData.get(p);
            // Choke costs more per held target. Three targets give 1.1 + 1.2 = 2.3 before the
            // alignment multiplier, counted before this tick's escapes are pruned.
            float drain = (c.power == ForcePowers.CHOKE ? 1.1f + 0.4f * c.held.size() : 0.8f)
                    * d.alignMult(c.power);
            // Death, disconnect, stagger or too little energy for this tick's drain ends the
            // channel before any drain is taken.
            if (!p.isAlive() || p.hasDisconnected() || d.getEnergy() < drain || Combat.isStaggered(p)) {
                stop(p);
                continue;
            }
            d.consumeEnergy(drain);
            long age = p.level().getGameTime() - c.start;
            ServerLevel l = p.serverLevel();
            // Refresh the casting animation
            if (age % 30 == 0) Combat.anim(p, c.power == ForcePowers.CHOKE
                    ? Anim.FORCE_CHOKE : Anim.FORCE_LIGHTNING);

            if (c.power == ForcePowers.CHOKE) choke(p, c, l, age, d);
            else lightning(p, c, l, age, d);
        }
    }

    private static void choke(ServerPlayer p, Chan c, ServerLevel l, long age, ForceData d) {
        Vec3 eye = p.getEyePosition(), look = p.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0)).normalize();

        // Release targets whose escape time has come and make them briefly immune
        long now = l.getGameTime();
        // Escape handling runs before removeIf so that escaped targets get their immunity and
        // messages before they leave the list.
        for (Held h : c.held) if (h.e.isAlive() && now >= h.escapeAt) {
            h.e.getPersistentData().putLong(IMMUNE, now + ESCAPE_IMMUNITY);
            if (h.e instanceof Mob m) m.setNoAi(false);
            if (h.e instanceof Player v)
                v.displayClientMessage(Component.literal("§b✦ You break free of the grip!"), true);
            p.displayClientMessage(Component.literal("§7" + h.e.getName().getString() + " breaks free of your grip."), true);
        }
        // Drops dead targets, targets more than 20 blocks away (400 is 20 squared) and escaped
        // targets.
        c.held.removeIf(h -> !h.e.isAlive() || h.e.distanceToSqr(p) > 400 || now >= h.escapeAt);
        if (c.held.isEmpty() || age >= MAX_CHOKE) { stop(p); return; }

        // Lift them and crush them
        double lift = Math.min(1.2, age * 0.04);
        for (Held h : c.held) {
            LivingEntity t = h.e;
            // Full knockback resistance cuts the pull to 30%; none leaves it at 100%.
            double resist = 1 - 0.7 * t.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            // Target point: dist along the look, side along the right vector, lowered by 0.6 of
            // the target's height and raised by lift.
            Vec3 want = eye.add(look.scale(h.dist)).add(right.scale(h.side))
                    .add(0, -t.getBbHeight() * 0.6 + lift, 0);
            // Each tick closes 35% of the gap, times resistance. The extra 0.04 upward offsets
            // gravity.
            Vec3 pull = want.subtract(t.position()).scale(0.35 * resist);
            t.setDeltaMovement(pull.x, pull.y + 0.04, pull.z);
            t.hurtMarked = true;
            // Resetting fall distance every tick keeps falls from building up while the target is
            // suspended.
            t.fallDistance = 0;
            if (t instanceof Mob m) { m.getNavigation().stop(); m.setTarget(null); }
            // Keep them slowed while held.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 4, false, false));
            if (age % 10 == 0) {
                // Clears the hurt cooldown so the periodic hit is not swallowed. Damage at level 5
                // is 1.5 + 1.5 = 3.0 every 10 ticks.
                t.invulnerableTime = 0;
                t.hurt(p.damageSources().indirectMagic(p, p), 1.5f + d.getLevel() * 0.3f);
            }
            if (age % 3 == 0)
                l.sendParticles(ParticleTypes.SMOKE, t.getX(), t.getEyeY() - 0.2, t.getZ(),
                        2, 0.12, 0.05, 0.12, 0.005);
        }
        if (age % 40 == 0)
            l.playSound(null, p.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    private static void lightning(ServerPlayer p, Chan c, ServerLevel l, long age, ForceData d) {
        // Re-acquire up to three targets in a narrow cone.
        if (age % 10 == 0) {
            c.held.clear();
            Vec3 eye = p.getEyePosition(), look = p.getLookAngle();
            // The cone test keeps targets whose mid-height direction has a dot product above 0.75
            // with the look, about a 41° half-angle, within 12 blocks of the caster's box.
            List<LivingEntity> in = l.getEntitiesOfClass(LivingEntity.class,
                    p.getBoundingBox().inflate(12), t -> t != p && t.isAlive() && p.hasLineOfSight(t)
                    && t.position().add(0, t.getBbHeight() / 2, 0).subtract(eye).normalize().dot(look) > 0.75
                    && !(t instanceof Player o && (o.isCreative() || o.isSpectator())));
            // Keeps the nearest three by distance to the caster.
            in.sort(Comparator.comparingDouble(t -> t.distanceToSqr(p)));
            for (int i = 0; i < Math.min(3, in.size()); i++) c.held.add(new Held(in.get(i), 0, 0));
        }
        Vec3 hands = ForceFx.hands(p);
        if (c.held.isEmpty()) {
            // Idle discharge: a wandering arc from the hands when nothing is targeted.
            if (age % 2 == 0) {
                // Idle arc end: 6 blocks ahead of the hands, jittered on each axis by a Gaussian
                // with standard deviation 0.8.
                Vec3 end = hands.add(p.getLookAngle().scale(6))
                        .add(l.random.nextGaussian() * 0.8, l.random.nextGaussian() * 0.8, l.random.nextGaussian() * 0.8);
                ForceLightningArc.spawn(l, hands, end);
            }
        } else {
            for (Held h : c.held) {
                Vec3 hit = h.e.position().add(0, h.e.getBbHeight() * 0.6, 0);
                if (age % 2 == 0) ForceLightningArc.spawn(l, hands, hit);
                // Every 5 ticks, a hit of 2.5 + 0.5 × level (4.5 at level 4) and one second of
                // fire.
                if (age % 5 == 0) {
                    h.e.invulnerableTime = 0;
                    Combat.lightningDamage(p, h.e, 2.5f + d.getLevel() * 0.5f);
                    h.e.setRemainingFireTicks(20);
                }
                if (age % 3 == 0)
                    l.sendParticles(ParticleTypes.ELECTRIC_SPARK, hit.x, hit.y, hit.z, 6, 0.25, 0.35, 0.25, 0.3);
            }
        }
        // Crackle every 25 ticks, with pitch randomised between 0.9 and 1.1.
        if (age % 25 == 0)
            l.playSound(null, p.blockPosition(), ModSounds.FORCE_LIGHTNING.get(), SoundSource.PLAYERS,
                    1.1f, 0.9f + l.random.nextFloat() * 0.2f);
    }
}
