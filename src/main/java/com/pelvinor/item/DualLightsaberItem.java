package com.pelvinor.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Lightsabers built for dual wielding, in Shoto or Jar Kai style. A hit can be
 * followed by a second offhand strike, either from the twin blade of a Jar Kai
 * saber held with an empty offhand or from an active lightsaber in the offhand.
 */
public class DualLightsaberItem extends LightsaberItem {

    public enum DualStyle { SHOTO, JARKAI }

    private final DualStyle dualStyle;

    public DualLightsaberItem(Item.Properties properties, Color color, DualStyle style) {
        // Shoto gets 7 damage and -0.9 speed, Jar Kai 9 damage and -1.3 speed; white blades take
        // the white hilt, all others silver.
        super(properties, color,
            style == DualStyle.SHOTO ? Style.SHOTO : Style.JARKAI,
            Effect.NONE,
            color == Color.WHITE ? Hilt.WHITE : Hilt.SILVER,
            style == DualStyle.SHOTO ? 7F : 9F,
            style == DualStyle.SHOTO ? -0.9F : -1.3F);
        this.dualStyle = style;
    }

    public DualStyle getDualStyle() {
        return dualStyle;
    }

    /** True when a Jar Kai saber is in the main hand and the offhand is empty. */
    public static boolean showsTwin(LivingEntity entity) {
        return entity.getMainHandItem().getItem() instanceof DualLightsaberItem d
            && (d.dualStyle == DualStyle.JARKAI && entity.getOffhandItem().isEmpty());
    }

    /** After a successful hit, strikes again with the offhand if a twin or offhand blade is available. */
    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        boolean hit = super.hurtEnemy(stack, target, attacker);
        ItemStack off = attacker.getOffhandItem();
        // A Jar Kai saber only counts as having a twin blade while its own stack is active and the
        // offhand is empty, the same offhand rule showsTwin uses.
        boolean extended = dualStyle == DualStyle.JARKAI && off.isEmpty() && isActive(stack);
        if (hit && (extended || (off.getItem() instanceof LightsaberItem && isActive(off)))) {
            attacker.swing(net.minecraft.world.InteractionHand.OFF_HAND, true);
            // Clears the hit cooldown set by the first strike; without this the offhand hurt call
            // would be ignored or reduced while the target is still invulnerable.
            target.invulnerableTime = 0;
            target.hurt(attacker.damageSources().mobAttack(attacker),
                dualStyle == DualStyle.SHOTO ? 3F : 4F);
        }
        // Reports only the first hit, so the offhand strike never changes the result.
        return hit;
    }
}
