package com.pelvinor.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

/**
 * The beskar chestplate. With the Mandalorian helmet, leggings and boots it makes the beskar set
 * (ArmorSets.fullSet), and bounty hunters and Boba Fett know it on sight.
 */
public class MandalorianArmorItem extends ArmorItem {

    /**
     * Adds nothing to ArmorItem; the type argument decides which slot it fits.
     */
    public MandalorianArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }
}
