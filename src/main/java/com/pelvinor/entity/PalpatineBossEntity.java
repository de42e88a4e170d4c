/*
 * Declares a Palpatine boss monster with 400 health and a Palpatine lightsaber in its main hand,
 * fighting through SaberDuelGoal and targeting players.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.SaberDuelGoal;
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

public class PalpatineBossEntity extends Monster {
    private static final double MELEE_RANGE = 1.5;
    private int lightningCooldown = 0;
    private int channel = 0;
    private int meleeCooldown = 0;

    public PalpatineBossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.PALPATINE_LIGHTSABER.get()));
        // The held lightsaber drops on death with a 0.1 chance.
        setDropChance(EquipmentSlot.MAINHAND, 0.1f);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Follow range 32 lets the target goals find players up to 32 blocks away, and knockback
        // resistance 0.9 cancels most knockback.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 400.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // The saber duel runs at base speed, and swimming outranks it.
        goalSelector.addGoal(2, new SaberDuelGoal(this, 1.0, SaberDuelGoal.PALPATINE));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.7));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10f));
        // Whoever hurts it is targeted first; otherwise the nearest player it can see, as the true
        // flag requires line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

}
