// Stand-in for the Minecraft/NeoForge host: CraftingRecipe.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe {
}
