// Stand-in for the Minecraft/NeoForge host: PointedDripstoneBlock.
package net.minecraft.world.level.block;

public class PointedDripstoneBlock extends Block {
}
