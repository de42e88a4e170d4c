// Stand-in for the Minecraft/NeoForge host: Potions.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public class Potions {
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));
}
