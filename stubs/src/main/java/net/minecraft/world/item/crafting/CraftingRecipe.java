// Stand-in for the Minecraft/NeoForge host: CraftingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface CraftingRecipe {
    boolean matches(CraftingInput input, Level level);
    ItemStack getResultItem(HolderLookup.Provider registries);
    NonNullList<Ingredient> getIngredients();

    default int hostWidth() { return 3; }

    /**
     * The game leaves assemble to each recipe; here it defaults to a copy of the fixed result.
     */
    default ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return getResultItem(registries).copy(); }
    default RecipeType<CraftingRecipe> getType() { return RecipeType.CRAFTING; }
    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.getItem().hasCraftingRemainingItem(s)) out.set(i, s.getItem().getCraftingRemainingItem(s));
        }
        return out;
    }
}
