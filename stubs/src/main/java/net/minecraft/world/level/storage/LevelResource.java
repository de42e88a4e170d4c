// Stand-in for the Minecraft/NeoForge host: LevelResource.
package net.minecraft.world.level.storage;

public class LevelResource {
}
