/*
 * One class serves several saber bosses, configured by Kind, which bundles health, speed, damage,
 * saber item and duel style. The constructor equips the Kind's saber and registers goals only
 * after kind is stored. attributes(kind) builds the matching attribute set, in which only health,
 * speed and damage vary between kinds.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.SaberDuelGoal;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;

import java.util.function.Supplier;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A saber duelist boss (combat: {@link SaberDuelGoal}). The {@link Kind}
 * picks Darth Maul, Count Dooku or Fallen Anakin, each with its own stats,
 * saber and duel style.
 */
public class DuelistBossEntity extends Monster {

    /**
     * Each constant feeds both attributes(kind) and the constructor. MAUL, for example, gives 300
     * health, 0.36 speed, 15 attack damage, the saberstaff and the MAUL style.
     */
    public enum Kind {
        MAUL(300, 0.36, 15, () -> ModItems.MAUL_SABERSTAFF.get(), SaberDuelGoal.MAUL),
        DOOKU(320, 0.30, 14, () -> ModItems.DOOKU_LIGHTSABER.get(), SaberDuelGoal.DOOKU),
        FALLEN_ANAKIN(280, 0.37, 16, () -> ModItems.ANAKIN_LIGHTSABER.get(), SaberDuelGoal.FALLEN_ANAKIN);

        final double hp, speed, dmg;
        /**
         * The item is fetched only when the constructor calls get(), not when the enum loads.
         */
        final Supplier<Item> saber;
        final SaberDuelGoal.Style style;
        Kind(double hp, double speed, double dmg, Supplier<Item> saber,
             SaberDuelGoal.Style style) {
            this.hp = hp; this.speed = speed; this.dmg = dmg; this.saber = saber; this.style = style;
        }
    }

    /**
     * Stored after the superclass constructor returns, which is why goal wiring must follow it.
     */
    private final Kind kind;

    public DuelistBossEntity(EntityType<? extends Monster> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        setItemSlot(EquipmentSlot.MAINHAND, LightsaberItem.lit(new ItemStack(kind.saber.get())));
        // A 25% chance to drop the held saber on death.
        setDropChance(EquipmentSlot.MAINHAND, 0.25f);
        // Goals are added here: registerGoals() runs inside the super
        // constructor, before kind is set.
        goalSelector.addGoal(1, new FloatGoal(this));
        // The style comes from kind, so this goal can only be built once kind is set; 1.15 is its
        // speed modifier.
        goalSelector.addGoal(2, new SaberDuelGoal(this, 1.15, kind.style));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are hunted with no tag filter.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Each kind gives the same 150 experience.
        this.xpReward = 150;
    }

    public Kind kind() { return kind; }

    @Override
    protected void registerGoals() {
        // Wired in the constructor: the kind isn't set during registerGoals.
    }

    /**
     * Only health, speed and damage come from kind; armor 10, knockback resistance 0.8 and follow
     * range 32 are shared by every kind.
     */
    public static AttributeSupplier.Builder attributes(Kind kind) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, kind.hp)
                .add(Attributes.MOVEMENT_SPEED, kind.speed)
                .add(Attributes.ATTACK_DAMAGE, kind.dmg)
                .add(Attributes.ARMOR, 10)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 32);
    }
}
