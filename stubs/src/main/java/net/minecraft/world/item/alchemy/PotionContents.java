// Stand-in for the Minecraft/NeoForge host: PotionContents.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Holder<Potion> potion) {
    /**
     * The potion argument is ignored; the game also stores it as the stack's potion contents.
     */
    public static ItemStack createItemStack(Item item, Holder<Potion> potion) { return new ItemStack(item); }
}
