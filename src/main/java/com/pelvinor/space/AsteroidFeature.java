/*
 * Fills a chunk of the space dimension with zero to three lumpy rock blobs studded with ores, as a
 * world-generation feature. place snaps the origin to its chunk and asks excluded whether the
 * chunk must stay empty. It then draws every choice from a generator seeded by the world seed and
 * chunk position, so the same chunk with the same seed always yields the same blobs.
 */
package com.pelvinor.space;

import com.pelvinor.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Procedural asteroid clusters scattered through the space dimension. Each cluster is a noise-deformed
 * rocky blob with embedded ore and the odd kyber crystal.
 */
public class AsteroidFeature extends Feature<NoneFeatureConfiguration> {
    public AsteroidFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /** True for chunks that must stay free of asteroids. */
    public static boolean excluded(int cx, int cz) {
        // x and z are the chunk's minimum block coordinates and bx, bz its centre; e.g. chunk
        // (3,-2) gives x=48, z=-32 and centre (56,-24).
        int x = cx << 4, z = cz << 4;
        int bx = x + 8, bz = z + 8;
        // Near the spawn platform at the origin.
        if (Math.abs(cx) < 6 && Math.abs(cz) < 6) return true;
        // Reserved rectangular region.
        if (x >= 3536 && x <= 3728 && z >= 3536 && z <= 5184) return true;
        // Keep fixed landmarks clear (the second one is the Star Destroyer).
        if (Math.hypot(bx + 1016, bz - 8) < 160) return true;
        // Centred on (-500, 700), the x and z of SpaceManager.STAR_DESTROYER, so no asteroid cuts
        // through the ship built there.
        if (Math.hypot(bx + 500, bz - 700) < 140) return true;
        return false;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        // Masking off the low four bits rounds down to the chunk corner even for negatives: x=-5
        // becomes -16, which the shift below turns into chunk -1.
        int ox = ctx.origin().getX() & ~15;
        int oz = ctx.origin().getZ() & ~15;
        int cx = ox >> 4, cz = oz >> 4;
        int bx = ox + 8, bz = oz + 8;
        if (excluded(cx, cz)) return false;

        // The chunk position times a fixed constant is XORed with the world seed, giving each
        // chunk its own reproducible stream; every later draw depends on the draws before it, so
        // reordering or adding calls on r reshapes all asteroid fields.
        RandomSource r = RandomSource.create(level.getSeed() ^ ChunkPos.asLong(cx, cz) * 0x9E3779B97F4A7C15L);
        double dist = Math.hypot(ox, oz);
        // Belts are the rings 250–450 and 1100–1300 blocks from the origin, measured from the
        // chunk corner.
        boolean belt = (dist > 250 && dist < 450) || (dist > 1100 && dist < 1300);

        // Outside the belts ~25% of chunks get a cluster; inside the belts they are dense.
        int clusters = belt ? 1 + r.nextInt(3) : (r.nextInt(4) == 0 ? 1 : 0);
        // Returning false reports that nothing was placed.
        if (clusters == 0) return false;

        BlockState[] rock = {
                Blocks.STONE.defaultBlockState(), Blocks.ANDESITE.defaultBlockState(),
                Blocks.TUFF.defaultBlockState(), Blocks.COBBLED_DEEPSLATE.defaultBlockState()
        };
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // All clusters of one chunk share the chunk-centre column and differ only in height,
        // radius and rock.
        for (int i = 0; i < clusters; i++) {
            int cyY = 20 + r.nextInt(260);
            // Radius is 2 to 5, or 2 to 7 with a one-in-six chance; the ±7 scan cube below bounds
            // the largest blobs.
            float R = 2.0f + r.nextFloat() * (r.nextInt(6) == 0 ? 5 : 3);
            BlockState base = rock[r.nextInt(rock.length)];
            double phase1 = r.nextGaussian(), phase2 = r.nextGaussian();

            for (int dx = -7; dx <= 7; dx++)
                for (int dy = -7; dy <= 7; dy++)
                    for (int dz = -7; dz <= 7; dz++) {
                        // Noise-deformed distance makes the blob lumpy (asteroid, not sphere).
                        double d = Math.sqrt(dx * dx + dy * dy * 1.4 + dz * dz)
                                + Math.sin(dx * 1.3 + phase1) * 0.8
                                + Math.cos(dz * 1.1 + phase2) * 0.8
                                + Math.sin(dy * 1.7) * 0.5;
                        // Weighting dy by 1.4 flattens the blob vertically, and the sine and
                        // cosine terms shift d by up to ±2.1, so the edges bulge and dent.
                        if (d > R) continue;
                        int y = cyY + dy;
                        // Keeps writes within heights 1 to 318; the parts of a blob outside that
                        // band are cut off.
                        if (y < 1 || y > 318) continue;

                        // Cumulative thresholds: 1.2% kyber ore, 2.8% iron, 2% copper, 1% gold,
                        // 0.4% diamond, 22.6% a random rock, and the remaining 70% the cluster's
                        // base rock.
                        float roll = r.nextFloat();
                        BlockState st;
                        if (roll < 0.012f) st = ModBlocks.KYBER_ORE.get().defaultBlockState();
                        else if (roll < 0.040f) st = Blocks.IRON_ORE.defaultBlockState();
                        else if (roll < 0.060f) st = Blocks.COPPER_ORE.defaultBlockState();
                        else if (roll < 0.070f) st = Blocks.GOLD_ORE.defaultBlockState();
                        else if (roll < 0.074f) st = Blocks.DIAMOND_ORE.defaultBlockState();
                        else st = roll < 0.30f ? rock[r.nextInt(rock.length)] : base;

                        // bx ± 7 spans the chunk corner +1 to +15, so every write stays inside
                        // this chunk; UPDATE_CLIENTS sends the change to clients without neighbour
                        // updates.
                        level.setBlock(pos.set(bx + dx, y, bz + dz), st, Block.UPDATE_CLIENTS);
                    }
        }
        return true;
    }
}
