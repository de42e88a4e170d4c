// Stand-in for the Minecraft/NeoForge host: FeatureFlagSet.
package net.minecraft.world.flag;

/**
 * Carries no flags.
 */
public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();
}
