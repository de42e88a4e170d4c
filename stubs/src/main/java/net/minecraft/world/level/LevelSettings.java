// Stand-in for the Minecraft/NeoForge host: LevelSettings.
package net.minecraft.world.level;

public class LevelSettings {
}
