// Stand-in for the Minecraft/NeoForge host: ClipContext.
package net.minecraft.world.level;

public class ClipContext {
    public enum Block {
        COLLIDER;
    }
    public enum Fluid {
        NONE;
    }
}
