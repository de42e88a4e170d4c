// Stand-in for the Minecraft/NeoForge host: HolderLookup.
package net.minecraft.core;

public interface HolderLookup {
    public interface Provider {
    }
}
