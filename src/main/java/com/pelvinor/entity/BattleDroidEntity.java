/*
 * A ranged hostile mob that shoots blaster bolts at its target and keeps a short shot-animation
 * value on the client. The goal selector moves it and calls performRangedAttack on a fixed
 * cooldown. On the server, that call spawns a BlasterBolt, broadcasts SHOT_EVENT and plays a
 * sound. Clients receive the event in handleEntityEvent, which stores the current tick in
 * lastShot. shotTicks then turns the time since that tick into a value that fades from 1 to 0 over
 * six ticks.
 */
package com.pelvinor.entity;

import com.pelvinor.registry.ModSounds;

import net.minecraft.sounds.SoundEvent;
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

public class BattleDroidEntity extends Monster implements RangedAttackMob {

    public BattleDroidEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Starts from the standard monster attributes and overrides health (18, nine hearts), movement
     * speed (0.28) and armor (2).
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 18.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ARMOR, 2.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Moves at base speed, fires every 28 ticks and engages targets within a 14-block radius.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0D, 28, 14.0F));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Retaliation against whatever hurt it comes first, then players. The three NPC classes
        // below all share priority 3.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, JediBossEntity.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, ObiWanEntity.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AllyNpcEntity.class, true));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Blaster shot
        BlasterBolt bolt = new BlasterBolt(this.level(), this, 3.5f);
        // Aims eye to eye in a straight line with no drop compensation; that works because
        // BlasterBolt turns gravity off in its constructor.
        double dx = target.getEyePosition().x - this.getEyePosition().x;
        double dy = target.getEyePosition().y - this.getEyePosition().y;
        double dz = target.getEyePosition().z - this.getEyePosition().z;
        Vec3 dir = new Vec3(dx, dy, dz).normalize();
        // Velocity 2.0 with inaccuracy 4.0, so droid shots spread widely (BobaFettEntity uses
        // 0.5).
        bolt.shoot(dir.x, dir.y, dir.z, 2.0f, 4.0f);
        this.level().addFreshEntity(bolt);
        // tell clients about the shot, and play a shoot sound
        this.level().broadcastEntityEvent(this, SHOT_EVENT);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1F, 1.2F);
    }

    /** Blaster shot: entity-event id the client listens for. */
    public static final byte SHOT_EVENT = 71;
    /**
     * Starts far in the past so shotTicks reads 0 before any shot: at tickCount 0, t = 100, which
     * is above 6.
     */
    private int lastShot = -100;

    @Override
    public void handleEntityEvent(byte id) {
        // Any other id goes to the superclass so vanilla entity events still work.
        if (id == SHOT_EVENT) { lastShot = this.tickCount; }
        else super.handleEntityEvent(id);
    }

    /** 1..0 shot amount, falling off over 6 ticks after the last shot. */
    public float shotTicks(float partialTick) {
        // Example: shot recorded at tick 200, now tick 203 with partial 0, so t = 3 and the result
        // is 1 - 3/6 = 0.5. A negative t only occurs if lastShot is ahead of tickCount.
        float t = this.tickCount + partialTick - lastShot;
        return (t < 0 || t > 6) ? 0F : 1F - t / 6F;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.DROID_CHATTER.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        // Ticks between ambient chatter attempts, about 12 seconds at 20 ticks per second.
        return 240;
    }
}
