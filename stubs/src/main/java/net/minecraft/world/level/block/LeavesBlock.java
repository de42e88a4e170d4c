// Stand-in for the Minecraft/NeoForge host: LeavesBlock.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
}
