// Stand-in for the Minecraft/NeoForge host: ChainBlock.
package net.minecraft.world.level.block;

public class ChainBlock extends Block {
}
