/*
 * Decorates the floor of a square room of half-width rad around a centre column with a
 * planet-coloured 3x3 rug, a table with two seats, a chest and a planet-specific set of blocks
 * along the edge, and sometimes a resident. Every read and write goes through the given Build, so
 * blocks written earlier (rug, table, earlier furniture) change what the later free and
 * againstWall checks see. Edge cells are scanned in a fixed x-then-z order with random skips. The
 * earliest suitable cells and the first entries of the furniture list are therefore the most
 * likely to be used.
 */
package com.pelvinor.world.structure;

import com.pelvinor.block.MoistureCondenserBlock;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Interior furnishing for generated structures: a rug and centrepiece plus
 * a chest and planet-specific utility blocks along the walls of a room.
 */
public final class Furnish {
    private Furnish() {}

    /** Furnish a (2*rad+1)x(2*rad+1) room centred at (cx, cz) on floor y.
     *  {@code planet} picks the rug colour and furniture set. */
    public static void room(Build b, int cx, int y, int cz, int rad, String planet, RandomSource rnd) {
        // With rad below 2 the edge ring at distance rad would fall on the rug and table cells, so
        // such rooms are left bare.
        if (rad < 2) return;

        // Coruscant and Kamino get a stone slab centrepiece instead of a fence table.
        boolean refined = planet.equals("coruscant") || planet.equals("kamino");

        // 3x3 planet-coloured rug in the middle of the room
        Block carpet = switch (planet) {
            // Any planet name not listed falls through to brown carpet.
            case "tatooine", "jakku" -> Blocks.ORANGE_CARPET;
            case "hoth", "kamino" -> Blocks.WHITE_CARPET;
            case "naboo" -> Blocks.PURPLE_CARPET;
            case "dagobah" -> Blocks.MOSS_CARPET;
            case "coruscant" -> Blocks.GRAY_CARPET;
            case "mustafar" -> Blocks.RED_CARPET;
            default -> Blocks.BROWN_CARPET;
        };
        BlockState rug = Build.s(carpet);
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            // Rug cells go down only where there are two air blocks over a solid floor, so a
            // blocked cell simply stays as it was.
            if (free(b, cx + x, y, cz + z)) b.set(cx + x, y, cz + z, rug);
        }

