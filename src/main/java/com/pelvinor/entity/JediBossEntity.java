/*
 * A neutral boss mob that spawns holding a lit Temple Guard pike and fights through SaberDuelGoal
 * in the JEDI style. Its target goals choose whoever hurt it first, then the nearest
 * DarthVaderBossEntity, then the nearest SithBossEntity. No goal targets players on sight, so it
 * fights a player only after being struck.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.SaberDuelGoal;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Temple Guardian: a Jedi saber duelist with a guard pike. Hunts Sith bosses and fights
 * players only when hurt or set on them; talking and kyber consecration are handled in
 * PelviNorEvents.
 */
public class JediBossEntity extends PathfinderMob {
    public JediBossEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // The pike is set in the constructor, so each new guardian holds it lit from the moment it
        // spawns.
        setItemSlot(EquipmentSlot.MAINHAND, LightsaberItem.lit(new ItemStack(ModItems.TEMPLE_GUARD_PIKE.get())));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 200.0).add(Attributes.MOVEMENT_SPEED, 0.32)
            .add(Attributes.ATTACK_DAMAGE, 12.0).add(Attributes.ARMOR, 10.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Priority 2 ranks dueling ahead of strolling (3) and looking at players (4).
        goalSelector.addGoal(2, new SaberDuelGoal(this, 1.15, SaberDuelGoal.JEDI));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        // Retaliation has the top target priority, so a guardian that is hurt turns on its
        // attacker, player or not, ahead of any Sith it was hunting.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, DarthVaderBossEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, SithBossEntity.class, true));
    }
}
