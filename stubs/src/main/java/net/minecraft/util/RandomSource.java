// Stand-in for the Minecraft/NeoForge host: RandomSource.
package net.minecraft.util;

public class RandomSource {
}
