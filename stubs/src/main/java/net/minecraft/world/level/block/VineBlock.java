// Stand-in for the Minecraft/NeoForge host: VineBlock.
package net.minecraft.world.level.block;

public class VineBlock extends Block {
}
