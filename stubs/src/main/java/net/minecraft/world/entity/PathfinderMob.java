// Stand-in for the Minecraft/NeoForge host: PathfinderMob.
package net.minecraft.world.entity;

public abstract class PathfinderMob extends Mob {
}
