// Stand-in for the Minecraft/NeoForge host: WorldPresets.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPresets {
    /**
     * Ignores the registries and returns an empty record.
     */
    public static WorldDimensions createNormalWorldDimensions(RegistryAccess registries) { return new WorldDimensions(); }
}
