// Stand-in for the Minecraft/NeoForge host: WorldPresets.
package net.minecraft.world.level.levelgen.presets;

public class WorldPresets {
}
