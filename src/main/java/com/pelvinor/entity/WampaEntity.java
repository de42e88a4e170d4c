/*
 * Defines a hostile melee mob. Its heavy attribute set comes from createAttributes, and
 * registerGoals gives it close-range chasing, wandering and player targeting. Its ambient sound
 * and voice pitch are borrowed and raised from a vanilla mob. Killing it awards a fixed experience
 * reward set in the constructor.
 */
package com.pelvinor.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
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

/** The snow beast: a tall clawed brute that swipes in melee (the renderer draws the swing). */
public class WampaEntity extends Monster {

    public WampaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // The inherited experience value dropped on death; 40 is far above an ordinary monster's.
        this.xpReward = 40;
    }

    /**
     * Health, damage, armour and knockback resistance make it a mini-boss. Follow range 24 sets
     * how far away the targeting goals can pick up a player. Step height 1.1 lets it climb full
     * blocks while chasing.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Chases at 1.2 times its movement speed. The true flag keeps it pursuing a target that
        // has gone out of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.7));
        // Idles by looking at players within 12 blocks, only when no higher-priority goal is
        // running.
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12f));
        // Retaliation ranks above seeking players, so whatever hurt it becomes the target first.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.RAVAGER_AMBIENT; }

    /**
     * Raises the borrowed ravager sound to pitch 1.3.
     */
    @Override
    public float getVoicePitch() { return 1.3f; }
}
