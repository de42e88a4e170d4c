/*
 * Builds planet-specific settlements and spawns citizens when a planet dimension is set up. wave3
 * reads the planet name from the dimension path and seeds one RandomSource from the world seed and
 * that name. It places a generic town through site and town, then runs that planet's extras: more
 * towns, a Gungan village, a star destroyer site or loose citizens. style turns the planet name
 * into a block palette that town and house build with. Every placement draws from the shared
 * RandomSource in a fixed order, so the same world and planet give the same layout.
 */
package com.pelvinor.world.structure;

import static com.pelvinor.world.structure.Build.s;

import com.pelvinor.PelviNor;
import com.pelvinor.economy.Market;
import com.pelvinor.economy.PlanetLore;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wave 3: planet-specific architectural styles, settlement layouts with
 * stalls, houses and a central square, and ambient citizens.
 */
public final class Settlements {
    /**
     * Holds only static helpers; the private constructor stops instantiation.
     */
    private Settlements() { }

    /** A planet's local idiom. */
    record Style(BlockState wall, BlockState roof, BlockState floor,
                 BlockState paving, Block canopy, boolean domes, int height) { }

    /**
     * Maps a dimension path to its palette. Any unlisted name, "space" among them, falls to the
     * stone-brick default. height is the base wall height: house adds 0 to 2 to it, and town
     * clears air up to height + 12 above the plaza. domes selects a dome roof in house, and canopy
     * tops the market stalls.
     */
    static Style style(String planet) {
        return switch (planet) {
            case "tatooine" -> new Style(s(Blocks.SMOOTH_SANDSTONE), s(Blocks.SMOOTH_SANDSTONE),
                    s(Blocks.PACKED_MUD), s(Blocks.CUT_SANDSTONE), Blocks.ORANGE_WOOL, true, 4);
            case "naboo" -> new Style(s(Blocks.CALCITE), s(Blocks.OXIDIZED_CUT_COPPER),
                    s(Blocks.POLISHED_DIORITE), s(Blocks.SMOOTH_STONE), Blocks.PURPLE_WOOL, true, 6);
            case "coruscant" -> new Style(s(Blocks.LIGHT_GRAY_CONCRETE), s(Blocks.GRAY_CONCRETE),
                    s(Blocks.POLISHED_ANDESITE), s(Blocks.SMOOTH_STONE), Blocks.RED_WOOL, false, 10);
            case "hoth" -> new Style(s(Blocks.WHITE_CONCRETE), s(Blocks.PACKED_ICE),
                    s(Blocks.SNOW_BLOCK), s(Blocks.PACKED_ICE), Blocks.LIGHT_GRAY_WOOL, true, 4);
            case "endor" -> new Style(s(Blocks.SPRUCE_PLANKS), s(Blocks.SPRUCE_LOG),
                    s(Blocks.SPRUCE_PLANKS), s(Blocks.PODZOL), Blocks.BROWN_WOOL, false, 4);
            case "mustafar" -> new Style(s(Blocks.POLISHED_DEEPSLATE), s(Blocks.DEEPSLATE_TILES),
                    s(Blocks.POLISHED_BLACKSTONE), s(Blocks.POLISHED_BASALT), Blocks.RED_WOOL, false, 5);
            case "dagobah" -> new Style(s(Blocks.PACKED_MUD), s(Blocks.MOSS_BLOCK),
                    s(Blocks.MUD_BRICKS), s(Blocks.ROOTED_DIRT), Blocks.GREEN_WOOL, true, 3);
            case "kamino" -> new Style(s(Blocks.WHITE_CONCRETE), s(Blocks.WHITE_CONCRETE),
                    s(Blocks.LIGHT_GRAY_CONCRETE), s(Blocks.WHITE_CONCRETE), Blocks.LIGHT_BLUE_WOOL, true, 5);
            case "kashyyyk" -> new Style(s(Blocks.STRIPPED_JUNGLE_WOOD), s(Blocks.JUNGLE_PLANKS),
                    s(Blocks.JUNGLE_PLANKS), s(Blocks.ROOTED_DIRT), Blocks.BROWN_WOOL, false, 5);
            case "jakku" -> new Style(s(Blocks.SANDSTONE), s(Blocks.IRON_BLOCK),
                    s(Blocks.COARSE_DIRT), s(Blocks.SMOOTH_SANDSTONE), Blocks.YELLOW_WOOL, false, 4);
            case "geonosis" -> new Style(s(Blocks.RED_SANDSTONE), s(Blocks.SMOOTH_RED_SANDSTONE),
                    s(Blocks.TERRACOTTA), s(Blocks.CUT_RED_SANDSTONE), Blocks.ORANGE_WOOL, true, 5);
            case "utapau" -> new Style(s(Blocks.CALCITE), s(Blocks.SMOOTH_STONE),
                    s(Blocks.POLISHED_DIORITE), s(Blocks.SMOOTH_STONE), Blocks.LIGHT_GRAY_WOOL, true, 5);
            case "bespin" -> new Style(s(Blocks.WHITE_CONCRETE), s(Blocks.SMOOTH_QUARTZ),
                    s(Blocks.WHITE_CONCRETE), s(Blocks.SMOOTH_QUARTZ), Blocks.ORANGE_WOOL, true, 6);
            case "jedha" -> new Style(s(Blocks.SMOOTH_SANDSTONE), s(Blocks.CUT_SANDSTONE),
                    s(Blocks.SANDSTONE), s(Blocks.CHISELED_SANDSTONE), Blocks.LIGHT_GRAY_WOOL, true, 5);
            case "eadu" -> new Style(s(Blocks.DEEPSLATE_BRICKS), s(Blocks.POLISHED_DEEPSLATE),
                    s(Blocks.DEEPSLATE_TILES), s(Blocks.POLISHED_BLACKSTONE), Blocks.GRAY_WOOL, false, 4);
            case "scarif" -> new Style(s(Blocks.WHITE_CONCRETE), s(Blocks.SMOOTH_QUARTZ),
                    s(Blocks.LIGHT_GRAY_CONCRETE), s(Blocks.GRAY_CONCRETE), Blocks.WHITE_WOOL, true, 4);
            case "corellia" -> new Style(s(Blocks.STONE_BRICKS), s(Blocks.POLISHED_ANDESITE),
                    s(Blocks.GRAY_CONCRETE), s(Blocks.IRON_BLOCK), Blocks.BROWN_WOOL, true, 6);
            case "vandor" -> new Style(s(Blocks.SPRUCE_PLANKS), s(Blocks.STRIPPED_SPRUCE_LOG),
                    s(Blocks.SPRUCE_PLANKS), s(Blocks.COBBLESTONE), Blocks.RED_WOOL, false, 4);
            case "takodana" -> new Style(s(Blocks.STONE_BRICKS), s(Blocks.MOSSY_STONE_BRICKS),
                    s(Blocks.DARK_OAK_PLANKS), s(Blocks.CRACKED_STONE_BRICKS), Blocks.GREEN_WOOL, true, 5);
            case "starkiller" -> new Style(s(Blocks.GRAY_CONCRETE), s(Blocks.POLISHED_ANDESITE),
                    s(Blocks.BLACK_CONCRETE), s(Blocks.IRON_BLOCK), Blocks.RED_WOOL, false, 3);
            case "ahch_to" -> new Style(s(Blocks.COBBLESTONE), s(Blocks.MOSSY_COBBLESTONE),
                    s(Blocks.STONE), s(Blocks.MOSSY_STONE_BRICKS), Blocks.WHITE_WOOL, false, 3);
            case "cantonica" -> new Style(s(Blocks.SMOOTH_SANDSTONE), s(Blocks.CUT_SANDSTONE),
                    s(Blocks.ORANGE_TERRACOTTA), s(Blocks.GOLD_BLOCK), Blocks.YELLOW_WOOL, true, 6);
            case "crait" -> new Style(s(Blocks.WHITE_CONCRETE), s(Blocks.SMOOTH_QUARTZ),
                    s(Blocks.WHITE_TERRACOTTA), s(Blocks.RED_TERRACOTTA), Blocks.RED_WOOL, false, 3);
            case "pasaana" -> new Style(s(Blocks.SMOOTH_SANDSTONE), s(Blocks.SANDSTONE),
                    s(Blocks.ORANGE_TERRACOTTA), s(Blocks.YELLOW_TERRACOTTA), Blocks.MAGENTA_WOOL, true, 5);
            case "kijimi" -> new Style(s(Blocks.STONE_BRICKS), s(Blocks.COBBLESTONE),
                    s(Blocks.DARK_OAK_PLANKS), s(Blocks.POLISHED_ANDESITE), Blocks.ORANGE_WOOL, true, 6);
            case "kef_bir" -> new Style(s(Blocks.POLISHED_BASALT), s(Blocks.SMOOTH_BASALT),
                    s(Blocks.GRAY_CONCRETE), s(Blocks.IRON_BLOCK), Blocks.GRAY_WOOL, false, 3);
            case "exegol" -> new Style(s(Blocks.POLISHED_BLACKSTONE_BRICKS), s(Blocks.POLISHED_BLACKSTONE),
                    s(Blocks.BLACKSTONE), s(Blocks.GILDED_BLACKSTONE), Blocks.BLACK_WOOL, false, 2);
            case "korriban" -> new Style(s(Blocks.RED_SANDSTONE), s(Blocks.CUT_RED_SANDSTONE),
                    s(Blocks.RED_TERRACOTTA), s(Blocks.CHISELED_RED_SANDSTONE), Blocks.BLACK_WOOL, false, 3);
            case "bogano" -> new Style(s(Blocks.STONE_BRICKS), s(Blocks.MOSSY_STONE_BRICKS),
                    s(Blocks.SPRUCE_PLANKS), s(Blocks.STONE), Blocks.GREEN_WOOL, false, 3);
            case "yavin4" -> new Style(s(Blocks.MOSSY_STONE_BRICKS), s(Blocks.GREEN_TERRACOTTA),
                    s(Blocks.STONE_BRICKS), s(Blocks.POLISHED_ANDESITE), Blocks.ORANGE_WOOL, false, 4);
            default -> new Style(s(Blocks.STONE_BRICKS), s(Blocks.STONE_BRICK_SLAB),
                    s(Blocks.STONE), s(Blocks.SMOOTH_STONE), Blocks.WHITE_WOOL, false, 4);
        };
    }

