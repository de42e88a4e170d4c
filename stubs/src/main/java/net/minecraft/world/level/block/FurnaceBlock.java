// Stand-in for the Minecraft/NeoForge host: FurnaceBlock.
package net.minecraft.world.level.block;

public class FurnaceBlock extends Block {
}