        // Centrepiece table with a pot or candle, flanked by two stair seats.
        if (free(b, cx, y, cz) || b.get(cx, y, cz).is(rug.getBlock())) {
            // This runs when the centre either took the rug or is still free. The table then
            // replaces the rug at the middle.
            b.set(cx, y, cz, refined ? Build.s(Blocks.POLISHED_ANDESITE_SLAB)
                                     : Build.s(Blocks.OAK_FENCE));
            // The test reads the written state, so only the fence table gets the pot or candle;
            // the slab in refined rooms stays bare.
            if (b.get(cx, y, cz).is(Blocks.OAK_FENCE)) {
                b.set(cx, y + 1, cz, rnd.nextBoolean()
                        ? Blocks.FLOWER_POT : Blocks.CANDLE);
            }
            // The seats are written without a free check and replace the rug cells directly west
            // and east of the table.
            b.set(cx - 1, y, cz, Blocks.OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.WEST));
            b.set(cx + 1, y, cz, Blocks.OAK_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.EAST));
        }

        // Planet-specific furniture set
        List<BlockState> parts = new ArrayList<>(switch (planet) {
            // Entries are placed in list order after the chest. When too few wall cells qualify,
            // the entries at the end of a list are the ones left out; repeated entries such as the
            // two pots each use their own slot.
            case "tatooine" -> List.of(ModBlocks.MOISTURE_CONDENSER.get().defaultBlockState(),
                    Build.s(Blocks.DECORATED_POT), Build.s(Blocks.BARREL),
                    Build.s(Blocks.SMOKER), Build.s(Blocks.WATER_CAULDRON),
                    Build.s(Blocks.DECORATED_POT));
            case "hoth" -> List.of(Build.s(Blocks.CAMPFIRE), Build.s(Blocks.BARREL),
                    Build.s(Blocks.FURNACE), Build.s(Blocks.WHITE_WOOL),
                    Build.s(Blocks.LOOM));
            case "naboo" -> List.of(Build.s(Blocks.BOOKSHELF), Build.s(Blocks.POTTED_ALLIUM),
                    Build.s(Blocks.BOOKSHELF), Build.s(Blocks.POTTED_BLUE_ORCHID),
                    Build.s(Blocks.LECTERN), Build.s(Blocks.CARTOGRAPHY_TABLE));
            case "mustafar" -> List.of(Build.s(Blocks.BLAST_FURNACE), Build.s(Blocks.ANVIL),
                    Build.s(Blocks.SMITHING_TABLE), Build.s(Blocks.CHAIN));
            case "coruscant" -> List.of(Build.s(Blocks.DAYLIGHT_DETECTOR), Build.s(Blocks.SMITHING_TABLE),
                    Build.s(Blocks.OBSERVER), Build.s(Blocks.POTTED_BAMBOO),
                    Build.s(Blocks.BLAST_FURNACE));
            case "jakku" -> List.of(Build.s(Blocks.CHIPPED_ANVIL), Build.s(Blocks.IRON_BARS),
                    Build.s(Blocks.BARREL), Build.s(Blocks.GRINDSTONE),
                    Build.s(Blocks.BARREL));
            case "kamino" -> List.of(Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS),
                    Build.s(Blocks.BREWING_STAND), Build.s(Blocks.SMOOTH_QUARTZ));
            case "endor", "kashyyyk" -> List.of(Build.s(Blocks.HAY_BLOCK),
                    Build.s(Blocks.COMPOSTER), Build.s(Blocks.FLETCHING_TABLE),
                    Build.s(Blocks.OAK_LOG), Build.s(Blocks.SMOKER));
            case "dagobah" -> List.of(Build.s(Blocks.WATER_CAULDRON),
                    Build.s(Blocks.POTTED_RED_MUSHROOM), Build.s(Blocks.POTTED_BROWN_MUSHROOM),
                    Build.s(Blocks.BREWING_STAND), Build.s(Blocks.COMPOSTER));
            // Any other dimension name gets this three-block set.
            default -> List.of(Build.s(Blocks.BARREL), Build.s(Blocks.BOOKSHELF), Build.s(Blocks.FURNACE));
        });

        int placed = 0;
        boolean chestDone = false;
        // For example, tatooine has 6 parts, so want is 7 and at most 7 cells are filled.
        int want = parts.size() + 1; // one chest + the decor

        // Place along walls, skipping doorways
        for (int x = -rad; x <= rad && placed < want; x++) {
            for (int z = -rad; z <= rad && placed < want; z++) {
                // Only cells on the ring where x or z equals ±rad pass; rad 4 gives 8*4 = 32 ring
                // cells.
                if (Math.abs(x) != rad && Math.abs(z) != rad) continue;
                int wx = cx + x, wz = cz + z;
                // Also skips cells already taken by furniture placed earlier in this loop.
                if (!free(b, wx, y, wz)) continue;
                // only place against a wall (not in the open doorway)
                if (!againstWall(b, wx, y, wz) || nearDoor(b, cx, cz, rad, wx, y, wz)) continue;
                // Each otherwise suitable cell is dropped with chance 1 in 3, so a room can end
                // with fewer pieces than want, or with no chest at all.
                if (rnd.nextInt(3) == 0) continue; // spread them out a bit
                if (!chestDone) {
                    // The chest always takes the first accepted cell and holds 1 to 3 ration
                    // packs, 1 to 2 blue milk (tatooine) or bread, and 1 to 4 credit chips.
                    chestDone = true;
                    placed++;
                    b.chest(wx, y, wz, Direction.NORTH,
                            new ItemStack(ModItems.RATION_PACK.get(), 1 + rnd.nextInt(3)),
                            new ItemStack(planet.equals("tatooine")
                                    ? ModItems.BLUE_MILK.get() : Items.BREAD, 1 + rnd.nextInt(2)),
                            new ItemStack(ModItems.CREDIT_CHIP.get(), rnd.nextInt(4) + 1));
                } else {
                    // placed already counts the chest, so placed - 1 indexes parts from 0: the
                    // second accepted cell gets parts[0]. The loop guard placed < want keeps that
                    // index below parts.size().
                    b.set(wx, y, wz, parts.get((placed - 1 < parts.size()) ? placed - 1 : 0));
                    placed++;
                }
            }
        }

        // occasionally a citizen lives in the room
        if (rnd.nextInt(5) < 3) {
            // This runs with chance 3 in 5 and picks one of the four diagonal rug corners, which
            // the stair seats at (cx±1, cz) never cover.
            int px = cx + (rnd.nextBoolean() ? 1 : -1), pz = cz + (rnd.nextBoolean() ? 1 : -1);
            // The corner must still be air or rug, so a cell the rug skipped because it was
            // blocked gets no citizen.
            if (b.get(px, y, pz).isAir() || b.get(px, y, pz).is(rug.getBlock())) {
                Settlements.citizen(b.level, b.o.offset(px, y, pz), planet, null, rnd);
            }
        }
    }

    private static boolean free(Build b, int x, int y, int z) {
        // Needs room for something two blocks tall standing on a non-air block.
        return b.get(x, y, z).isAir() && b.get(x, y + 1, z).isAir()
                && !b.get(x, y - 1, z).isAir();
    }

    private static boolean againstWall(Build b, int x, int y, int z) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Any non-air neighbour counts, including the rug, table or furniture placed earlier
            // by room.
            if (!b.get(x + d.getStepX(), y, z + d.getStepZ()).isAir()) return true;
        }
        return false;
    }

    /** True if, in some horizontal direction, the neighbouring cell and the one
     *  beyond it are air and the latter lies outside the room, i.e. this cell
     *  borders an open doorway. */
    private static boolean nearDoor(Build b, int cx, int cz, int rad, int x, int y, int z) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            int nx = x + d.getStepX(), nz = z + d.getStepZ(); // neighbour
            int mx = nx + d.getStepX(), mz = nz + d.getStepZ(); // ...and beyond
            // The beyond cell counts as outside if it is past the ring just outside the room by
            // the square measure, or past rad + 1.5 by straight distance. With rad 3, the beyond
            // cell (4, 3) is at square distance 4, not over 4, but its straight distance is 5 >
            // 4.5, so it still counts.
            boolean outside = Math.max(Math.abs(mx - cx), Math.abs(mz - cz)) > rad + 1
                    || Math.hypot(mx - cx, mz - cz) > rad + 1.5;
            if (b.get(nx, y, nz).isAir() && outside && b.get(mx, y, mz).isAir()) return true;
        }
        return false;
    }
}
