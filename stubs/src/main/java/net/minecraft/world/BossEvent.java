// Stand-in for the Minecraft/NeoForge host: BossEvent.
package net.minecraft.world;

public abstract class BossEvent {
    public enum BossBarColor {
        BLUE, RED, YELLOW;
    }
    public enum BossBarOverlay {
        NOTCHED_10, NOTCHED_6;
    }
}
