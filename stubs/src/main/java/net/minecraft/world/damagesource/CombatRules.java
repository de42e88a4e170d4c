// Stand-in for the Minecraft/NeoForge host: CombatRules.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class CombatRules {
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        // Entity and source are ignored; Minecraft consults the weapon's enchantments.
        float eff = Math.min(20f, Math.max(armor / 5f, armor - 4f * damage / (toughness / 4f + 2f)));
        return damage * (1f - eff / 25f);
    }
}
