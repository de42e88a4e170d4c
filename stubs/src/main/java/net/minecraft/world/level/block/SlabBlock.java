// Stand-in for the Minecraft/NeoForge host: SlabBlock.
package net.minecraft.world.level.block;

public class SlabBlock extends Block {
}
