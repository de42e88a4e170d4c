// Stand-in for the Minecraft/NeoForge host: LanternBlock.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
}
