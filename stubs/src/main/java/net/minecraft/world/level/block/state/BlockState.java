// Stand-in for the Minecraft/NeoForge host: BlockState.
package net.minecraft.world.level.block.state;

public class BlockState {
}
