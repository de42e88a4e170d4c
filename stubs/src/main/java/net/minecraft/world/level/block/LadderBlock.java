// Stand-in for the Minecraft/NeoForge host: LadderBlock.
package net.minecraft.world.level.block;

public class LadderBlock extends Block {
}
