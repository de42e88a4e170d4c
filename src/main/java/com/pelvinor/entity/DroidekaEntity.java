/*
 * Builds an enemy droid with two synced states, rolled and shield strength, which clients read to
 * draw the shield shimmer. On the server, tick switches it between chasing and firing. While
 * rolled it chases its target, unrolling once the target is within 12 blocks and in sight. While
 * deployed it stays put, pauses 20 ticks, then regenerates its shield and fires paired bolts. It
 * rolls up again past 18 blocks. hurt lets a raised shield absorb hits while it is deployed.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.Combat;
import com.pelvinor.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Droideka. It fights two ways: while its target is away it rolls after it
 * at speed. Once a target is close and in sight it deploys, planting itself,
 * raising a regenerating shield and firing from two muzzles. It rolls up
 * again when the target is lost or beyond 18 blocks. Attackers within 2.5
 * blocks hit through the shield, and a broken channel drops it at once.
 */
public class DroidekaEntity extends Monster {
    /**
     * Starts true and is changed only in the server branch of tick; clients read it through synced
     * data to decide whether to draw the shimmer.
     */
    private static final EntityDataAccessor<Boolean> ROLLED =
            SynchedEntityData.defineId(DroidekaEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Kept between 0 and 20: regeneration caps at 20, and damage in hurt floors it at 0.
     */
    private static final EntityDataAccessor<Float> SHIELD =
            SynchedEntityData.defineId(DroidekaEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Increments on every deployed tick after the pause and is never reset, so the first volley
     * after redeploying can come sooner than 24 ticks.
     */
    private int fire;
    /**
     * Set to 20 on deploying; while it counts down, the droid aims but neither regenerates nor
     * fires.
     */
    private int deployTicks;

    public DroidekaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ROLLED, true);
        builder.define(SHIELD, 20f);
    }

    public boolean rolled() { return entityData.get(ROLLED); }

    public float shield() { return entityData.get(SHIELD); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // No attack goal is registered; chasing and shooting both come from tick, so strolling
        // only fills idle time.
        goalSelector.addGoal(5, new RandomStrollGoal(this, 1.2));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Fights players as well as the Jedi and allied NPCs.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, JediBossEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, ObiWanEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AllyNpcEntity.class, true));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Electric shimmer on the shield bubble while it holds
            if (!rolled() && shield() > 0 && tickCount % 3 == 0) {
                for (int i = 0; i < 6; i++) {
                    double a = random.nextDouble() * Math.PI * 2, a2 = random.nextDouble() * Math.PI;
                    level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                            getX() + Math.cos(a) * Math.sin(a2) * 1.1, getY() + 0.9 + Math.cos(a2) * 1.1,
                            getZ() + Math.sin(a) * Math.sin(a2) * 1.1, 0, 0, 0);
                }
            }
            // The client stops here, so state changes happen only on the server and reach clients
            // through the synced values.
            return;
        }
        LivingEntity target = getTarget();
        // Deploying needs under 12 blocks, while rolling up needs over 18. A target at 15 blocks
        // is therefore chased by a rolled droid but fired on by a deployed one.
        boolean close = target != null && distanceTo(target) < 12 && hasLineOfSight(target);

        // A broken channel drops the shield at once
        if (Combat.of(this).channelBroken) {
            // The flag is cleared so that one break zeroes the shield once; regeneration can
            // refill it afterwards.
            Combat.of(this).channelBroken = false;
            entityData.set(SHIELD, 0f);
            level().playSound(null, blockPosition(), SoundEvents.SHIELD_BREAK,
                    SoundSource.HOSTILE, 1f, 1.4f);
        }

        if (rolled()) {
            if (close) {
                entityData.set(ROLLED, false); // deploy
                deployTicks = 20;
                getNavigation().stop();
                level().playSound(null, blockPosition(), SoundEvents.PISTON_EXTEND,
                        SoundSource.HOSTILE, 1f, 1.4f);
            } else if (target != null) {
                // moveTo is reissued each tick with a 2.2 speed modifier, so the path follows a
                // moving target.
                getNavigation().moveTo(target, 2.2); // roll after, fast
            }
        } else {
            // Deployed: stationary gunner
            getNavigation().stop();
            // Returning here skips aiming and firing on the tick it rolls up.
            if (target == null || distanceTo(target) > 18) { entityData.set(ROLLED, true); return; }
            getLookControl().setLookAt(target, 30f, 30f);
            if (deployTicks > 0) { deployTicks--; return; }
            // Plus 2 every 15 ticks up to 20, so an empty shield needs 10 steps, about 150 ticks.
            // The steps follow the global tickCount, so the first one may come early.
            if (shield() < 20f && tickCount % 15 == 0) entityData.set(SHIELD, Math.min(20f, shield() + 2f));
            // A volley is due on every 24th count; if sight is blocked at that moment, the volley
            // is skipped until the next multiple.
            if (++fire % 24 == 0 && hasLineOfSight(target)) {
                // Twin muzzles
                for (int side = -1; side <= 1; side += 2) {
                    // The body yaw plus 90 degrees gives a horizontal sideways direction; scaling
                    // it by -0.45 and 0.45 puts the muzzles 0.9 apart.
                    Vec3 off = Vec3.directionFromRotation(0, yBodyRot + 90)
                            .scale(0.45 * side);
                    BlasterBolt bolt = new BlasterBolt(level(), this, 3f);
                    bolt.setPos(getX() + off.x, getY() + 0.9, getZ() + off.z);
                    // Each bolt aims from its own muzzle at the target's eyes, so the pair
                    // converges.
                    Vec3 aim = target.getEyePosition().subtract(bolt.position());
                    bolt.shoot(aim.x, aim.y, aim.z, 2.6f, 3.5f);
                    level().addFreshEntity(bolt);
                }
                level().playSound(null, blockPosition(), ModSounds.BLASTER_SHOOT.get(),
                        SoundSource.HOSTILE, 1f, 1.3f);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        // Attackers inside the shield (within 2.5 blocks) hit through it
        boolean inside = src.getEntity() != null && src.getEntity().distanceToSqr(this) < 2.5 * 2.5;
        // Only a deployed droid with shield above zero is protected; a rolled droid, or an empty
        // shield, takes normal damage.
        if (!level().isClientSide && !rolled() && shield() > 0 && !inside) {
            // Surplus damage is not passed on to health: a shield of 5 hit for 8 drops to 0,
            // health is unchanged, and the call returns false.
            entityData.set(SHIELD, Math.max(0, shield() - amount));
            ((ServerLevel) level()).sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    getX(), getY() + 1, getZ(), 12, 0.6, 0.6, 0.6, 0.2);
            // An absorbed blaster bolt is removed so it ends at the shield.
            if (src.getDirectEntity() instanceof BlasterBolt b) b.discard();
            return false;
        }
        return super.hurt(src, amount);
    }
}
