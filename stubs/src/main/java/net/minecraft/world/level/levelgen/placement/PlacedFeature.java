// Stand-in for the Minecraft/NeoForge host: PlacedFeature.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public record PlacedFeature(Feature<?> feature) {
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) { return place(feature, level, generator, random, origin); }

    private static <FC> boolean place(Feature<FC> f, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return f.place(new FeaturePlaceContext<>(level, generator, random, origin, f.defaultConfig()));
    }
}
