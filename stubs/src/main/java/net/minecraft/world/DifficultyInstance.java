// Stand-in for the Minecraft/NeoForge host: DifficultyInstance.
package net.minecraft.world;

public class DifficultyInstance {
}
