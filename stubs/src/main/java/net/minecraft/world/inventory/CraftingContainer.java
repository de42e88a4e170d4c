// Stand-in for the Minecraft/NeoForge host: CraftingContainer.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface CraftingContainer extends Container {
    int getWidth();
    int getHeight();
    List<ItemStack> getItems();
}
