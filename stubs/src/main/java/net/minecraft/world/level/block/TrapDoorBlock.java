// Stand-in for the Minecraft/NeoForge host: TrapDoorBlock.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
}
