/*
 * Supplies the tauntaun's stats and overrides the MountEntity hooks for ridden speed, jump power
 * and voice; the riding itself is handled by MountEntity.
 */
package com.pelvinor.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The tauntaun, a saddled snow mount on the shared {@link MountEntity}; its rider is kept warm
 * (SurvivalHandler).
 */
public class TauntaunEntity extends MountEntity {
    public TauntaunEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the plain mob attributes rather than the monster set. A step height of 1.1 lets it walk
     * up a full block without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    /**
     * Multiplier handed to MountEntity for ridden movement; 1.5 makes the mount faster under a
     * rider.
     */
    @Override
    protected float riddenSpeedFactor() { return 1.5f; }

    @Override
    protected double jumpPower() { return 0.6; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.COW_AMBIENT; }

    /**
     * Raises the borrowed cow sound to a higher pitch.
     */
    @Override
    public float getVoicePitch() { return 1.4f; }
}
