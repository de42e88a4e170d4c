package com.pelvinor.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/**
 * A set of plans for a design. It stays in the crafting grid after being
 * used, so it can be crafted with as often as you like.
 */
public class BlueprintItem extends Item {

    /** Name of the design these plans are for. */
    public final String design;

    public BlueprintItem(String design) {
        super(new Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
        this.design = design;
    }

    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        // Always true, so the grid keeps a blueprint after every craft.
        return true;
    }

    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        // Only one copy is returned, matching the stack size of 1.
        return stack.copyWithCount(1);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.literal("\u00a7bPlans: " + design));
        tip.add(Component.literal("\u00a77Craft with it as often as you like: it stays in the grid"));
    }
}
