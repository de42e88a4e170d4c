// Stand-in for the Minecraft/NeoForge host: HitResult.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        BLOCK;
    }
}
