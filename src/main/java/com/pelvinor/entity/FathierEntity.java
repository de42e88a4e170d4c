/*
 * A rideable beast that gives MountEntity its tuning: base attributes from createAttributes, plus
 * overrides for the ridden speed factor, jump power and sounds. The riding behaviour itself lives
 * in MountEntity.
 */
package com.pelvinor.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** The fathier, a tall racing beast on the shared {@link MountEntity}: the fastest mount. */
public class FathierEntity extends MountEntity {
    public FathierEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A step height of 1.1 lets it walk up one-block rises without jumping.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 45.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected float riddenSpeedFactor() { return 1.8f; }

    @Override
    protected double jumpPower() { return 0.7; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.COW_AMBIENT; }

    /**
     * Pitch 0.7 deepens the borrowed cow sound.
     */
    @Override
    public float getVoicePitch() { return 0.7f; }
}
