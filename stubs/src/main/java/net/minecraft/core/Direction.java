// Stand-in for the Minecraft/NeoForge host: Direction.
package net.minecraft.core;

public enum Direction {
    DOWN, EAST, NORTH, SOUTH, UP, WEST;
    public enum Axis {
        X, Y, Z;
    }
    public enum Plane {
        HORIZONTAL;
    }
}
