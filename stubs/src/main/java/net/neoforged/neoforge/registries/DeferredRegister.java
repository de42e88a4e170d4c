// Stand-in for the Minecraft/NeoForge host: DeferredRegister.
package net.neoforged.neoforge.registries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class DeferredRegister<T> {
    public static class Blocks extends DeferredRegister<Block> {
    }
    public static class Items extends DeferredRegister<Item> {
    }
}
