// Stand-in for the Minecraft/NeoForge host: LevelSummary.
package net.minecraft.world.level.storage;

public class LevelSummary {
    private final String id;
    private final long lastPlayed;

    public LevelSummary(String id, long lastPlayed) { this.id = id; this.lastPlayed = lastPlayed; }

    public String getLevelId() { return id; }
    /**
     * Gives the folder name, not a stored display name.
     */
    public String getLevelName() { return id; }
    public long getLastPlayed() { return lastPlayed; }
    public boolean isLocked() { return false; }
    public boolean isDisabled() { return false; }
    public boolean primaryActionActive() { return true; }
    public boolean requiresManualConversion() { return false; }
}
