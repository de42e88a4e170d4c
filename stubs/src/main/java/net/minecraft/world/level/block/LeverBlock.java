// Stand-in for the Minecraft/NeoForge host: LeverBlock.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
}
