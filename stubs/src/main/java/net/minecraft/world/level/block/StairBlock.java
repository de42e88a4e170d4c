// Stand-in for the Minecraft/NeoForge host: StairBlock.
package net.minecraft.world.level.block;

public class StairBlock extends Block {
}
