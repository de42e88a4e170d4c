/*
 * Defines a non-stacking melee weapon whose main-hand damage and speed come from attribute
 * modifiers set in its constructor.
 */
package com.pelvinor.item;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** A vibroblade: a one-handed melee blade, quicker and harder-hitting than an iron sword. */
public class VibrobladeItem extends Item {

    public VibrobladeItem(Item.Properties properties) {
        // The modifiers use the vanilla base IDs and apply only in the main hand. Adding 7 to the
        // player's base of 1 gives 8 damage, and 4 − 2.2 gives 1.8 attacks per second, against an
        // iron sword's 6 damage and 1.6.
        super(properties.stacksTo(1).attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 7.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build()));
    }
}
