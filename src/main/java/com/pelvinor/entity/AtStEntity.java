package com.pelvinor.entity;

import com.pelvinor.client.VehicleControls;
import com.pelvinor.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The AT-ST — two-legged Imperial walker with twin chin cannons. Unmanned, it fires on players when flagged
 * for a counter-raid; piloted, it gives weapon + driving controls. The stride drives the screen stomp.
 */
public class AtStEntity extends MountEntity {
    /** Ticks between piloted cannon volleys. */
    public static final int CANNON_COOLDOWN = 8;

    /**
     * Counts down every tick on both sides; only piloted fire sets it.
     */
    private int shootCooldown;
    /** Ticks since the last AI volley. */
    private int aiShot;
    /** Accumulated horizontal stride distance for the footstep screen-stomp. */
    private double strideAcc;
    /**
     * Start at 0, so the first client tick's jump is over 2 blocks for most spawn points and is
     * skipped as a teleport.
     */
    private double lastX;
    private double lastZ;

    public AtStEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.STEP_HEIGHT, 1.6)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Targets players only while unmanned and flagged for a counter-raid.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> !this.isVehicle() && this.getPersistentData().getBoolean("sw_counter")));
    }

    @Override
    protected float riddenSpeedFactor() {
        return 0.55f;
    }

    @Override
    protected double jumpPower() {
        // Zero jump power means a rider can never make the walker jump.
        return 0.0;
    }

    @Override
    protected Vec3 getRiddenInput(Player p, Vec3 travel) {
        // No strafing; full speed forward, reduced backward drift.
        return new Vec3(0, 0, p.zza > 0 ? p.zza : p.zza * 0.4f);
    }

    @Override
    public void tick() {
        super.tick();
        if (shootCooldown > 0) shootCooldown--;

        // The client only tracks stride for the screen stomp; AI and firing are server-side.
        if (level().isClientSide) {
            trackStride();
            return;
        }

        LivingEntity t = getTarget();
        if (!isVehicle() && t != null && t.isAlive()) {
            getLookControl().setLookAt(t, 20f, 20f);
            // 196 is 14 squared: the walker closes in until 14 blocks away, then holds position.
            if (distanceToSqr(t) > 196) getNavigation().moveTo(t, 0.8);
            else getNavigation().stop();
            // AI gunner: a volley every 30 ticks while the target is in sight.
            if (++aiShot >= 30 && hasLineOfSight(t)) {
                aiShot = 0;
                // The aim runs from the muzzle to the target's eyes, not from the walker's own
                // look direction.
                fireCannons(this, t.getEyePosition().subtract(cannonOrigin()).normalize());
            }
        }
    }

    // --- Mounted weapon ---

    @Override
    public boolean hasMountedWeapon() {
        return true;
    }

    @Override
    public boolean fireMountedWeapon(Player driver) {
        // Only the controlling passenger can fire, at most once per CANNON_COOLDOWN ticks.
        if (shootCooldown > 0 || driver != getControllingPassenger()) return false;
        shootCooldown = CANNON_COOLDOWN;
        fireCannons(driver, driver.getLookAngle());
        return true;
    }

    /** Muzzle point: a little ahead of the chin between the two cannons. */
    private Vec3 cannonOrigin() {
        Vec3 fwd = Vec3.directionFromRotation(0, getYRot());
        return position().add(0, 3.4, 0).add(fwd.scale(2.2));
    }

    /** Twin cannons — two offset bolts, a little spread, a muzzle flash each. */
    private void fireCannons(LivingEntity shooter, Vec3 look) {
        if (!(level() instanceof ServerLevel sl)) return;
        Vec3 fwd = Vec3.directionFromRotation(0, getYRot());
        // Rotating the horizontal forward vector 90 degrees gives the sideways axis; the cannons
        // sit 0.35 blocks either side of center.
        Vec3 side = new Vec3(-fwd.z, 0, fwd.x).scale(0.35);
        Vec3 base = cannonOrigin();
        // i takes only -1 and 1: one bolt per side.
        for (int i = -1; i <= 1; i += 2) {
            Vec3 at = base.add(side.scale(i));
            BlasterBolt bolt = new BlasterBolt(sl, shooter, 12.0f);
            bolt.setPos(at.x, at.y, at.z);
            bolt.shoot(look.x, look.y, look.z, 3.2f, 0.8f);
            sl.addFreshEntity(bolt);
            sl.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
        sl.playSound(null, getX(), getY() + 3.0, getZ(), ModSounds.AT_ST_CANNON.get(),
                SoundSource.NEUTRAL, 1.8f, 0.85f + random.nextFloat() * 0.1f);
    }

    @Override
    protected void addPassenger(Entity e) {
        super.addPassenger(e);
        if (e instanceof Player p && !level().isClientSide) {
            playSound(ModSounds.AT_ST_SERVO.get(), 1.0f, 0.9f);
            p.displayClientMessage(Component.literal("§7AT-ST: §fW/S§7 walk • §fmouse§7 steer • §fright-click§7 chin cannons • §fshift§7 climb out"), true);
        }
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity e) {
        return position().add(0, 3.6, 0);
    }

    // --- Footstep screen-stomp ---

    /** Accumulates horizontal stride distance every tick; at a full step it fires a screen stomp. */
    private void trackStride() {
        double dx = getX() - lastX;
        double dz = getZ() - lastZ;
        double d = Math.sqrt(dx * dx + dz * dz);
        lastX = getX();
        lastZ = getZ();
        // Skip teleports.
        if (d > 2) return;
        strideAcc += d;
        // A stomp comes after every 1.4 blocks of travel, matching the nextStep spacing of the
        // step sound.
        if (strideAcc >= 1.4) {
            strideAcc = 0;
            VehicleControls.stomp(this, 0.9f);
        }
    }

    @Override
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        this.playSound(ModSounds.WALKER_STEP.get(), 1.0F, 1.15F);
    }

    @Override
    protected float nextStep() {
        return this.moveDist + 1.4F;
    }

    @Override
    public boolean causeFallDamage(float d, float m, net.minecraft.world.damagesource.DamageSource s) {
        return false;
    }
}
