// Stand-in for the Minecraft/NeoForge host: FeatureFlags.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.VANILLA;
}
