/*
 * Defines a forest mob that picks a melee or a ranged role when it spawns and builds its AI goals
 * only after that choice is made. finalizeSpawn rolls the role and then calls setup.
 * readAdditionalSaveData restores the role from the saved tag, clears both goal selectors and
 * calls setup again, so a loaded mob gets the goal set of its saved role. Ranged attacks throw a
 * BlasterBolt that becomes explosive when a countdown reaches zero; each throw lowers that
 * countdown, and so does the server tick once every 20 ticks.
 */
package com.pelvinor.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Ewok warrior. Roughly a third are slingers that attack from range and now
 * and then throw an explosive projectile; the rest fight in melee.
 */
public class EwokEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * True for the ranged role. It is saved under the "Slinger" key and read by setup to choose
     * the attack goal.
     */
    private boolean slinger;
    /** Counts down to the next explosive throw. */
    private int bombCooldown = 200;

    public EwokEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Both roles share these values (18 health, 4 attack damage), since slinger is not consulted
     * here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    public boolean slinger() {
        return slinger;
    }

    /** Goals depend on {@link #slinger}, which is only known after construction. */
    @Override
    protected void registerGoals() {
        // The goal set is added in setup() once slinger is known.
    }

    /**
     * Nothing here guards against a second call, so any caller that rebuilds goals must empty both
     * selectors first, as readAdditionalSaveData does. Slingers get a RangedAttackGoal that fires
     * every 26 ticks within 14 blocks; the others get a MeleeAttackGoal at speed 1.3. Targeting
     * goes to attackers first, then StormtrooperEntity, then AtStEntity.
     */
    private void setup() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, slinger
                ? new RangedAttackGoal(this, 1.0, 26, 14f)
                : new MeleeAttackGoal(this, 1.3, true));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, StormtrooperEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AtStEntity.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, SpawnGroupData spawnData) {
        // nextInt(3) returns 0, 1 or 2, and only 0 makes a slinger, so one in three. setup must
        // come after this assignment because it reads the role.
        this.slinger = random.nextInt(3) == 0;
        setup();
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Slinger", slinger);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getBoolean returns false for a missing key, so a tag without it loads as a melee Ewok.
        this.slinger = tag.getBoolean("Slinger");
        // Both selectors are emptied before setup so that goals added earlier, for example by
        // finalizeSpawn, are not doubled.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        setup();
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // The pre-decrement makes the throw that takes the counter to zero or below the bomb.
        // After a bomb the counter resets to 8, so the next bomb comes within at most 8 further
        // throws, or sooner because idle ticks also lower it.
        boolean bomb = --bombCooldown <= 0;
        BlasterBolt stone = new BlasterBolt(level(), this, bomb ? 8f : 3f);
        // Gravity is enabled, so the projectile falls; the aim below is raised to compensate.
        stone.setNoGravity(false);
        if (bomb) {
            stone.setExplosive(2f, false);
            bombCooldown = 8;
        }
        stone.setPos(getX(), getEyeY(), getZ());
        // The shot is aimed from eye height at the target's eyes, and the vertical part is raised
        // by 15% of the horizontal distance. A target 10 blocks away gets 1.5 extra height. Speed
        // is 1.6 and inaccuracy 3.
        Vec3 d = target.getEyePosition().subtract(stone.position());
        stone.shoot(d.x, d.y + d.horizontalDistance() * 0.15, d.z, 1.6f, 3f);
        level().addFreshEntity(stone);
        level().playSound(null, blockPosition(), SoundEvents.SNOWBALL_THROW,
                SoundSource.NEUTRAL, 1f, 0.7f);
    }

    @Override
    public void tick() {
        // The tick-based decrement runs only on the server and only while the counter is positive,
        // so idling alone never takes it below zero.
        super.tick();
        // Slow recharge of the bomb cooldown even when not attacking.
        if (!level().isClientSide && bombCooldown > 0 && tickCount % 20 == 0) bombCooldown--;
    }

    /**
     * Returning null plays nothing, so only about one in three ambient-sound attempts is heard.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        // Chirps only now and then.
        return random.nextInt(3) == 0 ? SoundEvents.FOX_AMBIENT : null;
    }

    @Override
    public float getVoicePitch() {
        // A fixed pitch of 1.5 with no random variation.
        return 1.5f;
    }
}
