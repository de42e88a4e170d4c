// Stand-in for the Minecraft/NeoForge host: RedstoneLampBlock.
package net.minecraft.world.level.block;

public class RedstoneLampBlock extends Block {
}
