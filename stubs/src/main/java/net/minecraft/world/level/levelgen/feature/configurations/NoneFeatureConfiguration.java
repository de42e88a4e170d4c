// Stand-in for the Minecraft/NeoForge host: NoneFeatureConfiguration.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.function.Supplier;

public class NoneFeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    /**
     * A plain supplier here, not a Codec.
     */
    public static final Supplier<NoneFeatureConfiguration> CODEC = () -> INSTANCE;
}
