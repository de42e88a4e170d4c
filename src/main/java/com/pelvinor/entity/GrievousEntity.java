/*
 * A boss monster whose server tick runs a spin-attack counter and whose client tick draws
 * particles. The SPIN value is synced data: the server sets it to 40 to start a spin and lowers it
 * each tick, damaging everything nearby on every fourth tick, while clients read it to add sparks.
 * A spin starts only when the cooldown has run out and the target is closer than 5 blocks. The
 * cooldown is then rerolled and divided by spinRate. Other movement and fighting come from the
 * registered goals, led by SaberDuelGoal.
 */
package com.pelvinor.entity;

import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * General Grievous boss. Wields dual lightsabers and performs a telegraphed
 * saber-spin attack that hits everything nearby.
 */
public class GrievousEntity extends Monster {

    /**
     * Remaining spin ticks, where zero means not spinning. It is written only on the server and
     * read on both sides.
     */
    private static final EntityDataAccessor<Integer> SPIN =
            SynchedEntityData.defineId(GrievousEntity.class, EntityDataSerializers.INT);

    /**
     * Server-side ticks until a spin may start. It counts down only on ticks when no spin is
     * running.
     */
    private int spinCooldown = 120;
    /** Divides the spin cooldown; higher values make him spin more often. */
    public float spinRate = 1.0f;
    public final net.minecraft.world.item.ItemStack lowerLeft = LightsaberItem.lit(
            new net.minecraft.world.item.ItemStack(ModItems.GREEN_LIGHTSABER.get()));
    public final net.minecraft.world.item.ItemStack lowerRight = LightsaberItem.lit(
            new net.minecraft.world.item.ItemStack(ModItems.BLUE_LIGHTSABER.get()));

