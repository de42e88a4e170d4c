// Stand-in for the Minecraft/NeoForge host: FarmBlock.
package net.minecraft.world.level.block;

public class FarmBlock extends Block {
}
