// Stand-in for the Minecraft/NeoForge host: WorldDataConfiguration.
package net.minecraft.world.level;

/**
 * Holds no fields, unlike Minecraft's data-pack and feature-flag settings.
 */
public record WorldDataConfiguration() {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
