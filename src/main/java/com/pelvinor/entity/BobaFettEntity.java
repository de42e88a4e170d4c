/*
 * A heavily armored boss mob that spawns holding a heavy blaster and wearing a Mandalorian helmet
 * and chestplate. It strolls, faces players, leaps at its target now and then, and fires
 * three-bolt bursts. Its target selector holds only HurtByTargetGoal, so its own goals only choose
 * a target after something hurts it. tick runs the leap on top of normal movement, and
 * performRangedAttack spawns the burst and plays one sound for it.
 */
package com.pelvinor.entity;

import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BobaFettEntity extends Monster implements RangedAttackMob {

    public BobaFettEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Equipment is set in the constructor, so every instance built from the entity type starts
        // armed and armored.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HEAVY_BLASTER.get()));
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.MANDALORIAN_HELMET.get()));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.MANDALORIAN_CHESTPLATE.get()));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base monster attributes with 120 health, speed 0.35, 14 armor and 0.7 knockback
        // resistance.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.35D)
                .add(Attributes.ARMOR, 14.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Chases at 1.2 times speed, fires every 10 ticks and engages within 20 blocks.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.2D, 10, 20.0F));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10.0F));
        // The only target goal: it retaliates against whatever hurt it.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Occasional leap toward the target
        if (this.getTarget() != null && this.random.nextInt(30) == 0 && this.onGround()) {
            // The full 3D direction is normalized before only x and z are used, so the horizontal
            // push shrinks when the target is far above or below.
            Vec3 toward = this.getTarget().position().subtract(this.position()).normalize().scale(1.2);
            // The vertical velocity is replaced outright with 0.85 rather than added to.
            this.setDeltaMovement(toward.x, 0.85, toward.z);
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Three rapid bolts
        for (int i = 0; i < 3; i++) {
            // Each bolt deals 12, and BlasterBolt clears the hurt cooldown, so all three can hit.
            BlasterBolt bolt = new BlasterBolt(this.level(), this, 12.0f);
            double dx = target.getEyePosition().x - this.getEyePosition().x;
            double dy = target.getEyePosition().y - this.getEyePosition().y;
            double dz = target.getEyePosition().z - this.getEyePosition().z;
            Vec3 dir = new Vec3(dx, dy, dz).normalize();
            // The y component rises by 0.05 per bolt, fanning the burst slightly upward. Speed 3.5
            // with low inaccuracy 0.5 keeps the burst tight.
            bolt.shoot(dir.x, dir.y + i * 0.05, dir.z, 3.5f, 0.5f);
            this.level().addFreshEntity(bolt);
        }
        // One louder, lower-pitched sound for the whole burst.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1.5F, 0.8F);
    }
}
