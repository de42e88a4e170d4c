// Stand-in for the Minecraft/NeoForge host: NbtAccounter.
package net.minecraft.nbt;

public class NbtAccounter {
    /**
     * Tracks nothing; Minecraft still limits depth.
     */
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
