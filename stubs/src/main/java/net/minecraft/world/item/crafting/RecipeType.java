// Stand-in for the Minecraft/NeoForge host: RecipeType.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
    RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>() {
        @Override public String toString() { return "minecraft:crafting"; }
    };
}
