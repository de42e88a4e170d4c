// Stand-in for the Minecraft/NeoForge host: FeatureFlags.
package net.minecraft.world.flag;

public class FeatureFlags {
}
