// Stand-in for the Minecraft/NeoForge host: Tags.
package net.neoforged.neoforge.common;

public class Tags {
    public static class Biomes {
    }
    public static class Blocks {
    }
}
