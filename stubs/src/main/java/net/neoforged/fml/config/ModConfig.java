// Stand-in for the Minecraft/NeoForge host: ModConfig.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        CLIENT, COMMON;
    }
}
