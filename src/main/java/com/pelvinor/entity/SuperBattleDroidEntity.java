/*
 * Defines a hostile ranged mob. createAttributes supplies its stats and registerGoals sets up its
 * movement and targeting AI. The ranged-attack goal then calls performRangedAttack, which spawns
 * two bolts aimed at the target's eyes and plays one firing sound. For targets it prefers whatever
 * hurt it, then players, then three other entity types that share one equal priority.
 */
package com.pelvinor.entity;

import com.pelvinor.registry.ModSounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Heavy armoured droid: slower and tougher than a battle droid, firing a pair of bolts from its
 * arm cannons per attack.
 */
public class SuperBattleDroidEntity extends Monster implements RangedAttackMob {

    public SuperBattleDroidEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the generic monster attributes and overrides health, speed and armour, plus half
     * knockback resistance. Attack damage is left at the monster default because the hits come
     * from bolts, each of which carries its own damage of 5.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.23D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // The goal walks at normal speed and fires every 24 ticks at targets within 16 blocks.
        // Goals with a lower priority number win, so floating in water comes before attacking, and
        // attacking comes before wandering.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0D, 24, 16.0F));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Retaliation takes priority 1, so a mob that hurt the droid is chosen over the nearest
        // player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // These three goals share priority 3, so none of them outranks another. The true flag
        // means a target must be in line of sight before it is picked.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, JediBossEntity.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, ObiWanEntity.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AllyNpcEntity.class, true));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Aims from the droid's eye to the target's eye and normalises the vector. Both bolts get
        // the same direction; only the random inaccuracy passed to shoot splits them apart.
        Vec3 dir = target.getEyePosition().subtract(this.getEyePosition()).normalize();
        // One bolt per arm cannon.
        for (int i = 0; i < 2; i++) {
            BlasterBolt bolt = new BlasterBolt(this.level(), this, 5.0f);
            // Speed 2.4 with inaccuracy 3.0. The random spread is what keeps the two bolts from
            // flying along an identical line.
            bolt.shoot(dir.x, dir.y, dir.z, 2.4f, 3.0f);
            this.level().addFreshEntity(bolt);
        }
        // A null player makes the sound play for everyone nearby. The lower pitch of 0.8 makes it
        // sound heavier than the standard shot.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1.2F, 0.8F);
    }
}
