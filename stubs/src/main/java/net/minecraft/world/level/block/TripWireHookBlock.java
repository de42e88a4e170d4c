// Stand-in for the Minecraft/NeoForge host: TripWireHookBlock.
package net.minecraft.world.level.block;

public class TripWireHookBlock extends Block {
}
