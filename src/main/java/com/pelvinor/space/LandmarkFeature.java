/*
 * Builds one hand-coded surface structure around the feature origin. The Kind chosen at
 * construction selects the layout routine, and Hoth picks one of two layouts at random. Each
 * routine writes blocks through a Builder that holds the level, the origin and the random source,
 * so every coordinate in the routines is an offset from the origin. Builder records the positions
 * written through connected(), and place() calls finish() after the routine so those blocks
 * re-solve their shapes once all their neighbours exist. Chests get loot tables and a seed from
 * the random source, and spawned mobs are made persistent.
 */
package com.pelvinor.space;

import com.pelvinor.block.PowerGeneratorBlock;
import com.pelvinor.block.RayShieldBlock;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Procedural landmark structures placed as world-gen features on the planet surfaces;
 * everything is plain block fills with vanilla loot chests.
 */
public class LandmarkFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Selects the layout that place() builds, one switch branch per value.
     */
    public enum Kind { HOTH, ENDOR, MUSTAFAR, KAMINO, KASHYYYK }

    private final Kind kind;

    public LandmarkFeature(Kind kind) {
        // The feature takes no configuration, so all variation comes from kind and the context's
        // random source.
        super(NoneFeatureConfiguration.CODEC);
        this.kind = kind;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // All routines share this Builder, so its connect list collects every connected() write
        // made during this placement.
        Builder b = new Builder(context.level(), context.origin(), context.random());
        switch (kind) {
            case HOTH -> {
                // Even odds between the hall and the ruin.
                if (b.random.nextBoolean()) echoBase(b); else shieldRuin(b);
            }
            case ENDOR -> ewokVillage(b);
            case MUSTAFAR -> miningOutpost(b);
            case KAMINO -> cloningPlatform(b);
            case KASHYYYK -> wookieeCamp(b);
        }
        // Must run after the routine, because shape solving reads neighbours and only sees blocks
        // already written.
        b.finish();
        // Reports success even if set() skipped every write for being outside the build height.
        return true;
    }

    // ---- Hoth: half-buried echo base hall ----
    private static void echoBase(Builder b) {
        BlockState ice = defaultState(Blocks.PACKED_ICE);
        BlockState hull = defaultState(Blocks.WHITE_CONCRETE);
        BlockState floor = defaultState(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState snow = defaultState(Blocks.SNOW_BLOCK);
        // Hull shell spans x -6..6, y -1..6, z -4..8.
        b.box(-6, -1, -4, 6, 6, 8, hull);
        // The clear reaches z = -4, the front wall, so that face stays open over x -5..5 and y
        // 0..5, while the back wall at z = 8 remains.
        b.clear(-5, 0, -4, 5, 5, 7);
        // The floor starts at z = -3, leaving the z = -4 row of the bottom layer as hull.
        b.box(-5, -1, -3, 5, -1, 7, floor);
        b.box(-6, 7, -4, 6, 7, 8, snow);
        b.foundation(-6, -4, 6, 8, ice);      // stilts over the glacier
        // x takes -5, 0 and 5, giving three ceiling lights.
        for (int x = -5; x <= 5; x += 5) b.set(x, 5, 2, defaultState(Blocks.SEA_LANTERN));
        b.set(-4, 0, 6, ModBlocks.POWER_GENERATOR.get().defaultBlockState());
        b.chest(4, 0, 6, "chests/igloo_chest");
        b.chest(3, 0, 6, "chests/simple_dungeon");
        // ray-shield across the airlock
        BlockState shield = ModBlocks.RAY_SHIELD.get().defaultBlockState()
                .setValue(RayShieldBlock.RED, false);
        // Fills 5 by 4 = 20 blocks of the open front face at z = -4.
        for (int x = -2; x <= 2; x++) for (int y = 0; y <= 3; y++) b.set(x, y, -4, shield);
        // winding trench in front of the hall
        for (int x = -11; x <= 11; x++) {
            // The trench snakes between z = -10 and -8; for x = 4, sin(1.6) * 1.5 is about 1.50,
            // which rounds to 1, so z = -8.
            int z = -9 + (int)Math.round(Math.sin(x * 0.4) * 1.5);
            // Each trench column is two blocks wide in z, two air layers over two ice layers.
            b.clear(x, 0, z, x, 1, z + 1);
            b.box(x, -2, z, x, -1, z + 1, ice);
            // Java's remainder is 0 for negative multiples too, so wall posts fall at x = -9, -6,
            // -3, 0, 3, 6 and 9.
            b.set(x, 0, z - 1, x % 3 == 0 ? defaultState(Blocks.STONE_BRICK_WALL) : snow);
            // Only x = -7, 0 and 7 pass, giving three anvil and lantern pairs.
            if (x % 7 == 0) {
                b.set(x, 1, z - 1, defaultState(Blocks.ANVIL));
                b.set(x, 0, z + 2, defaultState(Blocks.LANTERN));
            }
        }
        b.mob(ModEntities.CLONE_TROOPER.get(), 0, 0, 2, 0);
    }

    // ---- Hoth: collapsed shield-generator ruin ----
    private static void shieldRuin(Builder b) {
        BlockState metal = defaultState(Blocks.IRON_BLOCK);
        BlockState stone = defaultState(Blocks.POLISHED_ANDESITE);
        BlockState dish = defaultState(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState scorch = defaultState(Blocks.BLACK_CONCRETE);
        b.foundation(-6, -6, 6, 6, defaultState(Blocks.PACKED_ICE));
        // With radius 1, cyl includes d <= 1.35, so the pillar is a plus of five columns, since
        // the corners at d of about 1.41 miss.
        b.cyl(0, 0, -1, 6, 1, stone, false);                        // central reactor pillar
        // The ring clears every column with d <= 1.0 over y 2..9, which removes the pillar's five
        // columns there, so the pillar stands only from y -1 to 1.
        b.cyl(0, 0, 2, 9, 2.0, metal, true);                        // emitter platform (hollow ring)
        b.cyl(0, 0, 2, 9, 1.0, defaultState(Blocks.AIR), false);    // open core
        // shattered dish: curved slabs thinning toward the rim, one quarter missing
        for (int x = -7; x <= 7; x++) for (int z = -7; z <= 7; z++) {
            double r = Math.sqrt(x * x + z * z);
            // Keeps cells between radius 2.5 and 7.2, randomly drops about 28%, and leaves out the
            // whole quadrant with x > 3 and z < 0.
            if (r > 7.2 || r < 2.5 || b.random.nextFloat() < 0.28f || (x > 3 && z < 0)) continue;
            // Height bowls up with radius and drops with x through integer division; x = -7, z = 0
            // gives 10 + round(3.43) - 0 = 13, while x = 7, z = 0 gives 10 + 3 - 4 = 9.
            int y = 10 + (int)Math.round(r * r * 0.07) - (x + 7) / 3;   // rises + leans = broken
            b.set(x, y, z, b.random.nextFloat() < 0.15f ? scorch : dish);
        }
        for (int i = 0; i < 14; i++) {
            // nextInt(23) - 11 gives offsets from -11 to 11.
            int x = b.random.nextInt(23) - 11, z = b.random.nextInt(23) - 11;
            // Debris sits at the first open height above solid ground.
            int gy = b.ground(x, z);
            b.set(x, gy, z, b.random.nextBoolean()
                    ? defaultState(Blocks.IRON_BARS) : defaultState(Blocks.CHAIN));
            if (b.random.nextInt(3) == 0) b.set(x, gy + 1, z, defaultState(Blocks.SNOW));
        }
        // Replaces the pillar's centre block at y = 0.
        b.set(0, 0, 0, ModBlocks.POWER_GENERATOR.get().defaultBlockState());
        b.chest(1, 0, 0, "chests/abandoned_mineshaft");
    }

    // ---- Endor: ewok village in giant trees, plank bridges ----
    private static void ewokVillage(Builder b) {
        int[][] trees = {{-7, -6}, {7, -5}, {0, 7}};
        BlockState log = defaultState(Blocks.DARK_OAK_LOG);
        BlockState plank = defaultState(Blocks.SPRUCE_PLANKS);
        BlockState thatch = defaultState(Blocks.HAY_BLOCK);
        // The deck height is 11, 12 or 13, shared by all three trees so the bridges meet level
        // decks.
        int deck = 11 + b.random.nextInt(3);
        for (int[] t : trees) {
            // With radius 2, the stump covers the 21 columns where dx² + dz² <= 5, which drops the
            // four corners.
            b.pillarDown(t[0], t[1], 0, log, 2);                    // the giant tree stump below ground
            // A radius of 1.6 admits d <= 1.95, making the trunk a 3 by 3 block of columns.
            b.cyl(t[0], t[1], 0, deck + 9, 1.6, log, false);
            b.cyl(t[0], t[1], deck + 9, deck + 12, 3.5, defaultState(Blocks.SPRUCE_LEAVES), false);
            b.cyl(t[0], t[1], deck, deck, 4.2, plank, false);
            ring(b, t[0], t[1], deck + 1, 4.2, defaultState(Blocks.SPRUCE_FENCE));
            // The ladder stands at z + 2, just outside the 3 by 3 trunk, and facing south leaves
            // it resting against the trunk block at z + 1.
            for (int y = 0; y < deck; y++)
                b.set(t[0], y, t[1] + 2, defaultState(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.SOUTH));
            // Opens the deck above the ladder's top rung, which is at deck - 1.
            b.set(t[0], deck, t[1] + 2, defaultState(Blocks.AIR));  // ladder hole through the deck
            b.set(t[0], deck, t[1] + 3, defaultState(Blocks.AIR));
            int hx = t[0] + 2, hz = t[1] - 2;                       // hut cornered off the deck
            // A radius of 1.6 gives 3 by 3 columns, and only the centre has d <= 0.6, so the hut
            // is eight wall columns around one air column.
            b.cyl(hx, hz, deck + 1, deck + 3, 1.6, defaultState(Blocks.STRIPPED_SPRUCE_LOG), true);
            for (int i = 0; i < 3; i++)
                b.cyl(hx, hz, deck + 4 + i, deck + 4 + i, 2.4 - i * 0.9, thatch, false);
            // Placed in the hut's cleared centre column.
            b.set(hx, deck + 3, hz, defaultState(Blocks.LANTERN));
        }
        // Three bridges close a triangle between the tree decks.
        bridge(b, trees[0][0], trees[0][1], trees[1][0], trees[1][1], deck);
        bridge(b, trees[1][0], trees[1][1], trees[2][0], trees[2][1], deck);
        bridge(b, trees[2][0], trees[2][1], trees[0][0], trees[0][1], deck);
        // Resolves to (-3, deck + 1, 7), on the third tree's deck.
        b.chest(trees[2][0] - 3, deck + 1, trees[2][1], "chests/village/village_taiga_house");
        for (int[] t : trees) b.mob(ModEntities.EWOK.get(), t[0] + 3, deck + 1, t[1], b.random.nextFloat() * 360f);
    }

    private static void bridge(Builder b, int x0, int z0, int x1, int z1, int deck) {
        // Walks the straight line between two tree centres; for trees 0 to 1, dx = 14, dz = 1 and
        // len is about 14.04.
        double dx = x1 - x0, dz = z1 - z0, len = Math.sqrt(dx * dx + dz * dz);
        // Half-block steps keep the rounded cells from skipping squares along diagonals.
        for (double t = 0; t <= len; t += 0.5) {
            int x = (int)Math.round(x0 + dx * (t / len)), z = (int)Math.round(z0 + dz * (t / len));
            // sag is 0 near the ends and 1 when sin exceeds about 0.417, roughly the middle 73% of
            // the span.
            int sag = (int)Math.round(Math.sin(t / len * Math.PI) * 1.2);
            // Skips steps where both the deck height and the sagged height are already filled, so
            // the decks themselves are left as they are.
            if (!b.get(x, deck, z).isAir() && !b.get(x, deck - sag, z).isAir()) continue;
            b.set(x, deck - sag, z, defaultState(Blocks.SPRUCE_SLAB));
            // Keeps one block of headroom above each slab.
            b.set(x, deck - sag + 1, z, defaultState(Blocks.AIR));
        }
    }

    // ---- Mustafar: geothermal mining outpost ----
    private static void miningOutpost(Builder b) {
        BlockState deck = defaultState(Blocks.POLISHED_BLACKSTONE);
        BlockState rim = defaultState(Blocks.POLISHED_BLACKSTONE_BRICKS);
        BlockState girder = defaultState(Blocks.POLISHED_BASALT);
        // The deck sits four blocks above the origin.
        int y = 4;
        // x and z each take -9, -3, 3 and 9, giving 16 stilts.
        for (int x = -9; x <= 9; x += 6) for (int z = -9; z <= 9; z += 6) {
            // A radius of 1 covers dx² + dz² <= 2, a 3 by 3 footing from y = 3 downward.
            b.pillarDown(x, z, y - 1, girder, 1);
            b.box(x, 0, z, x, y - 1, z, girder);
        }
        b.box(-9, y, -9, 9, y, 9, deck);
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++)
            if (Math.abs(x) == 9 || Math.abs(z) == 9) b.set(x, y, z, rim);
        // Fence lines along the two z edges use connected() so finish() joins the bars.
        for (int x = -9; x <= 9; x++) { b.connected(x, y + 1, -9, defaultState(Blocks.IRON_BARS)); b.connected(x, y + 1, 9, defaultState(Blocks.IRON_BARS)); }
        // z stops at ±8 because the corner posts were placed by the previous loop.
        for (int z = -8; z <= 8; z++) { b.connected(-9, y + 1, z, defaultState(Blocks.IRON_BARS)); b.connected(9, y + 1, z, defaultState(Blocks.IRON_BARS)); }
        // Shell columns have 1.2 < d <= 2.55 and the plus of columns within 1.2 is cleared,
        // leaving a hollow core over y 5..16.
        b.cyl(4, 4, y + 1, y + 12, 2.2, defaultState(Blocks.CHISELED_POLISHED_BLACKSTONE), true);  // extractor tower
        // Magma runs from y = -2 to 4 under the tower core, replacing the deck blocks at its
        // centre.
        b.cyl(4, 4, y - 6, y, 1.0, defaultState(Blocks.MAGMA_BLOCK), false);                       // lava shaft
        b.cyl(4, 4, y + 13, y + 13, 3.2, rim, false);
        // yy takes 9, 12 and 15; (4, yy, 2) is two blocks from the tower centre and lies in its
        // wall.
        for (int yy = y + 5; yy <= y + 12; yy += 3)
            b.set(4, yy, 2, defaultState(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));
        // i picks the corners (1,1), (1,7), (7,1) and (7,7) around the tower, each a chain from y
        // + 1 to y + 6.
        for (int i = 0; i < 4; i++) b.box(4 + (i < 2 ? -3 : 3), y + 1, 4 + (i % 2 == 0 ? -3 : 3), 4 + (i < 2 ? -3 : 3), y + 6, 4 + (i % 2 == 0 ? -3 : 3), defaultState(Blocks.CHAIN));
        b.box(-8, y + 1, -8, -2, y + 5, -2, defaultState(Blocks.GRAY_CONCRETE));               // barracks
        // Leaves one-block walls and a roof at y + 5 around a 5 by 5 by 4 room.
        b.clear(-7, y + 1, -7, -3, y + 4, -3);
        b.box(-8, y + 3, -6, -8, y + 3, -4, defaultState(Blocks.RED_STAINED_GLASS));
        BlockState shield = ModBlocks.RAY_SHIELD.get().defaultBlockState().setValue(RayShieldBlock.RED, true);
        // Replaces a 3 by 3 patch of the z = -2 wall with a doorway.
        for (int x = -6; x <= -4; x++) for (int yy = y + 1; yy <= y + 3; yy++) b.set(x, yy, -2, shield);
        b.set(-7, y + 1, -7, ModBlocks.POWER_GENERATOR.get().defaultBlockState());
        b.chest(-3, y + 1, -7, "chests/ruined_portal");
        b.chest(-4, y + 1, -7, "chests/simple_dungeon");
        b.set(-5, y + 4, -5, defaultState(Blocks.SHROOMLIGHT));
        b.mob(ModEntities.STORMTROOPER.get(), 0, y + 1, 0, 0);
        b.mob(ModEntities.STORMTROOPER.get(), 2, y + 1, -5, 90);
    }

    // ---- Kamino: cloning platform with a vat dome ----
    private static void cloningPlatform(Builder b) {
        BlockState white = defaultState(Blocks.WHITE_CONCRETE);
        BlockState grey = defaultState(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState glass = defaultState(Blocks.LIGHT_BLUE_STAINED_GLASS);
        int y = 6;
        for (int[] c : new int[][]{{-7, -7}, {7, -7}, {-7, 7}, {7, 7}, {0, 0}}) {
            // Each stilt is a 3 by 3 footing from y = 5 down, leaving the deck layer at y = 6 to
            // the discs.
            b.pillarDown(c[0], c[1], y - 1, grey, 1);          // platform stilts
            b.box(c[0], 0, c[1], c[0], y - 1, c[1], grey);
        }
        // The grey ring clears its interior to air, so the white deck is laid inside it after.
        b.cyl(0, 0, y, y, 11.5, grey, true);                    // deck rim (ring)
        // White covers d <= 10.85, which overlaps the grey shell columns between 10.5 and 10.85 so
        // only the outermost band stays grey.
        b.cyl(0, 0, y, y, 10.5, white, false);                  // solid deck inside the rim
        for (int a = 0; a < 360; a += 15) {                     // landing pad ring
            // Plots 24 yellow cells on a circle of radius 3.5 around (6, y, 0).
            int px = 6 + (int)Math.round(Math.cos(Math.toRadians(a)) * 3.5);
            int pz = (int)Math.round(Math.sin(Math.toRadians(a)) * 3.5);
            b.set(px, y, pz, defaultState(Blocks.YELLOW_CONCRETE));
        }
        // cloning vat dome
        int vx = -4, vz = 0, r = 6;
        // The vat wall is a shell with 5 < d <= 6.35 over y + 1..y + 3, centred at (-4, 0).
        b.cyl(vx, vz, y + 1, y + 3, r, white, true);
        // The dome starts right above the wall and its shell apex sits at dy = 6, or y + 10.
        b.dome(vx, y + 4, vz, r, white, true);
        // Twelve glass cells on the wall circle at y + 2, one every 30 degrees.
        for (int a = 0; a < 360; a += 30) b.set(vx + (int)Math.round(Math.cos(Math.toRadians(a)) * r), y + 2, vz + (int)Math.round(Math.sin(Math.toRadians(a)) * r), glass);
        for (int[] tk : new int[][]{{vx - 3, -2}, {vx - 3, 2}, {vx, -3}, {vx, 3}}) {
            b.set(tk[0], y, tk[1], defaultState(Blocks.SEA_LANTERN));
            b.box(tk[0], y + 1, tk[1], tk[0], y + 4, tk[1], glass);
        }
        // At dy = 5, d = 5 <= radius - 1, so this cell was cleared by the dome and the lantern
        // hangs one below the apex.
        b.set(vx, y + 9, 0, defaultState(Blocks.SEA_LANTERN));
        BlockState shield = ModBlocks.RAY_SHIELD.get().defaultBlockState()
                .setValue(RayShieldBlock.RED, false);
        for (int z = -1; z <= 1; z++) for (int yy = y + 1; yy <= y + 3; yy++)
            b.set(vx + r, yy, z, shield);                       // door
        b.set(vx - 2, y + 1, 0, ModBlocks.POWER_GENERATOR.get().defaultBlockState());
        b.chest(vx + 1, y + 1, 0, "chests/underwater_ruin_big");
        // ring of lanterns along the platform rim
        for (int a = 0; a < 360; a += 45) {
            // Eight lanterns at radius 11; at 45 degrees the cell (8, 8) has d of about 11.31, on
            // the grey rim band.
            int lx = (int)Math.round(Math.cos(Math.toRadians(a)) * 11), lz = (int)Math.round(Math.sin(Math.toRadians(a)) * 11);
            b.set(lx, y + 1, lz, defaultState(Blocks.SEA_LANTERN));
        }
        // Stands at the landing pad's centre.
        b.mob(ModEntities.CLONE_TROOPER.get(), 6, y + 1, 0, 270);
        b.mob(ModEntities.CLONE_TROOPER.get(), vx, y + 1, -1, 0);
    }

    // ---- Kashyyyk: wookiee camp on two tree levels ----
    private static void wookieeCamp(Builder b) {
        BlockState log = defaultState(Blocks.JUNGLE_LOG);
        BlockState plank = defaultState(Blocks.SPRUCE_PLANKS);
        BlockState rail = defaultState(Blocks.SPRUCE_FENCE);
        BlockState thatch = defaultState(Blocks.DARK_OAK_PLANKS);
        // A radius of 3 covers the columns where dx² + dz² <= 10, including (3,1).
        b.pillarDown(0, 0, 0, log, 3);
        b.cyl(0, 0, 0, 26, 2.6, log, false);
        // The canopy overwrites the trunk top at y = 26.
        b.cyl(0, 0, 26, 30, 7.0, defaultState(Blocks.JUNGLE_LEAVES), false);
        for (int level : new int[]{9, 18}) {
            // The plank disc replaces the trunk's cross-section at each platform height.
            b.cyl(0, 0, level, level, 9.5, plank, false);
            for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) {
                double r = Math.sqrt(x * x + z * z);
                // Rails take only the outer band between 8.6 and 9.5.
                if (r > 8.6 && r <= 9.5) b.connected(x, level + 1, z, rail);
            }
            for (int a = 0; a < 360; a += 90) for (int k = 3; k <= 7; k++) {
                // Four diagonal braces at 45, 135, 225 and 315 degrees; k = 3 puts a log at (2,
                // level - 5, 2) and k = 7 at (5, level - 1, 5), rising outward under the deck.
                int bx = (int)Math.round(Math.cos(Math.toRadians(a + 45)) * k), bz = (int)Math.round(Math.sin(Math.toRadians(a + 45)) * k);
                b.set(bx, level - (8 - k), bz, defaultState(Blocks.STRIPPED_JUNGLE_LOG));
            }
        }
        for (int yy = 0; yy < 18; yy++) {                       // staircase to the upper level
            double a = yy * 0.55;
            // Each step turns 0.55 radians on radius 3.6; yy = 0 gives (4, 0, 0).
            int sx = (int)Math.round(Math.cos(a) * 3.6), sz = (int)Math.round(Math.sin(a) * 3.6);
            // The step at yy = 9 is left out because that height is the lower platform.
            if (yy != 9) b.set(sx, yy, sz, defaultState(Blocks.SPRUCE_SLAB).setValue(SlabBlock.TYPE, SlabType.TOP));
            // The two-block headroom clear also cuts stair holes through the decks at y = 9 and y
            // = 18.
            b.clear(sx, yy + 1, sz, sx, yy + 2, sz);
        }
        hut(b, 6, 10, 0, thatch);
        hut(b, -6, 10, 2, thatch);
        // The upper hut spans x -7..-1, y 19..23 and z -7..-2, with the next two clears hollowing
        // it and opening a door in the z = -2 wall.
        b.box(-7, 19, -7, -1, 23, -2, defaultState(Blocks.STRIPPED_DARK_OAK_LOG));
        b.clear(-6, 19, -6, -2, 22, -3);
        b.clear(-4, 19, -2, -3, 21, -2);
        // The roof overhangs the walls by one block on each side.
        b.box(-8, 24, -8, 0, 24, -1, thatch);                   // roof of the upper-level hut
        b.set(-6, 19, -6, defaultState(Blocks.LOOM));
        b.set(-2, 19, -6, defaultState(Blocks.SMITHING_TABLE));
        b.set(-4, 22, -5, defaultState(Blocks.LANTERN));
        b.chest(-5, 19, -6, "chests/jungle_temple");
        b.mob(ModEntities.WOOKIEE.get(), -4, 19, -4, 180);
        b.mob(ModEntities.WOOKIEE.get(), 5, 10, 4, 90);
    }

    private static void hut(Builder b, int cx, int y, int cz, BlockState roof) {
        // Walls are a solid 5 by 5 by 3 block; the clears below hollow two layers, so the y + 2
        // layer stays a solid ceiling.
        b.box(cx - 2, y, cz - 2, cx + 2, y + 2, cz + 2, defaultState(Blocks.STRIPPED_SPRUCE_LOG));
        b.clear(cx - 1, y, cz - 1, cx + 1, y + 1, cz + 1);
        // Opens a two-high doorway in the wall on the negative-z side.
        b.clear(cx, y, cz - 2, cx, y + 1, cz - 2);
        // The 7 by 7 roof overhangs by one, topped by a 3 by 3 cap.
        b.box(cx - 3, y + 3, cz - 3, cx + 3, y + 3, cz + 3, roof);
        b.box(cx - 1, y + 4, cz - 1, cx + 1, y + 4, cz + 1, roof);
        // Replaces the centre block of the solid ceiling layer.
        b.set(cx, y + 2, cz, defaultState(Blocks.LANTERN));
    }

    private static void ring(Builder b, int cx, int cz, int y, double r, BlockState state) {
        if (state == null || r <= 0) return;
        // Sixty points at 6-degree steps; at small radii many round to the same cell, which then
        // enters the connect list more than once.
        for (int a = 0; a < 360; a += 6)
            b.connected(cx + (int)Math.round(Math.cos(Math.toRadians(a)) * r), y,
                    cz + (int)Math.round(Math.sin(Math.toRadians(a)) * r), state);
    }

    private static BlockState defaultState(Block block) {
        return block.defaultBlockState();
    }

    /** Small block-op DSL; set() skips coords outside the build height. */
    static final class Builder {
        /**
         * All coordinates passed to Builder methods are offsets from origin.
         */
        final WorldGenLevel level;
        final BlockPos origin;
        final RandomSource random;
        /**
         * Absolute positions written through connected(), in write order and with duplicates kept.
         */
        private final List<BlockPos> connect = new ArrayList<>();

        Builder(WorldGenLevel level, BlockPos origin, RandomSource random) {
            this.level = level;
            this.origin = origin;
            this.random = random;
        }

        void set(int x, int y, int z, BlockState state) {
            BlockPos p = origin.offset(x, y, z);
            // The strict comparison also skips the lowest build layer itself.
            if (p.getY() <= level.getMinBuildHeight() || p.getY() >= level.getMaxBuildHeight()) return;
            // Only client updates are sent, so neighbours don't re-solve their shapes here;
            // finish() covers that for connected() blocks.
            level.setBlock(p, state, Block.UPDATE_CLIENTS);
        }

        BlockState get(int x, int y, int z) {
            return level.getBlockState(origin.offset(x, y, z));
        }

        /** A set() whose shape gets re-solved by updateFromNeighbourShapes at the end, so bar/
         *  fence runs actually connect instead of rendering as unlinked posts. */
        void connected(int x, int y, int z, BlockState state) {
            set(x, y, z, state);
            // Recorded even when set() skipped the write for being out of height.
            connect.add(origin.offset(x, y, z));
        }

        void box(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
            // Bounds are inclusive and corner order doesn't matter; box(1, 0, 0, -1, 0, 0) fills x
            // = -1, 0 and 1.
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                    for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                        set(x, y, z, state);
        }

        void clear(int x0, int y0, int z0, int x1, int y1, int z1) {
            box(x0, y0, z0, x1, y1, z1, Blocks.AIR.defaultBlockState());
        }

        /** Vertical cylinder. ring = one-block shell with the interior cleared to air. */
        void cyl(int cx, int cz, int y0, int y1, double radius, BlockState state, boolean ring) {
            // A column is inside if d <= radius + 0.35; with radius 1.6, (1,1) at d of about 1.41
            // is in and (2,0) at d = 2 is out.
            int r = (int)Math.ceil(radius);
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > radius + 0.35) continue;
                    // In ring mode, columns with d <= radius - 1.0 are written as air, overwriting
                    // anything already there.
                    if (ring && d <= radius - 1.0) {
                        for (int y = y0; y <= y1; y++) set(cx + dx, y, cz + dz, Blocks.AIR.defaultBlockState());
                    } else for (int y = y0; y <= y1; y++) set(cx + dx, y, cz + dz, state);
                }
        }

        /** Hemisphere dome above a base line; shell = one-block shell with the interior cleared. */
        void dome(int cx, int baseY, int cz, double radius, BlockState state, boolean shell) {
            // dy runs only from 0 to r, so the baseY layer is a full disc, which shell mode clears
            // to air inside radius - 1.
            int r = (int)Math.ceil(radius);
            for (int dx = -r; dx <= r; dx++)
                for (int dy = 0; dy <= r; dy++)
                    for (int dz = -r; dz <= r; dz++) {
                        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        if (d > radius + 0.35) continue;
                        set(cx + dx, baseY + dy, cz + dz,
                                shell && d <= radius - 1.0 ? Blocks.AIR.defaultBlockState() : state);
                    }
        }

        private static boolean open(BlockState s) {
            // A cell counts as open if it is air, a replaceable block or holds any fluid.
            return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty();
        }

        /** Fill anchor columns downward from y=-1 until solid, at most 23 blocks deep. */
        void foundation(int x0, int z0, int x1, int z1, BlockState state) {
            // Each column is filled from y = -1 down to at most y = -23, stopping at its first
            // cell that isn't open.
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
                for (int y = -1; y > -24 && open(get(x, y, z)); y--) set(x, y, z, state);
        }

        /** Vertical stilt of given radius from y0 down until ground contact below y=0. */
        void pillarDown(int cx, int cz, int y0, BlockState state, int radius) {
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) {
                    // Disc test dx² + dz² <= radius² + 1.
                    if (dx * dx + dz * dz > radius * radius + 1) continue;
                    // At most 72 blocks per column from y0 downward.
                    for (int y = y0; y > y0 - 72; y--) {
                        BlockState s = get(cx + dx, y, cz + dz);
                        // Cells at y >= 0 are always overwritten; below that, the first cell that
                        // isn't open ends the column.
                        if (y < 0 && !open(s)) break;
                        set(cx + dx, y, cz + dz, state);
                    }
                }
        }

        int ground(int x, int z) {
            int y = 6;
            while (y > -10 && open(get(x, y - 1, z))) y--;
            return y;
        }

        void chest(int x, int y, int z, String vanillaTable) {
            set(x, y, z, Blocks.CHEST.defaultBlockState());
            // withDefaultNamespace puts the path in the minecraft namespace.
            ResourceKey<LootTable> table = ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.withDefaultNamespace(vanillaTable));
            // If set() skipped the chest or no container block entity exists there, no loot table
            // is attached.
            if (level.getBlockEntity(origin.offset(x, y, z)) instanceof RandomizableContainerBlockEntity c)
                c.setLootTable(table, random.nextLong());
        }

        void mob(EntityType<? extends Mob> type, int x, int y, int z, float yaw) {
            Mob mob = type.create(level.getLevel());
            // create() may return null, in which case nothing spawns.
            if (mob == null) return;
            BlockPos p = origin.offset(x, y, z);
            // Centres the mob on the block.
            mob.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, yaw, 0);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(p),
                    MobSpawnType.STRUCTURE, null);
            // Persistence keeps the mob from despawning once players are far away.
            mob.setPersistenceRequired();
            level.addFreshEntityWithPassengers(mob);
        }

        /** Re-run neighbour shape solving over connected() placements so directional states
         *  (fences/bars → north/south/east/west props) form proper joins. */
        void finish() {
            // Runs in write order, so duplicate positions are solved again.
            for (BlockPos p : connect) {
                BlockState s = level.getBlockState(p);
                // Recomputes the state against all neighbours as they stand now, which is why this
                // runs after every block is placed.
                level.setBlock(p, Block.updateFromNeighbourShapes(s, level, p), Block.UPDATE_CLIENTS);
            }
        }
    }
}
