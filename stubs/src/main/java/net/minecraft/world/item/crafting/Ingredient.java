// Stand-in for the Minecraft/NeoForge host: Ingredient.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
