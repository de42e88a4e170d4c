/*
 * Represents one blaster attachment as an item, and reads and writes the list of attachments
 * installed on a blaster stack. Installed mods live as enum names in a "Mods" string list inside
 * the stack's custom data. mods parses that list, has and install build on it, and install allows
 * one of each mod up to the blaster's rail count.
 */
package com.pelvinor.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * Blaster attachment. Installed mods are stored by name in the blaster's
 * custom data; each blaster takes as many as it has rails.
 */
public class BlasterModItem extends Item {

    /**
     * Rail count assumed for stacks whose item is not a BlasterItem.
     */
    public static final int MAX_MODS = 3;

    /**
     * Mods are stored by constant name, so renaming a constant makes copies already installed on
     * blasters unreadable, and mods drops them.
     */
    public enum Mod {
        SCOPE("Targeting Scope", "Pinpoint accuracy, +10% damage"),
        CAPACITOR("Extended Power Cell", "Twice as many shots per power cell"),
        HEAT_SINK("Heat Sink", "Fires 40% faster"),
        OVERCHARGER("Overcharger", "+30% damage, fires 20% slower");

        public final String title;
        public final String effect;

        Mod(String title, String effect) {
            this.title = title;
            this.effect = effect;
        }
    }

    public final Mod mod;

    public BlasterModItem(Mod mod) {
        super(new Properties().stacksTo(16));
        this.mod = mod;
    }

    public static List<Mod> mods(ItemStack blaster) {
        List<Mod> out = new ArrayList<>();
        // copyTag gives a copy, so reading never changes the stack. A stack without custom data
        // reads as empty, and getList returns an empty list when the key is absent or holds
        // another type.
        CompoundTag tag = blaster.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        for (Tag t : tag.getList("Mods", Tag.TAG_STRING)) {
            try {
                // A name that matches no constant throws and is skipped, so the result holds only
                // known mods, in stored order.
                out.add(Mod.valueOf(t.getAsString()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return out;
    }

    public static boolean has(ItemStack blaster, Mod m) {
        return mods(blaster).contains(m);
    }

    /** Installs a mod; returns null on success or the reason it failed. */
    public static String install(ItemStack blaster, Mod m) {
        List<Mod> now = mods(blaster);
        if (now.contains(m)) return "That blaster already has a " + m.title + ".";
        // Checked after the duplicate test. A blaster whose rails() is 2, holding SCOPE and
        // HEAT_SINK, refuses CAPACITOR for lack of a rail, while a second SCOPE gets the duplicate
        // message instead.
        int rails = blaster.getItem() instanceof BlasterItem b ? b.rails() : MAX_MODS;
        if (now.size() >= rails) return "No free rail: this blaster takes " + rails + " attachments.";
        // The tag is a copy, so the component has to be set again below; changing the copy alone
        // would leave the stack untouched.
        CompoundTag tag = blaster.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag list = tag.getList("Mods", Tag.TAG_STRING);
        list.add(StringTag.valueOf(m.name()));
        tag.put("Mods", list);
        blaster.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.literal("\u00a7b" + mod.effect));
        tip.add(Component.literal("\u00a78Blaster in main hand, this in off hand, sneak + right-click"));
    }
}
