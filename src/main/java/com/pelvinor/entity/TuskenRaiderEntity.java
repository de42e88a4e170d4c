/*
 * A hostile monster in two variants, melee and sniper, chosen once at spawn with a one-in-three
 * chance for sniper and saved as a flag. Its goals depend on the variant, so registerGoals leaves
 * them empty. setup() installs them after finalizeSpawn, or after loading once the old goals are
 * cleared, so a reload never stacks duplicates. Snipers stand off and fire blaster bolts through
 * performRangedAttack, while the others chase in melee. Sounds play when a first target is picked
 * up and when a melee hit lands.
 */
package com.pelvinor.entity;

import com.pelvinor.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Tusken Raider: hostile raider with melee and sniper variants. Snipers carry
 * and fire a blaster rifle.
 */
public class TuskenRaiderEntity extends Monster implements RangedAttackMob {
    /**
     * False until finalizeSpawn rolls it or save data restores it.
     */
    private boolean sniper;

    public TuskenRaiderEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 34.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    public boolean sniper() {
        return sniper;
    }

    @Override
    protected void registerGoals() {
        // Real goals are assigned in setup() once we know our variant.
    }

    private void setup() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Snipers shoot every 45 ticks and stay within 30 blocks, moving at 0.9 speed. Melee
        // raiders close in at 1.25 and keep chasing even when the target is out of sight.
        this.goalSelector.addGoal(2, sniper
                ? new RangedAttackGoal(this, 0.9, 45, 30.0f)
                : new MeleeAttackGoal(this, 1.25, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // After a load this replaces whatever main-hand item was stored with a fresh rifle. The 5%
        // drop chance applies to any main-hand item, whatever the variant.
        if (sniper) setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BLASTER_RIFLE.get()));
        setDropChance(EquipmentSlot.MAINHAND, 0.05f);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor l, DifficultyInstance d, MobSpawnType r, SpawnGroupData g) {
        // nextInt(3) returns 0, 1 or 2, so only 0 makes a sniper.
        sniper = random.nextInt(3) == 0; // ~1/3 snipers
        setup();
        return super.finalizeSpawn(l, d, r, g);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putBoolean("Sniper", sniper);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        sniper = t.getBoolean("Sniper");
        // Loading rebuilds goals for the saved variant; clearing both selectors first stops a
        // second setup() from adding a second set.
        goalSelector.removeAllGoals(g -> true);
        targetSelector.removeAllGoals(g -> true);
        setup();
    }

    @Override
    public void performRangedAttack(LivingEntity t, float power) {
        // Each shot does 11 damage. It leaves just below eye height aimed at the target's eyes, at
        // speed 4.5 with spread 0.6.
        BlasterBolt shot = new BlasterBolt(level(), this, 11.0f);
        shot.setPos(getX(), getEyeY() - 0.1, getZ());
        var d = t.getEyePosition().subtract(shot.position());
        shot.shoot(d.x, d.y, d.z, 4.5f, 0.6f);
        level().addFreshEntity(shot);
        level().playSound(null, blockPosition(),
                SoundEvents.CROSSBOW_SHOOT,
                SoundSource.HOSTILE, 1.4f, 0.6f);
    }

    @Override
    public void setTarget(LivingEntity t) {
        // The roar plays only when going from no target to a target on the server, not on every
        // retarget.
        if (t != null && getTarget() == null && !level().isClientSide) {
            // war cry on first target acquisition
            level().playSound(null, blockPosition(),
                    SoundEvents.RAVAGER_ROAR,
                    SoundSource.HOSTILE, 0.8f, 1.8f);
        }
        super.setTarget(t);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The strike sound plays only when the melee hit actually landed.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            level().playSound(null, blockPosition(),
                    SoundEvents.PLAYER_ATTACK_STRONG,
                    SoundSource.HOSTILE, 1f, 0.8f);
        }
        return hit;
    }
}
