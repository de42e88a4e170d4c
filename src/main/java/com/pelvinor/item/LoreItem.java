package com.pelvinor.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Flavor item with a few lines of Star Wars lore on its tooltip. */
public class LoreItem extends Item {
    private final String[] lines;

    /**
     * The array is kept as passed, not copied; each entry becomes one tooltip line in order, and
     * no lines means no lore tooltip.
     */
    public LoreItem(Properties p, String... lines) {
        super(p);
        this.lines = lines;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        for (String l : lines) tip.add(Component.literal(l));
    }
}
