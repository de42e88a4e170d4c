// Stand-in for the Minecraft/NeoForge host: ItemDecoratorHandler.
package net.neoforged.neoforge.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemDecoratorHandler {
    private static final Map<Item, List<IItemDecorator>> DECORATORS = new HashMap<>();

    public static void register(Item item, IItemDecorator decorator) { DECORATORS.computeIfAbsent(item, i -> new ArrayList<>()).add(decorator); }

    public static void render(GuiGraphics g, Font font, ItemStack stack, int x, int y) {
        for (IItemDecorator d : DECORATORS.getOrDefault(stack.getItem(), List.of())) d.render(g, font, stack, x, y);
    }
}