    /** Settlements and cameos, offset from the arrival point. */
    static void wave3(ServerLevel level, BlockPos arrival) {
        // The planet key is the path part of the dimension id, so every switch label must match
        // that path exactly.
        String planet = level.dimension().location().getPath();
        PelviNor.LOGGER.info("Wave 3 (settlements) for {}", planet);
        // XOR with the name's hash gives each planet its own random sequence within one world.
        // Each call below takes values from r in turn, so adding or reordering placements shifts
        // every layout after it.
        var r = RandomSource.create(level.getSeed() ^ planet.hashCode());
        // Every dimension except space gets a size-1 town at (-46, -40) from arrival, placed
        // before the planet-specific extras.
        if (!planet.equals("space")) town(site(level, arrival, -46, -40), planet, r, 1);
        switch (planet) {
            // Naboo adds a size-2 town, two more size-1 towns and the Gungan village. It also
            // places eight citizens, which take professions in the order Profession.values() lists
            // them.
            case "naboo" -> {
                town(site(level, arrival, 110, 40), planet, r, 2);
                town(site(level, arrival, -60, 120), planet, r, 1);
                town(site(level, arrival, 70, -90), planet, r, 1);
                gunganVillage(level, site(level, arrival, -110, -20));
                populate(level, arrival.offset(0, 0, 64), planet, 8, r, Market.Profession.values());
            }
            case "tatooine" -> populate(level, arrival.offset(40, 0, -34), planet, 4, r,
                    Market.Profession.GUNSMITH, Market.Profession.SABERSMITH, Market.Profession.MERCHANT);
            // Hoth gets no extra town; the star destroyer site is placed relative to arrival with
            // the given offset.
            case "hoth" -> StarDestroyerSite.place(level, arrival, new BlockPos(60, 110, -150));
            case "coruscant" -> populate(level, arrival.offset(84, 0, 4), planet, 5, r,
                    Market.Profession.SABERSMITH, Market.Profession.ARMORER);
            case "mustafar" -> populate(level, arrival.offset(-58, 0, 6), planet, 4, r,
                    Market.Profession.SCRAPPER, Market.Profession.ARMORER);
            case "kashyyyk" -> populate(level, arrival.offset(20, 0, -16), planet, 4, r,
                    Market.Profession.GUNSMITH, Market.Profession.FARMER);
            case "yavin4" -> populate(level, arrival.offset(0, 0, 44), planet, 5, r,
                    Market.Profession.SHIPWRIGHT, Market.Profession.ARMORER, Market.Profession.GUNSMITH);
            // Space has no town, so its citizens gather around the arrival point itself.
            case "space" -> populate(level, arrival, planet, 4, r,
                    Market.Profession.SHIPWRIGHT, Market.Profession.ARMORER, Market.Profession.MERCHANT);
            default -> { }
        }
    }

