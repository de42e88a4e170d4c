// Stand-in for the Minecraft/NeoForge host: LevelSummary.
package net.minecraft.world.level.storage;

public class LevelSummary {
}
