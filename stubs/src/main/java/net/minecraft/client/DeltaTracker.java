// Stand-in for the Minecraft/NeoForge host: DeltaTracker.
package net.minecraft.client;

public interface DeltaTracker {
}
