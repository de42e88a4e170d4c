/*
 * A hostile ranged mob that spawns with a blaster pistol and fights through RangedAttackGoal,
 * which calls performRangedAttack to fire one BlasterBolt at the target's eyes. It targets
 * whatever hurt it, and otherwise the nearest player it can see.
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
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A hostile Mandalorian bounty hunter with a blaster pistol; lighter than Boba Fett, and hunts
 * players on sight.
 */
public class MandalorianEntity extends Monster implements RangedAttackMob {

    public MandalorianEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BLASTER_PISTOL.get()));
        // A player who kills it gets 25 experience.
        this.xpReward = 25;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // It fires about every 16 ticks from up to 18 blocks away, moving at 1.1 times its speed
        // while it closes in.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.1D, 16, 18.0F));
        this.goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument limits it to players it can see.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        BlasterBolt bolt = new BlasterBolt(this.level(), this, 8.0f);
        // The aim runs from the shooter's eyes to the target's eyes with no lead, so a moving
        // target can step out of the bolt's path.
        Vec3 dir = target.getEyePosition().subtract(this.getEyePosition()).normalize();
        // Aimed shots: tighter than a trooper's, looser than Boba Fett's.
        bolt.shoot(dir.x, dir.y, dir.z, 3.5f, 1.0f);
        this.level().addFreshEntity(bolt);
        // A null player sends the sound to every nearby player, at volume 1.2 and a slightly
        // lowered pitch of 0.9.
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1.2F, 0.9F);
    }
}
