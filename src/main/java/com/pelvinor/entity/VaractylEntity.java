/*
 * A MountEntity that sets its own stats and adds wall climbing while ridden. While it carries a
 * rider and is blocked sideways, onClimbable reports true, and tickRidden sets a fixed upward
 * speed when the rider pushes forward, so it walks up walls. A step height of 1.6 and a safe fall
 * distance of 12 let it cross rough ground.
 */
package com.pelvinor.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Varactyl mount, built on the shared {@link MountEntity}; climbs walls
 * while ridden.
 */
public class VaractylEntity extends MountEntity {
    public VaractylEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.STEP_HEIGHT, 1.6)
                .add(Attributes.SAFE_FALL_DISTANCE, 12.0);
    }

    @Override
    protected float riddenSpeedFactor() {
        // Ridden ground speed multiplier.
        return 1.5f;
    }

    @Override
    protected double jumpPower() {
        // Passed to the shared mount logic as the jump strength.
        return 0.8;
    }

    @Override
    public boolean onClimbable() {
        // && binds before ||, so the ridden wall case is added on top of the normal ladder and
        // vine check.
        return isVehicle() && horizontalCollision || super.onClimbable();
    }

    @Override
    protected void tickRidden(Player p, Vec3 input) {
        super.tickRidden(p, input);
        // Wall climb: pushing forward into a wall moves the mount upward.
        if (horizontalCollision && p.zza > 0) {
            // This runs after super.tickRidden, so it overrides the vertical speed for that tick
            // and keeps the horizontal speed. Holding forward against a wall gives a steady climb
            // of 0.32 per tick.
            setDeltaMovement(getDeltaMovement().x, 0.32, getDeltaMovement().z);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PARROT_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return 0.5f;
    }
}
