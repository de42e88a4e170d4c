// Stand-in for the Minecraft/NeoForge host: ChestBlock.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
}
