/*
 * Gives rideable mobs shared wandering AI and rider steering. A plain right-click mounts an
 * unridden mount, and the first passenger steers if it is a player. tickRidden copies the rider's
 * rotation each tick and jumps when wantsJump is set and the mount is on the ground. Subclasses
 * tune riddenSpeedFactor and jumpPower or override the mounted-weapon hooks.
 */
package com.pelvinor.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Shared riding behaviour for mounts. The rider steers; subclasses can tune
 * speed and jumping or add a mounted weapon. */
public abstract class MountEntity extends PathfinderMob {
    /**
     * Never set in this class. tickRidden reads it on every ridden tick, so a jump repeats on each
     * landing while it stays true.
     */
    public boolean wantsJump;

    protected MountEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override public InteractionResult mobInteract(Player p, InteractionHand hand) {
        // Shift-clicking, or clicking a mount that already has a rider, falls through to default
        // handling; riding starts only on the server.
        if (!isVehicle() && !p.isShiftKeyDown()) {
            if (!level().isClientSide) p.startRiding(this);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(p, hand);
    }

    @Override public LivingEntity getControllingPassenger() {
        // Only a player in the first seat steers; other passengers give no control.
        return getFirstPassenger() instanceof Player p ? p : null;
    }

    @Override protected Vec3 getRiddenInput(Player p, Vec3 travel) {
        // Strafe input is halved and backward input is cut to 30%, so zza -1 becomes -0.3;
        // vertical input is always 0.
        return new Vec3(p.xxa * 0.5f, 0, p.zza > 0 ? p.zza : p.zza * 0.3f);
    }

    @Override protected float getRiddenSpeed(Player p) {
        // Ridden speed is the movement speed attribute times the subclass factor, which defaults
        // to 1.
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * riddenSpeedFactor();
    }

    protected float riddenSpeedFactor() { return 1f; }

    @Override protected void tickRidden(Player p, Vec3 input) {
        super.tickRidden(p, input);
        // The mount snaps to the rider's yaw every tick and takes half the pitch. yRotO is synced
        // as well, so the body does not interpolate from the old yaw.
        setYRot(p.getYRot());
        yRotO = getYRot();
        setXRot(p.getXRot() * 0.5f);
        yBodyRot = yHeadRot = getYRot();
        // A jumpPower of 0 or less turns jumping off for that mount.
        if (wantsJump && onGround() && jumpPower() > 0)
            setDeltaMovement(getDeltaMovement().add(0, jumpPower(), 0));
    }

    protected double jumpPower() { return 0.55; }

    /** Overridden by mounts that carry a weapon; returns whether it fired. */
    public boolean fireMountedWeapon(Player rider) { return false; }

    public boolean hasMountedWeapon() { return false; }
    /**
     * Mounts never despawn because of distance.
     */
    @Override public boolean removeWhenFarAway(double d) { return false; }
}