    /**
     * Finds the surface at the offset column and builds a Build anchored there. Mustafar raises
     * the anchor to at least y 44 and Kamino to at least y 92. For example, a Mustafar surface at
     * y 30 becomes y 44, while y 60 stays 60.
     */
    private static Build site(ServerLevel level, BlockPos arrival, int dx, int dz) {
        BlockPos g = Build.surface(level, arrival.getX() + dx, arrival.getZ() + dz);
        if (level.dimension().equals(ModDimensions.MUSTAFAR)) {
            g = new BlockPos(g.getX(), Math.max(g.getY(), 44), g.getZ());
        }
        if (level.dimension().equals(ModDimensions.KAMINO)) {
            g = new BlockPos(g.getX(), Math.max(g.getY(), 92), g.getZ());
        }
        return new Build(level, g);
    }

    /** Drop a handful of citizens near a point, professioned if requested. */
    static void populate(ServerLevel level, BlockPos center, String planet, int n,
                         RandomSource r, Market.Profession... trades) {
        // nextInt(17) - 8 gives an offset from -8 to 8 on each axis, and each citizen stands on
        // the surface of its own column.
        for (int k = 0; k < n; k++) {
            BlockPos p = Build.surface(level,
                    center.getX() + r.nextInt(17) - 8, center.getZ() + r.nextInt(17) - 8);
            // Citizens take trades in the order given until trades runs out; the rest get a null
            // profession. Trades past n are never used.
            Market.Profession prof = k < trades.length ? trades[k] : null;
            citizen(level, p, planet, prof, r);
        }
    }

