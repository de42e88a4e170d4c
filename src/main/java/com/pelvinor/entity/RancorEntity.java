/*
 * A large melee monster that can grab a target it hits, hold it up in front of itself for up to
 * three seconds, then fling it. doHurtTarget starts a grab on the server and sets the synced
 * HOLDING flag. The server half of tick pins, damages and finally releases the held entity. The
 * client half only draws footstep and hold effects, and it reads HOLDING because the grabbed
 * reference is set only on the server.
 */
package com.pelvinor.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Slow, enormous brute; sometimes snatches you overhead and then flings you. Great XP. */
public class RancorEntity extends Monster {
    /**
     * State of the current grab: the held entity, the ticks left in the hold, and this rancor's
     * health when the grab began.
     */
    private LivingEntity grabbed; private int grabTicks; private float hpAtGrab;

    public RancorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 100;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 400.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // The true flag keeps the chase going even when the target is out of sight; its hits
        // arrive through doHurtTarget.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.6));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private static final EntityDataAccessor<Boolean> HOLDING =
            SynchedEntityData.defineId(RancorEntity.class,
                    EntityDataSerializers.BOOLEAN);
    /**
     * Counts only client ticks spent walking on the ground, so footfalls keep a steady rhythm.
     */
    private int stepTimer;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HOLDING, false);
    }

    /** Rides the synced data so clients see whether something is in the fist. */
    public boolean holding() { return entityData.get(HOLDING); }
    private boolean grabbedClient() { return holding(); }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit && grabbed == null && target instanceof LivingEntity living) {
            // A grab can start only from a landed hit while no grab is in progress, with a 35%
            // chance, against targets under 2.5 blocks tall. The ServerLevel cast relies on
            // attacks running on the server.
            if (random.nextFloat() < 0.35f && living.getBbHeight() < 2.5f) {
                this.grabbed = living; this.grabTicks = 60; this.hpAtGrab = getHealth();
                entityData.set(HOLDING, true);
                ((ServerLevel) level()).sendParticles(ParticleTypes.CLOUD,
                        getX(), getY() + 3.5, getZ(), 20, 0.6, 0.3, 0.6, 0.05);
                if (living instanceof Player p) p.displayClientMessage(
                        Component.literal("§4The rancor has you! §7Hurt it to break free"), true);
                level().playSound(null, this.blockPosition(), SoundEvents.RAVAGER_ROAR,
                        SoundSource.HOSTILE, 1.6f, 0.5f);
            }
        }
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Seismic footfalls: ring of block-fragments and a low groan when it walks.
            if (onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.002 && ++stepTimer % 12 == 0) {
                BlockState below = level().getBlockState(blockPosition().below());
                for (int i = 0; i < 12; i++)
                    level().addParticle(new BlockParticleOption(
                                    ParticleTypes.BLOCK, below),
                            getX() + getRandom().nextGaussian() * 1.2, getY() + 0.1,
                            getZ() + getRandom().nextGaussian() * 1.2, 0, 0.15, 0);
                level().playLocalSound(getX(), getY(), getZ(), SoundEvents.RAVAGER_STEP,
                        SoundSource.HOSTILE, 1.4f, 0.55f, false);
            }
            if (grabbedClient() && tickCount % 4 == 0)
                level().addParticle(ParticleTypes.DAMAGE_INDICATOR,
                        getX(), getY() + 3.2, getZ(), 0, 0.1, 0);
            return;
        }
        // About one tick in 160 plays an ambient growl.
        if (random.nextInt(160) == 0)
            level().playSound(null, this.blockPosition(), SoundEvents.RAVAGER_AMBIENT,
                    SoundSource.HOSTILE, 1.4f, 0.4f);
        if (grabbed == null) return;
        // Hurt it enough, or wait out the hold, and it flings you away.
        if (!grabbed.isAlive() || --grabTicks <= 0 || (hpAtGrab - getHealth()) >= 25f) {
            // The fling follows the rancor's yaw at 1.2 horizontally with 0.6 upward, and
            // hurtMarked makes the server send the new velocity to the client.
            Vec3 fling = Vec3.directionFromRotation(0, getYRot()).scale(1.2);
            grabbed.setDeltaMovement(fling.x, 0.6, fling.z);
            grabbed.hurtMarked = true;
            grabbed = null;
            entityData.set(HOLDING, false);
            level().playSound(null, this.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.4f, 0.45f);
            return;
        }
        // Every tick the target is moved 2.2 blocks ahead along the body yaw and 3 blocks up. Its
        // velocity and fall distance are reset, so it neither drifts nor builds fall damage while
        // held.
        Vec3 claw = this.position().add(Vec3.directionFromRotation(0, yBodyRot).scale(2.2)).add(0, 3, 0);
        grabbed.teleportTo(claw.x, claw.y, claw.z);
        grabbed.setDeltaMovement(Vec3.ZERO);
        grabbed.fallDistance = 0;
        grabbed.hurtMarked = true;
        // The countdown runs from 59 to 1, so a full hold deals 4 damage at 50, 40, 30, 20 and 10:
        // five blows, 20 in total. Clearing invulnerableTime first keeps the hurt cooldown from
        // swallowing these blows.
        if (grabTicks % 10 == 0) { grabbed.invulnerableTime = 0; grabbed.hurt(damageSources().mobAttack(this), 4f); }
        // Navigation stops so the rancor stands still while it holds its target.
        getNavigation().stop();
    }

}