    public GrievousEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Main hand and off hand hold his equipped sabers, each with a 30% drop
        // chance; lowerLeft/lowerRight are separate stacks, not equipment slots.
        this.setItemSlot(EquipmentSlot.MAINHAND,
                LightsaberItem.lit(new net.minecraft.world.item.ItemStack(ModItems.BLUE_LIGHTSABER.get())));
        this.setItemSlot(EquipmentSlot.OFFHAND,
                LightsaberItem.lit(new net.minecraft.world.item.ItemStack(ModItems.GREEN_LIGHTSABER.get())));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.3f);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.3f);
        this.xpReward = 180;
    }

    /**
     * A knockback resistance of 0.9 leaves a tenth of incoming knockback strength.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 350.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // super is called so that the inherited synced fields are defined alongside SPIN.
        super.defineSynchedData(builder);
        builder.define(SPIN, 0);
    }

    public int spinTicks() {
        return entityData.get(SPIN);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        this.goalSelector.addGoal(2, new com.pelvinor.combat.SaberDuelGoal(
                this, 1.2, com.pelvinor.combat.SaberDuelGoal.GRIEVOUS));
        this.goalSelector.addGoal(3, new net.minecraft.world.entity.ai.goal.RandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(4, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(
                this, Player.class, 10f));
        this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        // Revenge targeting comes first, then the nearest player; the true flag requires line of
        // sight.
        this.targetSelector.addGoal(2,
                new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        // This branch is cosmetic only and returns before any server logic.
        if (level().isClientSide()) {
            // Ambient smoke, drifting ash and small flames around the body.
            RandomSource rand = this.getRandom();
            // Smoke appears every other tick, ash on about a third of ticks and flames on about a
            // sixth.
            if (this.tickCount % 2 == 0) {
                level().addParticle(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                        this.getX() + rand.nextGaussian() * 0.4,
                        this.getY() + 0.2 + rand.nextDouble() * 2.2,
                        this.getZ() + rand.nextGaussian() * 0.4,
                        0.0, 0.01, 0.0);
            }
            if (rand.nextInt(3) == 0) {
                level().addParticle(net.minecraft.core.particles.ParticleTypes.WHITE_ASH,
                        this.getX() + rand.nextGaussian() * 0.8,
                        this.getY() + rand.nextDouble() * 2.6,
                        this.getZ() + rand.nextGaussian() * 0.8,
                        0, 0, 0);
            }
            if (rand.nextInt(6) == 0) {
                level().addParticle(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                        this.getX() + rand.nextGaussian() * 0.3,
                        this.getY() + 0.1,
                        this.getZ() + rand.nextGaussian() * 0.3,
                        0, 0.02, 0);
            }
            // The sparks follow the synced SPIN value, so clients show them for as long as the
            // server keeps it above zero.
            if (spinTicks() > 0) {
                for (int i = 0; i < 4; i++) {
                    level().addParticle(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                            this.getX() + rand.nextGaussian() * 1.4,
                            this.getY() + 1.4,
                            this.getZ() + rand.nextGaussian() * 1.4,
                            0, 0, 0);
                }
            }
            return;
        }
        int spin = spinTicks();
        if (spin > 0) {
            // The counter drops by one per tick, so a spin started at 40 lasts 40 server ticks.
            this.entityData.set(SPIN, spin - 1);
            // Keep drifting toward the target; hit everything nearby every 4 ticks.
            this.getNavigation().stop();
            // Stopping first drops the current path, then a fresh path toward the target is set at
            // speed 0.9 on every spin tick.
            if (this.getTarget() != null) this.getNavigation().moveTo(this.getTarget(), 0.9);
            // The value read this tick is tested, so hits fall on 40, 36, and so on down to 4,
            // which gives ten hits per spin.
            if (spin % 4 == 0) {
                // The hit area is the bounding box widened by 2.6 on each horizontal side and 0.5
                // vertically. It excludes this entity and dead entities, but includes any other
                // living entity, not only hostile ones.
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                        this.getBoundingBox().inflate(2.6, 0.5, 2.6), en -> en != this && en.isAlive())) {
                    // Bypass invulnerability frames so every spin hit lands.
                    e.invulnerableTime = 0;
                    // 5 damage per hit comes to up to 50 per full spin, before armor and other
                    // reductions.
                    e.hurt(damageSources().mobAttack(this), 5.0f);
                    // Passing this entity's position minus the victim's pushes the victim away,
                    // following the vanilla knockback convention.
                    e.knockback(0.4, this.getX() - e.getX(), this.getZ() - e.getZ());
                }
                ((net.minecraft.server.level.ServerLevel) level()).sendParticles(
                        net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                        this.getX(), this.getY() + 1.2, this.getZ(), 3, 1.4, 0.3, 1.4, 0.0);
                level().playSound(null, blockPosition(),
                        com.pelvinor.registry.ModSounds.LIGHTSABER_SWING.get(),
                        SoundSource.HOSTILE, 1.2f, 1.3f);
            }
            // Returning here keeps the cooldown from ticking during a spin and stops a new spin
            // from starting while one is running.
            return;
        }
        // The decrement is the first operand, so it runs on every non-spinning tick. The cooldown
        // can go below zero while no target is within 5 blocks; a spin then starts on the first
        // tick that one is.
        if (--spinCooldown <= 0 && this.getTarget() != null
                && this.distanceTo(this.getTarget()) < 5.0f) {
            this.entityData.set(SPIN, 40);
            // The next cooldown is 160 to 239 ticks divided by spinRate and truncated. For
            // example, a roll of 200 with spinRate 1.5 gives 133.
            this.spinCooldown = (int) ((160 + random.nextInt(80)) / spinRate);
            level().playSound(null, blockPosition(),
                    com.pelvinor.registry.ModSounds.LIGHTSABER_OPEN.get(),
                    SoundSource.HOSTILE, 1.5f, 0.7f);
        }
        // Occasional droid-cough.
        if (random.nextInt(200) == 0) {
            // nextInt(200) == 0 gives a one-in-200 chance on each non-spinning server tick.
            level().playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_HURT_DROWN,
                    SoundSource.HOSTILE, 0.6f, 0.6f);
        }
    }
}
