// Stand-in for the Minecraft/NeoForge host: Vec3.
package net.minecraft.world.phys;

public class Vec3 {
}
