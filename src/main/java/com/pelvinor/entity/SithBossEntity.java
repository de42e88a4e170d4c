/*
 * A hostile boss that spawns with a lit Inquisitor saber and fights through SaberDuelGoal in the
 * SITH style. It turns on whatever hurt it first, and otherwise on the nearest player it can see
 * within its 32-block follow range; a player who kills it gets 120 experience.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.SaberDuelGoal;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Sith Inquisitor: a saber duelist in the Sith style that attacks any player in view. Can
 * yield when beaten (see Alignment).
 */
public class SithBossEntity extends Monster {

    public SithBossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, LightsaberItem.lit(new ItemStack(ModItems.INQUISITOR_SABER.get())));
        // Only one death in ten drops the saber.
        setDropChance(EquipmentSlot.MAINHAND, 0.1f);
        this.xpReward = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // A follow range of 32 lets the nearest-player goal find targets twice as far away as the
        // default 16.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 250.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.ATTACK_DAMAGE, 13.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Priority 2 with a 1.15 speed modifier; it differs from JediBossEntity's duel only in the
        // SITH style constant.
        goalSelector.addGoal(2, new SaberDuelGoal(this, 1.15, SaberDuelGoal.SITH));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // It targets any visible player, so unlike the Jedi guardian it attacks on sight without
        // being provoked.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
