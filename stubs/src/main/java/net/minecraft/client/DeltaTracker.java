// Stand-in for the Minecraft/NeoForge host: DeltaTracker.
package net.minecraft.client;

public interface DeltaTracker {
    /**
     * Always 1; the game's values vary.
     */
    DeltaTracker ONE = new DeltaTracker() {};

    default float getGameTimeDeltaPartialTick(boolean runsNormally) { return 1f; }
    default float getGameTimeDeltaTicks() { return 1f; }
}
