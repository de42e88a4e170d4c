/*
 * Shared server-side AI for three hostile melee beasts, with each nested subclass supplying its
 * attributes, sounds, a distance window, a cooldown and one special move. Standard goals handle
 * chasing and biting, while aiStep runs a tick countdown in special and fires doSpecial once that
 * countdown reaches zero, the target is visible and its distance falls strictly inside the
 * subclass window. Reek's special starts a multi-tick charge held in charging. While that counter
 * is positive, aiStep calls onCharge each tick instead of counting down, and mirrors the counter
 * into a synced boolean for clients. Acklay and Nexu instead use leap for a single velocity
 * impulse.
 */
package com.pelvinor.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Hostile arena beasts: the reek, the acklay and the nexu. Purely offensive AI
 * (no boarding) — they pounce on or charge their target.
 */
public abstract class ArenaBeastEntity extends Monster {

    /**
     * None of the subclasses changes xpReward, so every beast awards 20 experience on death.
     */
    protected ArenaBeastEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    /** Ticks until the next special attack is permitted. */
    private int special = 60;
    /** Remaining charge ticks (reek only). */
    protected int charging;
    /**
     * Registered against the base class, so all three beasts share this data slot;
     * defineSynchedData must define it with a default before any get or set.
     */
    private static final EntityDataAccessor<Boolean> CHARGING =
            SynchedEntityData.defineId(ArenaBeastEntity.class, EntityDataSerializers.BOOLEAN);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(CHARGING, false);
    }

    /** Whether the beast is mid-charge (synced to clients). */
    public boolean charging() {
        // Reads the synced flag rather than the counter, so it reflects charging as it stood at
        // the latest server aiStep that had a live target.
        return entityData.get(CHARGING);
    }

    /**
     * Lower numbers win when goals conflict: floating beats the melee chase, which beats wandering
     * and looking around. Retaliating against whoever hurt the beast takes precedence over picking
     * the nearest visible player.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12f));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Special timing and charging run only on the server; clients learn of charges through
        // CHARGING.
        if (level().isClientSide) return;
        LivingEntity t = getTarget();
        // Without a live target the countdown is held at 40 or more, so a newly found target waits
        // at least 40 ticks for a special; for example, special at 5 becomes 40, while 70 stays
        // 70. The charge counter and the synced flag are left untouched on this path.
        if (t == null || !t.isAlive()) { special = Math.max(special, 40); return; }
        // Set before the decrement, so the flag stays true on the tick the last onCharge runs and
        // drops on the following tick.
        entityData.set(CHARGING, charging > 0);
        // The special countdown is frozen during a charge, so the Reek's 120-tick cooldown
        // effectively starts only after its charge ends.
        if (charging > 0) {
            charging--;
            onCharge(t);
            return;
        }
        // The decrement comes before the sight test, so while the target is hidden special keeps
        // dropping below zero and the check repeats every tick until sight returns.
        if (--special <= 0 && hasLineOfSight(t)) {
            double d = distanceTo(t);
            // Both bounds are exclusive and use full 3D distance. For a Nexu (3 to 10), a target
            // exactly 3.0 blocks away fails and is retried 10 ticks later, while one 7 blocks away
            // triggers a pounce and a 50-tick cooldown.
            if (d > minRange() && d < maxRange()) {
                special = cooldown();
                doSpecial(t);
            } else {
                special = 10; // out of pounce range — try again shortly
            }
        }
    }

    /** Minimum distance to the target at which the special may fire. */
    protected abstract double minRange();

    /** Maximum distance to the target at which the special may fire. */
    protected abstract double maxRange();

    /** Ticks before the special may fire again. */
    protected abstract int cooldown();

    /** Fires the beast's signature move (pounce / charge). */
    protected abstract void doSpecial(Entity target);

    /** Per-tick behaviour while a reek charge is in progress. */
    protected void onCharge(Entity target) {}

    /** Leap toward the target: forward push plus an upward pop. */
    protected void leap(Entity t, double speed, double up) {
        // Multiplying by (1, 0, 1) drops the height difference before normalizing, so speed sets
        // horizontal speed alone and up is applied as a flat vertical velocity whatever the
        // terrain.
        Vec3 dir = t.position().subtract(position()).multiply(1, 0, 1).normalize();
        setDeltaMovement(dir.x * speed, up, dir.z * speed);
        // Marks the velocity change so it is sent to clients rather than waiting for the regular
        // movement sync.
        hasImpulse = true;
        lookAt(t, 360f, 30f);
    }

    // ================== Reek ==================

    /** Horned beast — head-ram charge. */
    public static class Reek extends ArenaBeastEntity {
        public Reek(EntityType<? extends Monster> type, Level level) { super(type, level); }

        public static AttributeSupplier.Builder createAttributes() {
            return Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, 110.0)
                    .add(Attributes.MOVEMENT_SPEED, 0.24)
                    .add(Attributes.ATTACK_DAMAGE, 9.0)
                    .add(Attributes.ATTACK_KNOCKBACK, 2.2)
                    .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                    .add(Attributes.FOLLOW_RANGE, 32.0)
                    .add(Attributes.ARMOR, 6.0);
        }

        /**
         * Charges fire only when the target is more than 6 and less than 22 blocks away; nearer
         * targets are left to the melee goal.
         */
        @Override protected double minRange() { return 6; }
        @Override protected double maxRange() { return 22; }
        @Override protected int cooldown() { return 120; }

        @Override
        protected void doSpecial(Entity t) {
            // Begins a 30-tick charge in the current facing.
            charging = 30;
            // Zero pitch keeps the charge level, and the charge heading comes from this yaw
            // because onCharge reads only getYRot.
            lookAt(t, 360f, 0f);
            playSound(SoundEvents.RAVAGER_ROAR, 1.2f, 0.9f);
        }

        @Override
        protected void onCharge(Entity t) {
            // The heading uses yaw alone and never re-aims at the target, so a target that
            // sidesteps is missed. Vertical velocity is kept, so gravity still acts during the
            // charge.
            Vec3 dir = Vec3.directionFromRotation(0, getYRot());
            setDeltaMovement(dir.x * 0.55, getDeltaMovement().y, dir.z * 0.55);
            // Inflating by 0.4 counts a near miss as contact. On contact the melee hit lands, the
            // target is shoved at 1.6 times the heading plus 0.5 upward, and charging is zeroed so
            // no further charge ticks run.
            if (getBoundingBox().inflate(0.4).intersects(t.getBoundingBox())) {
                // Gore connects: big damage and a launch.
                doHurtTarget(t);
                t.push(dir.x * 1.6, 0.5, dir.z * 1.6);
                charging = 0;
            } else if (horizontalCollision) {
                // Running into a wall ends the charge early and costs the Reek 2 health of generic
                // damage.
                charging = 0;
                hurt(damageSources().generic(), 2.0f);
            }
        }

        @Override protected SoundEvent getAmbientSound() { return SoundEvents.RAVAGER_AMBIENT; }
        @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.RAVAGER_HURT; }
        @Override protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }
        @Override public float getVoicePitch() { return 1.1f; }
    }

    // ================== Acklay ==================

    /** Massive insectoid biter that pounces. */
    public static class Acklay extends ArenaBeastEntity {
        public Acklay(EntityType<? extends Monster> type, Level level) { super(type, level); }

        public static AttributeSupplier.Builder createAttributes() {
            return Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, 130.0)
                    .add(Attributes.MOVEMENT_SPEED, 0.27)
                    .add(Attributes.ATTACK_DAMAGE, 12.0)
                    .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                    .add(Attributes.FOLLOW_RANGE, 32.0)
                    .add(Attributes.ARMOR, 8.0)
                    .add(Attributes.STEP_HEIGHT, 1.6)
                    .add(Attributes.ENTITY_INTERACTION_RANGE, 4.5);
        }

        @Override protected double minRange() { return 4; }
        @Override protected double maxRange() { return 12; }
        @Override protected int cooldown() { return 80; }

        @Override
        protected void doSpecial(Entity t) {
            // Speed 1.1 and lift 0.35 give a long, low jump, while the Nexu leaps with 0.9 and 0.5
            // for a shorter, higher hop.
            leap(t, 1.1, 0.35);
            playSound(SoundEvents.SPIDER_AMBIENT, 1.4f, 0.5f);
        }

        @Override protected SoundEvent getAmbientSound() { return SoundEvents.SPIDER_AMBIENT; }
        @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.SPIDER_HURT; }
        @Override protected SoundEvent getDeathSound() { return SoundEvents.SPIDER_DEATH; }
        @Override public float getVoicePitch() { return 0.45f; }
    }

    // ================== Nexu ==================

    /** Fast, agile pouncer — the weakest of the three. */
    public static class Nexu extends ArenaBeastEntity {
        public Nexu(EntityType<? extends Monster> type, Level level) { super(type, level); }

        public static AttributeSupplier.Builder createAttributes() {
            return Monster.createMonsterAttributes()
                    .add(Attributes.MAX_HEALTH, 50.0)
                    .add(Attributes.MOVEMENT_SPEED, 0.36)
                    .add(Attributes.ATTACK_DAMAGE, 6.0)
                    .add(Attributes.FOLLOW_RANGE, 32.0)
                    .add(Attributes.STEP_HEIGHT, 1.1);
        }

        @Override protected double minRange() { return 3; }
        @Override protected double maxRange() { return 10; }
        @Override protected int cooldown() { return 50; }

        @Override
        protected void doSpecial(Entity t) {
            leap(t, 0.9, 0.5);
            playSound(SoundEvents.OCELOT_HURT, 1.2f, 0.6f);
        }

        @Override protected SoundEvent getAmbientSound() { return SoundEvents.OCELOT_AMBIENT; }
        @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.OCELOT_HURT; }
        @Override protected SoundEvent getDeathSound() { return SoundEvents.OCELOT_DEATH; }
        @Override public float getVoicePitch() { return 0.55f; }
    }
}
