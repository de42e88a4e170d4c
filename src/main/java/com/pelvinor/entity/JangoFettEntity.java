/*
 * Defines a ranged mob that fires two blaster bolts per attack and now and then takes off on
 * jetpack flights. On the server, tick runs the flight: while the flight counter counts down,
 * velocity is set each tick to orbit the target and climb toward 5 blocks above it. On the client,
 * tick only draws exhaust flames while airborne. RangedAttackGoal calls performRangedAttack, and a
 * player kill adds a genetic template to the death loot.
 */
package com.pelvinor.entity;

import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Two blasters, a genetic template when killed by a player, and jetpack flights
 * that circle above the target.  */
public class JangoFettEntity extends Monster implements RangedAttackMob {

    public JangoFettEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Both hands hold pistols, but only the main-hand one can drop, at 20%.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BLASTER_PISTOL.get()));
        setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.BLASTER_PISTOL.get()));
        setDropChance(EquipmentSlot.MAINHAND, 0.2f);
        setDropChance(EquipmentSlot.OFFHAND, 0f);
        this.xpReward = 120;
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ARMOR, 14)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Fires every 8 ticks within 22 blocks while moving at 1.2 speed.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.2, 8, 22f));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets the nearest player and requires line of sight.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Remaining flight ticks; any positive value means flying.
     */
    private int flight;
    /**
     * Orbit direction, +1 or -1, picked at take-off.
     */
    private int side = 1;

    public boolean flying() { return flight > 0; }

    @Override public void tick() {
        super.tick();
        // The client only draws flame every other tick while off the ground; all movement
        // decisions are made on the server.
        if (level().isClientSide) {
            if (!onGround() && tickCount % 2 == 0) {
                level().addParticle(ParticleTypes.FLAME, getX(), getY() + 0.9, getZ(), 0, -0.1, 0);
            }
            return;
        }
        LivingEntity t = getTarget();
        if (flight > 0) {
            // The countdown continues even with no target, but then velocity is not overridden for
            // the remaining ticks.
            flight--;
            if (t != null) {
                Vec3 to = t.position().subtract(position());
                // around is the horizontal perpendicular to the direction to the target, 0.35
                // blocks per tick long and signed by side, so he circles. Adding 1% of the offset
                // pulls him slowly inward.
                Vec3 around = new Vec3(-to.z, 0, to.x).normalize().scale(0.35 * side);
                // Vertical speed is 15% of the gap to the point 5 blocks above the target, clamped
                // to -0.1..0.3. For example, being 10 blocks below that point gives 1.5, which
                // clamps to 0.3.
                double wantY = t.getY() + 5 - getY();
                setDeltaMovement(around.x + to.x * 0.01, Math.max(-0.1, Math.min(0.3, wantY * 0.15)),
                        around.z + to.z * 0.01);
            }
            // Fall distance is cleared every flight tick, and causeFallDamage returns false in
            // every case.
            fallDistance = 0;
            if (tickCount % 3 == 0)
                ((ServerLevel) level()).sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.8, getZ(), 3, 0.1, 0.1, 0.1, 0.01);
        } else if (t != null && onGround() && random.nextInt(80) == 0) {
            flight = 60 + random.nextInt(60);
            side = random.nextBoolean() ? 1 : -1;
            setDeltaMovement(getDeltaMovement().add(0, 0.9, 0));
            level().playSound(null, blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 1f, 0.8f);
        }
    }

    @Override public boolean causeFallDamage(float d, float m, DamageSource s) { return false; }

    /**
     * The template drops only on a player kill, on top of the normal loot.
     */
    @Override protected void dropCustomDeathLoot(ServerLevel level, DamageSource src, boolean byPlayer) {
        super.dropCustomDeathLoot(level, src, byPlayer);
        if (byPlayer) spawnAtLocation(new ItemStack(ModItems.GENETIC_TEMPLATE.get()));
    }

    @Override public void performRangedAttack(LivingEntity target, float power) {
        // hand takes -1 then 1, placing one bolt 0.35 blocks to each side along the sideways
        // vector from the yaw. Each bolt aims from its own spawn point at the target's eyes, with
        // 7 damage, speed 3.5 and spread 1.5, and a single sound covers both.
        for (int hand = -1; hand <= 1; hand += 2) {
            BlasterBolt bolt = new BlasterBolt(level(), this, 7f);
            Vec3 right = net.minecraft.world.phys.Vec3.directionFromRotation(0, getYRot() + 90f).scale(0.35 * hand);
            bolt.setPos(getX() + right.x, getEyeY() - 0.3, getZ() + right.z);
            Vec3 d = target.getEyePosition().subtract(bolt.position());
            bolt.shoot(d.x, d.y, d.z, 3.5f, 1.5f);
            level().addFreshEntity(bolt);
        }
        level().playSound(null, blockPosition(), ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1.2f, 1.1f);
    }
}
