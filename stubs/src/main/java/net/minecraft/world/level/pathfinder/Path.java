// Stand-in for the Minecraft/NeoForge host: Path.
package net.minecraft.world.level.pathfinder;

public class Path {
}