    /**
     * Spawns one citizen and returns it, or returns null when the entity type cannot create one.
     * Callers check for null before using the result.
     */
    public static CitizenEntity citizen(ServerLevel level, BlockPos p,
                                   String planet, Market.Profession prof, RandomSource r) {
        var c = ModEntities.CITIZEN.get().create(level);
        if (c == null) return null;
        // Shifting right by 4 turns block coordinates into chunk coordinates, so the target chunk
        // is loaded before the entity is placed in it.
        level.getChunk(p.getX() >> 4, p.getZ() >> 4);
        c.configure(planet, prof, r);
        // The citizen stands at the block centre with a random yaw from 0 to 360 degrees and zero
        // pitch.
        c.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, r.nextFloat() * 360, 0);
        // finalizeSpawn runs with the STRUCTURE spawn type before addFreshEntity adds the citizen
        // to the world.
        c.finalizeSpawn(level, level.getCurrentDifficultyAt(p), MobSpawnType.STRUCTURE, null);
        level.addFreshEntity(c);
        return c;
    }

    // ---------------------------------------------------------------------
    // The generic town: square + well + stalls + houses.
    // ---------------------------------------------------------------------

    public static void town(Build b, String planet, RandomSource r, int size) {
        // Endor builds an Ewok village instead and returns before any other part of the town is
        // placed.
        if (planet.equals("endor")) {
            SetPieces.ewokVillage(b, r);
            return;
        }
        Style st = style(planet);
        // The plaza half-width grows with size: size 1 gives R = 28, a 57 by 57 square, and size 2
        // gives R = 36.
        int R = 20 + size * 8;
        boolean kamino = planet.equals("kamino");
        boolean endor = planet.equals("endor");
        // Plaza (on Kamino the pads are mounted on deep stilts).
        b.foundation(-R, -R, R, R, kamino ? s(Blocks.IRON_BLOCK) : s(Blocks.STONE));
        b.box(-R, 0, -R, R, 0, R, st.paving);
        // Clears everything above the paving up to height + 12, so terrain cannot cut into houses
        // or domes.
        b.clear(-R, 1, -R, R, st.height + 12, R);
        if (kamino) {
            // Kamino gets stilts on an 8-block grid. Each one grows down from y -1 through air or
            // fluid until it meets a solid block or reaches y -39.
            for (int x = -R; x <= R; x += 8) for (int z = -R; z <= R; z += 8) {
                int y = -1;
                while (y > -40 && (b.get(x, y, z).isAir() || !b.get(x, y, z).getFluidState().isEmpty())) {
                    b.set(x, y, z, Blocks.IRON_BLOCK);
                    y--;
                }
            }
        }
        // Central landmark: a well with a lantern.
        b.cyl(0, 0, 0, 0, 7, st.floor, false);
        // A wall-material ring of radius 2.5 around the centre forms the well's rim; the disc
        // placed before it covers the area around the well with floor material.
        b.cyl(0, 0, 1, 1, 2.5, st.wall, true);
        // Tatooine and Jakku get a water cauldron instead of a water source block.
        b.set(0, 1, 0, planet.equals("tatooine") || planet.equals("jakku")
                ? Blocks.WATER_CAULDRON : Blocks.WATER);
        b.set(0, 2, 0, Blocks.LANTERN);
        // Stalls ringing the square, alternating trades.
        Market.Profession[] profs = PlanetLore.population(planet).profs()
                .keySet().toArray(new Market.Profession[0]);
        // The four stalls stand 6 blocks north, east, south and west of the well. Professions come
        // from the planet's lore map in key order and repeat through k % profs.length.
        int[][] stalls = {{0, -6}, {6, 0}, {0, 6}, {-6, 0}};
        for (int k = 0; k < stalls.length; k++) {
            int x = stalls[k][0], z = stalls[k][1];
            stall(b, x, z, st.canopy);
            // Puts the stall keeper one block further from the centre than its stall. For example,
            // the stall at (0, -6) puts its keeper at offset (0, 1, -7), and the stall at (6, 0)
            // puts it at (7, 1, 0).
            var p = b.o.offset(x + (x == 0 ? 0 : Integer.signum(x)), 1,
                    z + (z == 0 ? 0 : Integer.signum(z)));
            var c = citizen(b.level, p, planet, profs[k % profs.length], r);
            // The keeper's spot and 4 go to restrictTo; this is skipped when the spawn returned
            // null.
            if (c != null) c.restrictTo(p, 4);
        }
        // Houses around the rim, doors facing the square.
        int houses = 6 + size * 3;
        // The number of houses grows with size: size 1 gives 9 houses and size 2 gives 12.
        for (int k = 0; k < houses; k++) {
            // Angles are evenly spaced around the circle, and each gets up to 0.2 radians of
            // random shift.
            double t = (k * Math.PI * 2) / houses + r.nextDouble() * 0.2;
            // Houses stand on radius R - 7, which is 21 when R is 28. Half-widths reach at most 4,
            // so the walls end by 25 and stay on the 28-block plaza.
            int hx = (int) Math.round(Math.cos(t) * (R - 7));
            int hz = (int) Math.round(Math.sin(t) * (R - 7));
            // The yaw points each door at the well. A house at (0, 21) gets atan2(0, 21) = 0, plus
            // 180 = 180, which is NORTH, toward -z. A house at (21, 0) gets -90 + 180 = 90, which
            // is WEST.
            house(b, hx, hz, st, planet, r, Direction.fromYRot(Math.toDegrees(Math.atan2(-hx, hz)) + 180));
        }
        // Atmosphere: a ring of lanterns and a few roamers.
        for (int k = 0; k < 12; k++) {
            // Twelve lights at 30-degree steps on radius 11. The int cast rounds toward zero, so
            // positions are not symmetric to the block.
            double t = k * Math.PI / 6;
            b.set((int) (Math.cos(t) * 11), 1, (int) (Math.sin(t) * 11),
                    endor ? Blocks.CAMPFIRE : Blocks.LANTERN);
        }
        // Adds 3 + 2 * size citizens with no profession, each within 10 blocks of the centre, one
        // block above the anchor.
        for (int k = 0; k < 3 + size * 2; k++) {
            citizen(b.level, b.o.offset(r.nextInt(21) - 10, 1, r.nextInt(21) - 10), planet, null, r);
        }
        // The chest holds 2 to 5 credit chips and 3 ration packs.
        b.chest(2, 1, 2, Direction.NORTH, new ItemStack(ModItems.CREDIT_CHIP.get(), 2 + r.nextInt(4)),
                new ItemStack(ModItems.RATION_PACK.get(), 3));
    }

    /**
     * A stall is four two-high fence posts at the corners of a 3 by 3 footprint, a canopy layer at
     * y 3 and a barrel in the middle.
     */
    static void stall(Build b, int x, int z, Block canopy) {
        for (int[] c : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) {
            b.box(x + c[0], 1, z + c[1], x + c[0], 2, z + c[1], Blocks.OAK_FENCE);
        }
        b.box(x - 1, 3, z - 1, x + 1, 3, z + 1, canopy);
        b.set(x, 1, z, Blocks.BARREL);
    }

    static void house(Build b, int cx, int cz, Style st, String planet, RandomSource r, Direction door) {
        // The half-width is 3 or 4, so houses are 7 or 9 blocks wide. The height adds 0 to 2 to
        // the style's base height.
        int w = 3 + r.nextInt(2);
        int h = st.height + r.nextInt(3);
        switch (planet) {
            case "endor" -> {
                // On stilts with a ladder and a leafy dome.
                for (int[] c : new int[][]{{-w, -w}, {w, -w}, {-w, w}, {w, w}}) {
                    // Endor houses stand on four spruce-log stilts at the corners, from y 0 to 5,
                    // and their room floor is at y 5.
                    b.box(cx + c[0], 0, cz + c[1], cx + c[0], 5, cz + c[1], Blocks.SPRUCE_LOG);
                }
                b.room(cx - w, 5, cz - w, cx + w, 5 + h, cz + w, st.wall, st.floor, st.roof);
                b.dome(cx, 5 + h, cz, w + 0.5,
                        s(Blocks.SPRUCE_LEAVES).setValue(LeavesBlock.PERSISTENT, true), false);
                for (int y = 1; y <= 5; y++) {
                    // The ladder climbs from y 1 to 5 on the outer face of the north wall. The
                    // doorway cleared at y 6 and 7 above it leads into the room.
                    b.set(cx, y, cz - w - 1, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.NORTH));
                }
                b.clear(cx, 6, cz - w, cx, 7, cz - w);
                Furnish.room(b, cx, 6, cz, w - 1, planet, r);
            }
            default -> {
                b.room(cx - w, 0, cz - w, cx + w, h, cz + w, st.wall, st.floor, st.roof);
                if (st.domes) {
                    // The roof dome is filled first and then hollowed by an air dome one block
                    // smaller. The order matters, because the air dome would do nothing if placed
                    // first.
                    b.dome(cx, h, cz, w + 0.5, st.roof, false);
                    b.dome(cx, h, cz, w - 0.5, s(Blocks.AIR), false);
                }
                // Stepping w blocks along the door direction reaches that wall. For example, NORTH
                // with w = 3 clears the doorway at (0, -3) from the house centre, at y 1 and 2.
                int dx = door.getStepX() * w, dz = door.getStepZ() * w;
                b.clear(cx + dx, 1, cz + dz, cx + dx, 2, cz + dz);
                // The windows sit at y 2 in the two walls beside the door's wall. If the door
                // faces along z, they go at plus and minus w on x, and the other way round.
                b.set(cx + (dz != 0 ? w : 0), 2, cz + (dx != 0 ? w : 0), Blocks.GLASS_PANE);
                b.set(cx - (dz != 0 ? w : 0), 2, cz - (dx != 0 ? w : 0), Blocks.GLASS_PANE);
                // The lantern hangs one block under the roof height.
                b.set(cx, h - 1, cz, Blocks.LANTERN);
                // A crafting table or barrel in one corner, a bed (a campfire on Hoth) in the other.
                b.set(cx - w + 1, 1, cz - w + 1, r.nextBoolean() ? Blocks.CRAFTING_TABLE : Blocks.BARREL);
                b.set(cx + w - 1, 1, cz + w - 1, planet.equals("hoth") ? Blocks.CAMPFIRE : Blocks.RED_BED);
                // Furnishing uses radius w - 1, which keeps it inside the walls.
                Furnish.room(b, cx, 1, cz, w - 1, planet, r);
            }
        }
    }

    // ---------------------------------------------------------------------
    // The Gungan settlement: glass domes in a flooded basin.
    // ---------------------------------------------------------------------

    static void gunganVillage(ServerLevel level, Build b) {
        // The basin is 37 by 37 blocks: water from y -4 to 0 over a clay floor at y -5, all
        // resting on a clay foundation.
        b.foundation(-18, -18, 18, 18, s(Blocks.CLAY));
        b.box(-18, -4, -18, 18, 0, 18, s(Blocks.WATER)); // submerged
        b.box(-18, -5, -18, 18, -5, 18, s(Blocks.CLAY));
        // Each entry is {x, z, radius} for one dome, with the largest at the centre.
        int[][] domes = {{0, 0, 6}, {11, 5, 4}, {-10, 7, 4}, {4, -11, 4}, {-9, -9, 3}};
        for (int[] d : domes) {
            b.cyl(d[0], d[1], 0, 0, d[2], s(Blocks.PRISMARINE_BRICKS), false);
            b.dome(d[0], 0, d[1], d[2], s(Blocks.LIGHT_BLUE_STAINED_GLASS), true);
            b.set(d[0], 1, d[1], Blocks.SEA_LANTERN);
            // Clears a two-high doorway at the north edge of each dome, at z minus radius.
            b.clear(d[0], 1, d[1] - d[2], d[0], 2, d[1] - d[2]);
        }
        // One Gungan citizen per dome.
        for (int k = 0; k < 5; k++) {
            // Each Gungan gets its own generator seeded from k * 31, so these citizens do not
            // depend on the world seed or on the shared sequence.
            var r = RandomSource.create(k * 31L);
            // Each Gungan stands one block south of a dome centre. The first is a merchant, the
            // second a farmer, and the rest have no profession. The species is set after the
            // citizen has already been added to the world.
            var c = citizen(level, b.o.offset(domes[k][0], 1, domes[k][1] + 1), "naboo",
                    k == 0 ? Market.Profession.MERCHANT : k == 1 ? Market.Profession.FARMER : null, r);
            if (c != null) c.setSpecies(CitizenEntity.Species.GUNGAN, r);
        }
    }
}
