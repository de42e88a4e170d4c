// Stand-in for the Minecraft/NeoForge host: WallSignBlock.
package net.minecraft.world.level.block;

public class WallSignBlock extends Block {
}
