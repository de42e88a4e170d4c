// Stand-in for the Minecraft/NeoForge host: SharedConstants.
package net.minecraft;

public class SharedConstants {
    /**
     * Fixed name; the game reports its own build.
     */
    private static final WorldVersion VERSION = () -> "1.21.1";
    public static WorldVersion getCurrentVersion() { return VERSION; }
}
