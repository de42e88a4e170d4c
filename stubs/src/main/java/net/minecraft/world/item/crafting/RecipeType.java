// Stand-in for the Minecraft/NeoForge host: RecipeType.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
}
