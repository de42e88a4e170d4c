/*
 * Driveable heavy walker: right-clicking it on the server seats the player, and after that each
 * server tick copies the rider's yaw and half of their pitch onto the walker. The same tick fires
 * the heavy cannon whenever the rider is moving upward, sprinting or crouching and the 15-tick
 * cooldown has run out. Each shot spawns one bolt high above and ahead of the walker along the
 * rider's look direction. Footsteps play a loud step sound spaced widely by distance.
 */
package com.pelvinor.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class AtAtEntity extends PathfinderMob {
    /**
     * Counts down once per tick on both sides, but firing only happens on the server, where 0
     * means ready.
     */
    private int shootCooldown = 0;

    public AtAtEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 15.0);
    }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Only the server seats the rider; the client just reports the click as handled.
        if (!this.level().isClientSide) {
            player.startRiding(this);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    public net.minecraft.world.entity.LivingEntity getControllingPassenger() {
        return this.getFirstPassenger() instanceof net.minecraft.world.entity.LivingEntity living ? living : null;
    }

    @Override
    public void tick() {
        super.tick();
        if (shootCooldown > 0) shootCooldown--;

        net.minecraft.world.entity.LivingEntity driver = this.getControllingPassenger();
        if (driver != null && !this.level().isClientSide) {
            this.setYRot(driver.getYRot());
            this.yRotO = this.getYRot();
            // Halving the rider's pitch keeps the walker's tilt at half the rider's look angle.
            this.setXRot(driver.getXRot() * 0.5F);

            // A jump gives the rider positive vertical motion, so jumping, sprinting or crouching
            // each act as the trigger. Holding one of them fires a shot every 15 ticks.
            if ((driver.getDeltaMovement().y > 0 || driver.isSprinting() || driver.isCrouching()) && shootCooldown <= 0) {
                fireHeavyCannon(driver);
                shootCooldown = 15;
            }
        }
    }

    public void fireHeavyCannon(net.minecraft.world.entity.LivingEntity driver) {
        if (this.level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            net.minecraft.world.phys.Vec3 look = driver.getLookAngle();
            // The spawn point is 8.8 blocks above the walker's feet and 7.5 blocks along the look
            // vector, so bolts start high and well forward.
            net.minecraft.world.phys.Vec3 spawnPos = this.position().add(0, 8.8, 0).add(look.scale(7.5));
            
            BlasterBolt bolt = new BlasterBolt(serverLevel, driver, 20.0F);
            bolt.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
            bolt.shoot(look.x, look.y, look.z, 3.5F, 0.5F);
            serverLevel.addFreshEntity(bolt);

            serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), 
                    com.pelvinor.registry.ModSounds.BLASTER_SHOOT.get(), net.minecraft.sounds.SoundSource.HOSTILE, 2.0F, 0.6F);
        }
    }

    @Override
    protected void playStepSound(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        this.playSound(com.pelvinor.registry.ModSounds.WALKER_STEP.get(), 1.6F, 0.8F); // Heavy loud step
    }

    @Override
    protected float nextStep() {
        // The next step sound plays once the walked distance has grown by a further 2.4 blocks.
        return this.moveDist + 2.4F; // Step sounds spaced far apart
    }
}
