// Stand-in for the Minecraft/NeoForge host: VoxelShape.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
}
