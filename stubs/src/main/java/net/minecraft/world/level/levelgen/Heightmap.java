// Stand-in for the Minecraft/NeoForge host: Heightmap.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, WORLD_SURFACE;
    }
}
