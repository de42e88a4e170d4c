// Stand-in for the Minecraft/NeoForge host: AABB.
package net.minecraft.world.phys;

public class AABB {
}
