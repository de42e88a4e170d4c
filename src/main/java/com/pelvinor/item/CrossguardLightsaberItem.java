package com.pelvinor.item;

import net.minecraft.world.item.Item;

/**
 * Crossguard lightsaber: a standard blade with two short vented quillons. Like the crossguard
 * emitter, it hits one point harder and catches a few more bolts. Red blades get a black hilt,
 * the rest silver.
 */
public class CrossguardLightsaberItem extends LightsaberItem {

    public CrossguardLightsaberItem(Item.Properties properties, Color color) {
        super(properties, color, Style.CROSSGUARD, Effect.NONE,
                color == Color.RED ? Hilt.BLACK : Hilt.SILVER, 13.0f, -1.8f);
    }

    @Override
    public float deflectChance() {
        // The crossguard adds 0.05 to the base chance, so a base of 0.30 becomes 0.35.
        return super.deflectChance() + 0.05f;
    }
}
