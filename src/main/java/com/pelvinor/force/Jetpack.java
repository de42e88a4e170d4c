/*
 * Lets an airborne Smuggler spend 6 energy on a thruster burst that resets the fall and turns
 * momentum into a forward glide. READY stores, per player UUID, the game tick at which the next
 * burst is allowed, which gives a 10-tick gap between bursts.
 */
package com.pelvinor.force;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Smuggler utility - a short burst of thruster flame that turns a fall into a glide.
 */
public final class Jetpack {
    private Jetpack() {}
    private static final Map<UUID, Long> READY = new WeakHashMap<>();

    public static void burst(ServerPlayer p) {
        ForceData d = ForceData.get(p);
        long now = p.level().getGameTime();
        // Proceeds only for a Smuggler who is off the ground, not riding, and past the stored
        // tick. A player with no entry reads as 0, so the first burst is never blocked by the
        // cooldown.
        if (d.getPlayerClass() != PlayerClass.SMUGGLER || p.onGround() || p.isPassenger()
                || READY.getOrDefault(p.getUUID(), 0L) > now) return;
        if (d.getEnergy() < 6) return;

        READY.put(p.getUUID(), now + 10); // 0.5s
        d.consumeEnergy(6f);

        Vec3 v = p.getDeltaMovement();
        Vec3 fwd = Vec3.directionFromRotation(0, p.getYRot());
        // kill the fall, lift off and carry forward - a controlled glide, not a launch
        p.setDeltaMovement(v.x * 0.6 + fwd.x * 0.45, 0.75, v.z * 0.6 + fwd.z * 0.45);
        // hurtMarked makes the server send the new velocity to the client.
        p.hurtMarked = true;
        p.fallDistance = 0;
        p.serverLevel().sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 0.8, p.getZ(),
                14, 0.15, 0.2, 0.15, 0.02);
        p.serverLevel().sendParticles(ParticleTypes.LARGE_SMOKE, p.getX(), p.getY() + 0.6, p.getZ(),
                6, 0.15, 0.1, 0.15, 0.02);
        p.level().playSound(null, p.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7f, 1.3f);
    }
}
