// Stand-in for the Minecraft/NeoForge host: DoorBlock.
package net.minecraft.world.level.block;

public class DoorBlock extends Block {
}
