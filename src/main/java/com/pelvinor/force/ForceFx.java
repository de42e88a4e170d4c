/*
 * Draws Force-power effects on the server as particles, so nearby players see them. It draws a
 * push shockwave of rings along a look direction, a small impact puff, and a jittered, branching
 * lightning arc between two points. The lightning may also spawn a ForceLightningArc entity. hands
 * estimates where a caster's hands are, so effects can be anchored there. The class keeps no
 * mutable state; the dust colours are shared constants.
 */
package com.pelvinor.force;

import com.pelvinor.entity.ForceLightningArc;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Shared Force visuals so every power reads with the same weight and flair. */
public final class ForceFx {
    private ForceFx() {}

    private static final DustParticleOptions BOLT_CORE =
            new DustParticleOptions(new Vector3f(0.85f, 0.9f, 1f), 0.7f);
    private static final DustParticleOptions BOLT_GLOW =
            new DustParticleOptions(new Vector3f(0.45f, 0.55f, 1f), 1.3f);
    private static final DustParticleOptions RIPPLE =
            new DustParticleOptions(new Vector3f(0.82f, 0.88f, 0.95f), 0.9f);

    /** A visible ripple of force travelling outward — the shockwave you can see coming. */
    public static void push(ServerLevel level, Vec3 origin, Vec3 look) {
        Vec3 dir = look.normalize();
        // A helper axis not parallel to dir: when looking nearly straight up or down, the x axis
        // is used so the cross product is not near zero.
        Vec3 up = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // u and v form a unit basis perpendicular to dir, so each ring lies across the direction
        // of travel.
        Vec3 u = dir.cross(up).normalize();
        Vec3 v = u.cross(dir).normalize();
        // Ring k sits 0.9k ahead with radius 0.25 + 0.32k and 10 + 4k points: ring 1 is at 0.9
        // with radius 0.57 and 14 points, ring 6 is at 5.4 with radius 2.17 and 34 points.
        for (int ring = 1; ring <= 6; ring++) {
            double dist = ring * 0.9;
            double r = 0.25 + ring * 0.32;
            int n = 10 + ring * 4;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n;
                Vec3 p = origin.add(dir.scale(dist))
                        .add(u.scale(Math.cos(a) * r)).add(v.scale(Math.sin(a) * r));
                level.sendParticles(RIPPLE, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                // With a count of 0, the three offsets act as a direction and 0.35 as the speed,
                // so every third point sends a cloud drifting forward.
                if (i % 3 == 0)
                    level.sendParticles(ParticleTypes.CLOUD, p.x, p.y, p.z, 0,
                            dir.x, dir.y * 0.3, dir.z, 0.35);
            }
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                origin.x + dir.x * 1.4, origin.y + dir.y * 1.4, origin.z + dir.z * 1.4,
                1, 0, 0, 0, 0);
    }

    public static void impact(ServerLevel level, Vec3 at) {
        level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 8, 0.25, 0.3, 0.25, 0.05);
    }

    /** A jagged, branching lightning arc between two points, sometimes with a 3D arc entity too. */
    public static void lightning(ServerLevel level, Vec3 from, Vec3 to) {
        RandomSource r = level.random;
        // Half the time also spawn a bolt entity; the particles below are always drawn.
        if (r.nextInt(2) == 0)
            ForceLightningArc.spawn(level, from, to);
        Vec3 seg = to.subtract(from);
        double len = seg.length();
        // About 2.2 steps per block with a minimum of 4; for example, a 5-block arc gets 11 steps.
        int steps = Math.max(4, (int) (len * 2.2));
        Vec3 prev = from;
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            // Jitter follows a sine curve, peaking at 0.35 mid-arc, and is zero on the final step
            // so the arc ends exactly on the target.
            double jitter = i == steps ? 0 : 0.35 * Math.sin(t * Math.PI);
            Vec3 next = from.add(seg.scale(t)).add(
                    (r.nextDouble() - 0.5) * jitter * 2,
                    (r.nextDouble() - 0.5) * jitter * 2,
                    (r.nextDouble() - 0.5) * jitter * 2);
            // sparse dust segments — a real arc, not a solid beam
            if (r.nextInt(2) == 0) line(level, prev, next, BOLT_CORE, 2);
            // About one step in five branches, but never on the last two steps.
            if (r.nextInt(5) == 0 && i < steps - 1) {
                Vec3 b = next.add((r.nextDouble() - 0.5) * 1.4, (r.nextDouble() - 0.5) * 1.4,
                        (r.nextDouble() - 0.5) * 1.4);
                line(level, next, b, BOLT_GLOW, 3);
            }
            prev = next;
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z,
                10, 0.25, 0.4, 0.25, 0.25);
    }

    private static void line(ServerLevel level, Vec3 a, Vec3 b, DustParticleOptions dust, int n) {
        // Places n + 1 evenly spaced points, including both ends.
        for (int k = 0; k <= n; k++) {
            Vec3 p = a.lerp(b, k / (double) n);
            level.sendParticles(dust, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    /** Roughly where a caster's hands are, for anchoring effects. */
    public static Vec3 hands(LivingEntity e) {
        // Direction comes from head yaw alone with pitch 0, so the point is 0.55 ahead
        // horizontally at 62% of the body height.
        Vec3 look = Vec3.directionFromRotation(0, e.getYHeadRot());
        return e.position().add(0, e.getBbHeight() * 0.62, 0).add(look.scale(0.55));
    }
}
