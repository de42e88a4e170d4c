// Stand-in for the Minecraft/NeoForge host: PlacedFeature.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public record PlacedFeature(Feature<?> feature, List<Modifier> placement) {
    /** One placement modifier of the data: from a position, the positions it leads to. */
    public interface Modifier {
        Stream<BlockPos> positions(WorldGenLevel level, RandomSource random, BlockPos pos);

        static Modifier rarity(int chance) { return (l, r, p) -> r.nextFloat() < 1f / chance ? Stream.of(p) : Stream.empty(); }
        static Modifier inSquare() { return (l, r, p) -> Stream.of(p.offset(r.nextInt(16), 0, r.nextInt(16))); }
        static Modifier heightmap(Heightmap.Types type) { return (l, r, p) -> Stream.of(l.getLevel().getHeightmapPos(type, p)); }
    }

    /**
     * Places with the feature's default config, where Minecraft uses the configured feature's own
     * config.
     */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        Stream<BlockPos> at = Stream.of(origin);
        for (Modifier m : placement) at = at.flatMap(p -> m.positions(level, random, p));
        boolean placed = false;
        for (BlockPos p : at.toList()) placed |= place(feature, level, generator, random, p);
        return placed;
    }

    private static <FC> boolean place(Feature<FC> f, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return f.place(new FeaturePlaceContext<>(level, generator, random, origin, f.defaultConfig()));
    }
}
