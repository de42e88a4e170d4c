// Stand-in for the Minecraft/NeoForge host: SoundType.
package net.minecraft.world.level.block;

public class SoundType {
}
