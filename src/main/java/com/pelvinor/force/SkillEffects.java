/*
 * Scales incoming damage by skill-tree multipliers. The victim's damage-taken multiplier is
 * applied first; then, if another player caused the damage, either the saber or the Force
 * multiplier is applied, with the matching heal.
 */
package com.pelvinor.force;

import com.pelvinor.item.LightsaberItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * The passive skill-tree effects applied on incoming damage: damage taken,
 * Force-power output with Siphon healing, and lightsaber output with Duelist healing.
 *
 * <p>The attacking player is resolved from the damage source's causing entity.
 */
@EventBusSubscriber(modid = "pelvinor")
public class SkillEffects {

    /**
     * LOW priority runs after normal-priority listeners, so these multipliers scale the amount
     * those listeners already set.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim) {
            // In PvP both this reduction and the attacker's bonus below apply, one after the
            // other.
            float taken = ForceData.get(victim).damageTakenMult();
            if (taken != 1f) {
                event.setAmount(event.getAmount() * taken);
            }
        }
        // Non-player and self-inflicted damage gets only the victim multiplier.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getEntity() == player) {
            return;
        }
        ForceData data = ForceData.get(player);
        if (event.getSource().is(DamageTypes.PLAYER_ATTACK)
                && player.getMainHandItem().getItem() instanceof LightsaberItem) {
            event.setAmount(event.getAmount() * data.saberDamageMult());
            if (data.has(Skill.DUELIST)) {
                // The heal uses the already scaled amount, e.g. 10 damage × 1.2 = 12, which heals
                // 1.2.
                player.heal(event.getAmount() * 0.10f);
            }
            // The early return keeps the saber and Force multipliers from stacking on one hit.
            return;
        }
        // Indirect magic damage is treated as Force-power damage; Siphon heals 15% of the scaled
        // amount.
        if (event.getSource().is(DamageTypes.INDIRECT_MAGIC)) {
            event.setAmount(event.getAmount() * data.forceDamageMult());
            if (data.has(Skill.SIPHON)) {
                player.heal(event.getAmount() * 0.15f);
            }
        }
    }
}
