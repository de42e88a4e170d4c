// Stand-in for the Minecraft/NeoForge host: Feature.
package net.minecraft.world.level.levelgen.feature;

import java.util.function.Supplier;

public abstract class Feature<FC> {
    private final Supplier<FC> config;

    protected Feature(Supplier<FC> config) { this.config = config; }

    public FC defaultConfig() { return config.get(); }
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
