// Stand-in for the Minecraft/NeoForge host: CraftingInput.
package net.minecraft.world.item.crafting;

public class CraftingInput {
}
