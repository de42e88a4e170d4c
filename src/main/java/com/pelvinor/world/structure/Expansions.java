package com.pelvinor.world.structure;

import com.pelvinor.PelviNor;
import com.pelvinor.block.MissionTerminalBlock;
import com.pelvinor.economy.Market;
import com.pelvinor.entity.AtStEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.quest.Missions;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.PlanetActivities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;

/**
 * Big hand-composed landmarks for the signature locations. Same approach as
 * {@link SetPieces}/{@link Settlements}: a {@link Build} anchored at a surface
 * point, relative coordinates, entities spawned at fixed spots.
 */
public final class Expansions {
    private Expansions() {
    }

    /** Latest expansion wave; {@link #build} adds every wave after the given one. */
    public static final int VERSION = 7;

    private static ItemStack stack(ItemLike item, int count) {
        return new ItemStack(item, count);
    }

    /** Build what's missing between the saved version and {@link #VERSION}. */
    public static void build(ServerLevel level, BlockPos arrival, int from) {
        // Each wave runs only when the saved version is below its number, so a world saved at
        // version n gets waves n+1 through VERSION in ascending order. A new wave needs both a new
        // line here and a bump of VERSION, otherwise existing worlds never receive it.
        if (from < 2) wave2(level, arrival);
        // Wave 3 lives in Settlements, but it is still gated here so the version numbering stays
        // in one sequence.
        if (from < 3) Settlements.wave3(level, arrival);
        if (from < 4) wave4(level, arrival);
        if (from < 5) wave5(level, arrival);
        if (from < 6) wave6(level, arrival);
        if (from < 7) wave7(level, arrival);
    }

    // --- wave 7: arena console on Coruscant -------------------------------------

    private static void wave7(ServerLevel level, BlockPos arrival) {
        if (!level.dimension().equals(ModDimensions.CORUSCANT)) return;
        Build b = site(level, arrival, -12, 6);
        b.foundation(-1, -1, 1, 1, Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-1, -1, -1, 1, -1, 1, Build.s(Blocks.GOLD_BLOCK));
        b.clear(-1, 0, -1, 1, 3, 1);
        b.set(0, 0, 0, ModBlocks.ARENA_CONSOLE.get());
    }

    // --- wave 6: activity post on planets that have an activity -----------------

    private static void wave6(ServerLevel level, BlockPos arrival) {
        if (PlanetActivities.title(level.dimension().location().getPath()) == null) return;
        Build b = site(level, arrival, 12, 6);
        b.foundation(-1, -1, 1, 1, Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-1, -1, -1, 1, -1, 1, Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS));
        b.clear(-1, 0, -1, 1, 3, 1);
        b.set(0, 0, 0, ModBlocks.ACTIVITY_POST.get());
    }

    // --- wave 5: miniquest kiosks ----------------------------------------------

    private static void wave5(ServerLevel level, BlockPos arrival) {
        String planet = level.dimension().location().getPath();
        if (planet.equals("space")) return;
        kiosk(site(level, arrival, 9, -9), Missions.Board.CANTINA);
        if (planet.equals("coruscant") || planet.equals("dagobah"))
            kiosk(site(level, arrival, -9, -9), Missions.Board.TEMPLE);
        if (planet.equals("mustafar") || planet.equals("hoth") || planet.equals("endor")
                || planet.equals("jakku"))
            kiosk(site(level, arrival, -9, 9), Missions.Board.IMPERIAL);
    }

    /** A mission kiosk: terminal on a durasteel pedestal with a lamp post beside it. */
    static void kiosk(Build b, Missions.Board board) {
        b.foundation(-1, -1, 1, 1, Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-1, -1, -1, 1, -1, 1, Build.s(ModBlocks.DURASTEEL_BLOCK.get()));
        b.clear(-1, 0, -1, 1, 3, 1);
        b.set(0, 0, 0, ModBlocks.MISSION_TERMINAL.get().defaultBlockState()
                .setValue(MissionTerminalBlock.FACING, Direction.SOUTH)
                .setValue(MissionTerminalBlock.BOARD, board));
        b.set(1, 0, -1, Blocks.POLISHED_BLACKSTONE_WALL);
        b.set(1, 1, -1, Blocks.POLISHED_BLACKSTONE_WALL);
        b.set(1, 2, -1, Blocks.SEA_LANTERN);
    }

    // --- wave 4: dense per-planet moments ---------------------------------------

    private static void wave4(ServerLevel level, BlockPos arrival) {
        String planet = level.dimension().location().getPath();
        // The seed mixes the world seed with the planet name, so each planet gets its own
        // repeatable layout. The multiply binds before the XOR, so this is seed ^ (hash * 31),
        // widened to long. The order of later r calls below decides every position, so reordering
        // them moves things in existing designs.
        RandomSource r = RandomSource.create(level.getSeed() ^ planet.hashCode() * 31L);

        // This check comes after r is created, so it does not change the random sequence of the
        // other planets.
        if (planet.equals("space")) {
            // nothing to add in space
            return;
        }

        // every planet gets a small settlement away from the arrival pad
        Settlements.town(site(level, arrival, 90, 70), planet, r, 2);

        if (planet.equals("jakku")) {
            Settlements.town(site(level, arrival, -80, 60), planet, r, 2);
            // a boneyard of wrecks scattered around the arrival point
            int[][] wrecks = {{140, -40}, {-150, -90}, {60, -170}, {-40, 180}};
            for (int[] w : wrecks) SetPieces.jakku(site(level, arrival, w[0], w[1]));
            // Each offset is r.nextInt(300) - 150, which gives the range -150..149 on both axes.
            // For example, a draw of 0 lands 150 blocks toward -X or -Z.
            for (int k = 0; k < 8; k++)
                SetPieces.crashedFighter(site(level, arrival, r.nextInt(300) - 150,
                        r.nextInt(300) - 150));
            // scrappers in the second town
            Settlements.populate(level, arrival.offset(-80, 0, 60), planet, 6, r,
                    Market.Profession.SCRAPPER, Market.Profession.SCRAPPER);
            // a row of AT-ST walkers
            for (int k = 0; k < 3; k++) {
                // Walkers stand at x offsets 40, 70 and 100 from the arrival, each snapped to the
                // surface by site.
                BlockPos at = site(level, arrival, 40 + k * 30, -30).o;
                AtStEntity m = ModEntities.AT_ST.get().create(level);
                // create can return null, for example when the entity type cannot be made in this
                // level, and in that case the walker is skipped.
                if (m != null) { m.moveTo(at.getX(), at.getY(), at.getZ()); level.addFreshEntity(m); }
            }
        }
    }

    // --- wave 2: hand-built landmarks -------------------------------------------

    private static void wave2(ServerLevel level, BlockPos arrival) {
        ResourceKey<Level> d = level.dimension();
        PelviNor.LOGGER.info("Building planet expansions for {} near {}", d.location(), arrival);

        if (d.equals(ModDimensions.TATOOINE)) {
            cantina(site(level, arrival, 40, -34));
        } else if (d.equals(ModDimensions.NABOO)) {
            // Theed takes a raw centre and not a Build, because it anchors on the surface itself.
            theed(level, arrival.offset(0, 0, 64));
        } else if (d.equals(ModDimensions.MUSTAFAR)) {
            miningFacility(site(level, arrival, -58, 6));
        } else if (d.equals(ModDimensions.CORUSCANT)) {
            jediTemple(site(level, arrival, 84, 4));
        } else if (d.equals(ModDimensions.DAGOBAH)) {
            yodaHut(level, site(level, arrival, -22, 12));
        } else if (d.equals(ModDimensions.KASHYYYK)) {
            // The village takes the arrival position directly, since one part is built at the
            // arrival height and another on the surface.
            wookieeVillage(level, arrival);
        }
    }

    /** Site anchored on the surface at an offset from the arrival pad (at least y=44 on Mustafar). */
    private static Build site(ServerLevel level, BlockPos arrival, int dx, int dz) {
        BlockPos g = Build.surface(level, arrival.getX() + dx, arrival.getZ() + dz);
        // On Mustafar the anchor is raised to at least y=44, so the structure sits above low
        // ground. The surface result is kept when it is higher.
        if (level.dimension().equals(ModDimensions.MUSTAFAR))
            g = new BlockPos(g.getX(), Math.max(g.getY(), 44), g.getZ());
        return new Build(level, g);
    }

    private static BlockState stair(Block b, Direction f) {
        return Build.s(b).setValue(StairBlock.FACING, f);
    }

    private static BlockState stairTop(Block b, Direction f) {
        return stair(b, f).setValue(StairBlock.HALF, Half.TOP);
    }

    // --- Mos Eisley cantina -----------------------------------------------------
    // Domed main room with a round bar in the middle, booths along the wall,
    // an entrance on the -Z side and a domed stage annex to the east.

    static void cantina(Build b) {
        BlockState wall = Build.s(Blocks.SMOOTH_SANDSTONE);
        BlockState dark = Build.s(Blocks.CUT_SANDSTONE);
        BlockState floor = Build.s(Blocks.PACKED_MUD);

        b.foundation(-14, -14, 20, 14, Build.s(Blocks.SANDSTONE));
        b.box(-14, 0, -14, 20, 0, 14, Build.s(Blocks.SMOOTH_SANDSTONE));
        b.clear(-14, 1, -14, 20, 14, 14);

        // great room: cylinder of radius 11, 5 tall + dome
        b.cyl(0, 0, 0, 0, 11, floor, false);
        // The wall runs from y1 to y5 and the dome starts at y5, so the shell closes with no gap.
        b.cyl(0, 0, 1, 5, 11, wall, true);
        b.dome(0, 5, 0, 11, wall, true);

        // stage alcove (east)
        b.cyl(14, 0, 0, 0, 6, floor, false);
        b.cyl(14, 0, 1, 4, 6, wall, true);
        b.dome(14, 4, 0, 6, wall, true);
        // This cuts through both curved walls, the great room at about x=11 and the annex at about
        // x=8, so the stage opens into the main room.
        b.clear(8, 1, -2, 11, 4, 2);
        // entrance block with its doorway
        b.box(-4, 0, -16, 4, 6, -11, dark);
        // The doorway runs through the whole depth of the entrance block, z=-16..-11, so it also
        // breaks the great room wall at radius 11.
        b.clear(-2, 1, -16, 2, 4, -11);
        b.box(-3, 5, -17, 3, 5, -17, Build.s(Blocks.CUT_SANDSTONE_SLAB));
        b.set(-3, 3, -16, Blocks.LANTERN);
        b.set(3, 3, -16, Blocks.LANTERN);

        // bar: round counter with a gap, barrels and a brewing stand in the middle
        b.cyl(0, 0, 1, 1, 3.6, Build.s(Blocks.SMOOTH_SANDSTONE), true);
        b.cyl(0, 0, 2, 2, 3.6, Build.s(Blocks.SMOOTH_SANDSTONE_SLAB), true);
        // This is the gap in the bar ring, on the entrance side at z=-3..-4 within the ring of
        // radius 3.6.
        b.clear(0, 1, -4, 0, 2, -3);
        b.set(0, 1, 3, Blocks.SMOOTH_SANDSTONE);
        for (int a = 0; a < 8; a++) {
            double t = a * Math.PI / 4;
            // Eight pots at radius 3 on the counter slab layer. At 45 degrees, cos*3 is about 2.12
            // and rounds to 2, which gives (2, 2).
            b.set((int) Math.round(Math.cos(t) * 3), 3,
                    (int) Math.round(Math.sin(t) * 3), Blocks.POTTED_DEAD_BUSH);
        }
        b.box(-1, 1, -1, 1, 1, 1, Blocks.BARREL);
        b.set(0, 2, 0, Blocks.BREWING_STAND);

        // ceiling light
        b.box(-1, 9, -1, 1, 9, 1, Blocks.SHROOMLIGHT);

        // booths around the perimeter, each a seat, a table and a lantern above
        for (int k = 0; k < 7; k++) {
            // Seven booths step 45 degrees from 45 to 315 degrees. The 270-degree step lands at
            // z=-9 (sin*8.5 = -8.5, rounding to -8 or -9 toward the entrance) and is skipped by
            // the check below.
            double t = Math.PI / 4 + k * Math.PI * 1.5 / 6;
            int x = (int) Math.round(Math.cos(t) * 8.5);
            int z = (int) Math.round(Math.sin(t) * 8.5);
            if (z < -6) continue; // leave the entrance side clear
            // The booth faces along its dominant axis, toward the centre, and the table goes one
            // step inward from the seat.
            Direction face = Math.abs(x) > Math.abs(z)
                    ? (x > 0 ? Direction.WEST : Direction.EAST)
                    : (z > 0 ? Direction.NORTH : Direction.SOUTH);
            b.set(x, 1, z, stair(Blocks.SANDSTONE_STAIRS, face.getOpposite()));
            // Subtracting the step of the opposite direction equals adding the facing step, so the
            // table sits between the seat and the bar.
            int tx = x - face.getOpposite().getStepX();
            int tz = z - face.getOpposite().getStepZ();
            b.set(tx, 1, tz, Blocks.DARK_OAK_FENCE);
            b.set(tx, 2, tz, Blocks.CANDLE);
            b.set(x, 4, z, Blocks.LANTERN);
        }

        // stage: slab platform, note blocks, jukebox and a chest with the cantina disc
        b.box(12, 1, -3, 17, 1, 3, Build.s(Blocks.SMOOTH_SANDSTONE_SLAB));
        b.set(15, 2, -1, Blocks.NOTE_BLOCK);
        b.set(15, 2, 1, Blocks.NOTE_BLOCK);
        b.set(16, 2, 0, Blocks.JUKEBOX);
        b.set(14, 6, 0, Blocks.SHROOMLIGHT);
        b.chest(17, 2, 2, Direction.WEST, stack(ModItems.MUSIC_DISC_CANTINA.get(), 1),
                stack(ModItems.BLUE_MILK.get(), 4), stack(Items.GOLD_NUGGET, 12));

        // the regulars
        b.spawn(ModEntities.BARTENDER.get(), 0, 1, 2, 180);
        b.spawn(ModEntities.BOUNTY_BROKER.get(), -6, 1, 5, 120);
        b.spawn(ModEntities.C3PO.get(), 5, 1, -7, 0);
        b.spawn(ModEntities.R2D2.get(), 6, 1, -7, 0);
        b.spawn(ModEntities.WOOKIEE.get(), 6, 1, 5, -120);
    }

    // --- Theed royal palace -----------------------------------------------------
    // A causeway with a fountain leads to a colonnaded great hall under a copper
    // dome, with four corner towers, a throne dais (Padmé), domed houses around
    // the plaza, a water channel along the front and flower rows at the back.

    static void theed(ServerLevel level, BlockPos center) {
        Build c = new Build(level, Build.surface(level, center.getX(), center.getZ()));
        BlockState wall = Build.s(Blocks.CALCITE);
        BlockState trim = Build.s(Blocks.SMOOTH_QUARTZ);
        BlockState col = Build.s(Blocks.QUARTZ_PILLAR);
        BlockState dome = Build.s(Blocks.OXIDIZED_CUT_COPPER);
        BlockState domeHi = Build.s(Blocks.WEATHERED_COPPER);
        BlockState floor = Build.s(Blocks.POLISHED_DIORITE);

        // site platform from z=-30 to z=46
        c.foundation(-42, -30, 42, 46, Build.s(Blocks.STONE_BRICKS));
        c.box(-42, 0, -30, 42, 0, 46, Build.s(Blocks.SMOOTH_STONE));
        c.clear(-42, 1, -30, 42, 40, 46);
        // causeway up to the hall
        c.box(-3, 0, -30, 3, 0, 10, Build.s(Blocks.POLISHED_ANDESITE));
        // lanterns and azaleas along the causeway
        for (int z = -28; z <= 8; z += 4) {
            c.set(-4, 1, z, Blocks.LANTERN);
            c.set(4, 1, z, Blocks.LANTERN);
            c.set(-5, 1, z, Blocks.FLOWERING_AZALEA);
            c.set(5, 1, z, Blocks.FLOWERING_AZALEA);
        }
        // fountain on the causeway
        c.cyl(0, 0, 0, 0, 9, Build.s(Blocks.POLISHED_DIORITE), false);
        c.cyl(0, 0, 1, 1, 5, trim, true);
        c.cyl(0, 0, 1, 1, 4, Build.s(Blocks.WATER), false);
        c.box(0, 1, 0, 0, 5, 0, col);
        c.set(0, 6, 0, Blocks.WATER);

        // Great Hall: z=14 .. 38, 14 tall, with a colonnade in front
        int pz = 14;
        // The hall spans z=14..38 and x=-24..24. The colonnade lies in front of it at pz-4..pz-1.
        c.room(-24, 0, pz, 24, 14, pz + 24, wall, floor, trim);
        for (int x = -23; x <= 23; x += 4) c.box(x, 1, pz - 3, x, 13, pz - 3, col);
        c.box(-24, 14, pz - 4, 24, 14, pz - 1, trim);
        c.box(-24, 0, pz - 4, 24, 0, pz - 1, floor);
        // central doorway, stained windows either side
        c.clear(-3, 1, pz, 3, 8, pz);
        for (int x = -20; x <= 20; x += 8) {
            // This skips the window positions that would overlap the central doorway at |x|<=3.
            if (Math.abs(x) <= 4) continue;
            c.box(x - 1, 5, pz, x + 1, 10, pz, Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        }
        // great dome over the hall
        c.dome(0, 14, pz + 12, 11, dome, true);
        // Hollowing with a radius one smaller leaves a shell one block thick. The outer dome has
        // to be placed first.
        c.dome(0, 14, pz + 12, 10, Build.s(Blocks.AIR), false);
        // A copper cap of radius 1.5 sits at the dome crown, y25..27, with the centre at z =
        // pz+12.
        c.cyl(0, pz + 12, 25, 27, 1.5, domeHi, false);
        c.set(0, 28, pz + 12, Blocks.LIGHTNING_ROD);
        // corner towers with windows, domes and finials
        for (int[] t : new int[][]{{-24, pz}, {24, pz}, {-24, pz + 24}, {24, pz + 24}}) {
            // Corner towers stand on the hall corners, so half of each cylinder sits inside the
            // hall walls.
            c.cyl(t[0], t[1], 0, 22, 4, wall, true);
            for (int y = 4; y <= 20; y += 4) {
                c.set(t[0] + 4, y, t[1], Blocks.GLASS_PANE);
                c.set(t[0] - 4, y, t[1], Blocks.GLASS_PANE);
            }
            c.dome(t[0], 22, t[1], 4, dome, false);
            c.set(t[0], 27, t[1], Blocks.LIGHTNING_ROD);
        }
        // throne room: aisle, dais, throne, gold backdrop and inner columns
        c.box(-2, 0, pz + 1, 2, 0, pz + 22, Build.s(Blocks.PURPLE_CARPET));
        c.box(-4, 1, pz + 20, 4, 1, pz + 23, trim);
        c.set(0, 2, pz + 22, stair(Blocks.QUARTZ_STAIRS, Direction.NORTH));
        c.box(-1, 3, pz + 23, 1, 5, pz + 23, Blocks.GOLD_BLOCK);
        for (int z = pz + 3; z <= pz + 19; z += 4) {
            c.box(-10, 1, z, -10, 13, z, col);
            c.box(10, 1, z, 10, 13, z, col);
            c.set(-9, 12, z, Blocks.SEA_LANTERN);
            c.set(9, 12, z, Blocks.SEA_LANTERN);
        }
        // bookshelves along the back wall
        c.box(-23, 1, pz + 23, -12, 3, pz + 23, Build.s(Blocks.BOOKSHELF));
        c.box(12, 1, pz + 23, 23, 3, pz + 23, Build.s(Blocks.BOOKSHELF));
        // stained glass in the rear wall
        c.box(-23, 5, pz + 24, 23, 11, pz + 24, Build.s(Blocks.PURPLE_STAINED_GLASS));
        // the royal chest
        c.chest(-20, 1, pz + 20, Direction.EAST, stack(Items.EMERALD, 12),
                stack(ModItems.BLASTER_PISTOL.get(), 1), stack(ModItems.BACTA_PATCH.get(), 4),
                stack(Items.GOLDEN_APPLE, 2));
        c.spawn(ModEntities.PADME.get(), 0, 2, pz + 20, 180);
        c.spawn(ModEntities.C3PO.get(), 3, 1, pz + 18, 180);
        c.spawn(ModEntities.R2D2.get(), -3, 1, pz + 18, 180);

        // small domed houses around the plaza
        int[][] houses = {{-20, -4}, {20, -4}, {-20, -20}, {20, -20},
                {-34, 6}, {34, 6}, {-34, -14}, {34, -14}, {-12, -26}, {12, -26}};
        int k = 0;
        for (int[] h : houses) {
            int x = h[0], z = h[1];
            // Width alternates between 4 and 5 by index, and height cycles 7, 9, 11. Adding houses
            // to the array changes the sizes of the later ones.
            int hw = 4 + (k % 2), ht = 7 + (k % 3) * 2;
            c.room(x - hw, 0, z - hw, x + hw, ht, z + hw, wall, floor, trim);
            c.clear(x, 1, z - hw, x, 3, z - hw);
            c.clear(x, 1, z + hw, x, 3, z + hw);
            for (int y = 3; y <= ht - 2; y += 3) {
                c.set(x - hw, y, z, Blocks.GLASS_PANE);
                c.set(x + hw, y, z, Blocks.GLASS_PANE);
            }
            // The dome radius hw-0.5 keeps the rounded roof inside the wall footprint. The rod
            // above it sits at ht+hw.
            c.dome(x, ht, z, hw - 0.5, dome, false);
            c.set(x, ht + hw, z, Blocks.LIGHTNING_ROD);
            for (int y = 1; y < ht; y++) {
                c.set(x - hw - 1, y, z - hw - 1, col);
                c.set(x + hw + 1, y, z - hw - 1, col);
            }
            c.set(x, ht - 1, z, Blocks.LANTERN);
            k++;
        }

        // water channel along the front edge, a crossing at the centre
        c.box(-42, -2, -31, 42, -1, -29, Build.s(Blocks.WATER));
        c.box(-42, -3, -31, 42, -3, -29, Build.s(Blocks.SMOOTH_STONE));
        c.box(-3, 0, -31, 3, 0, -29, trim);

        // flower rows at the back
        for (int x = -40; x <= 40; x += 5) {
            if (Math.abs(x) <= 6) continue;
            c.set(x, 1, 44, Blocks.FLOWERING_AZALEA);
            c.set(x, 1, 30, Blocks.ROSE_BUSH);
        }
        for (int x = -38; x <= 38; x += 19) c.spawn(EntityType.VILLAGER, x, 1, -8, 0);
    }

    // --- Mustafar mining facility -----------------------------------------------
    // Two long halls either side of an open lava trench, each with a lava
    // channel, furnaces, anvils and roof chimneys; chain gantries with lava
    // cauldrons bridge the trench, frame gates close the ends, and a control
    // tower stands at the east end.

    static void miningFacility(Build b) {
        BlockState steel = Build.s(Blocks.POLISHED_DEEPSLATE);
        BlockState plate = Build.s(Blocks.DEEPSLATE_TILES);
        BlockState frame = Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS);
        BlockState glass = Build.s(Blocks.RED_STAINED_GLASS);
        BlockState iron = Build.s(Blocks.IRON_BLOCK);

        b.foundation(-40, -30, 40, 34, Build.s(Blocks.BASALT));
        b.box(-40, 0, -30, 40, 0, 34, Build.s(Blocks.POLISHED_BASALT));
        b.clear(-40, 1, -30, 40, 44, 34);
        // open lava trench between the two halls
        b.box(-40, -3, -4, 40, -1, 4, Build.s(Blocks.LAVA));
        b.box(-40, -4, -4, 40, -4, 4, Build.s(Blocks.BASALT));
        // The platform top over the trench is removed after the lava is placed, which leaves the
        // trench open.
        b.box(-40, 0, -4, 40, 0, 4, Build.s(Blocks.AIR));

        // twin halls along X, one on each side of the trench
        for (int side : new int[]{-1, 1}) {
            // The halls span z=-28..-7 and 7..30, leaving the band |z|<=6 for the trench and the
            // bridges.
            int z0 = side < 0 ? -28 : 7, z1 = side < 0 ? -7 : 30;
            b.room(-36, 0, z0, 36, 14, z1, steel, plate, frame);
            // frame pillars on both long walls, windows on the face toward the trench
            for (int x = -34; x <= 34; x += 6) {
                b.box(x, 1, z0, x, 13, z0, frame);
                b.box(x, 1, z1, x, 13, z1, frame);
                // Windows go only on the wall facing the trench: z1 for the south hall and z0 for
                // the north hall.
                b.box(x - 2, 6, side < 0 ? z1 : z0, x + 2, 9, side < 0 ? z1 : z0, glass);
            }
            // central lava channel
            int zc = (z0 + z1) / 2;
            b.box(-32, 0, zc - 1, 32, 0, zc + 1, Build.s(Blocks.LAVA));
            // Bars sit over the lava channel at floor level. The channel itself replaces the floor
            // at y0.
            b.box(-32, 1, zc - 1, 32, 1, zc + 1, Build.s(Blocks.IRON_BARS));
            // along the channel: iron block with a blast furnace on top, anvils opposite
            for (int x = -30; x <= 30; x += 10) {
                b.box(x - 2, 1, zc - 5, x + 2, 4, zc - 3, iron);
                b.set(x, 5, zc - 4, Blocks.BLAST_FURNACE);
                b.box(x - 2, 1, zc + 3, x + 2, 3, zc + 5, Build.s(Blocks.ANVIL));
            }
            for (int x = -30; x <= 30; x += 6) b.set(x, 13, zc, Blocks.SHROOMLIGHT);
            // door facing the trench + roof chimneys with a campfire inside
            b.clear(-2, 1, side < 0 ? z1 : z0, 2, 5, side < 0 ? z1 : z0);
            for (int x = -28; x <= 28; x += 28) {
                // The hollow chimney rises from the roof at y15 to y30. The top block is then
                // cleared so the shaft stays open.
                b.cyl(x, zc, 15, 30, 2.5, Build.s(Blocks.DEEPSLATE_BRICKS), true);
                b.set(x, 15, zc, Blocks.CAMPFIRE);
                b.set(x, 30, zc, Blocks.AIR);
            }
        }

        // bridges across the trench, each with a chain gantry holding lava cauldrons
        for (int x = -30; x <= 30; x += 15) {
            b.box(x - 1, 0, -6, x + 1, 0, 6, Build.s(Blocks.IRON_BLOCK));
            b.box(x - 2, 1, -6, x - 2, 1, 6, Build.s(Blocks.IRON_BARS));
            b.box(x + 2, 1, -6, x + 2, 1, 6, Build.s(Blocks.IRON_BARS));
            b.box(x, 1, 0, x, 16, 0, Build.s(Blocks.CHAIN));
            b.box(x - 3, 16, 0, x + 3, 16, 0, iron);
            for (int dx : new int[]{-3, 3}) {
                b.box(x + dx, 5, 0, x + dx, 15, 0, Build.s(Blocks.CHAIN));
                // The cauldron box fills a 3x2x3 volume, and its centre is then swapped for a lava
                // cauldron just below.
                b.box(x + dx - 1, 3, -1, x + dx + 1, 4, 1, Build.s(Blocks.CAULDRON));
            }
            b.set(x - 3, 3, 0, Blocks.LAVA_CAULDRON);
            b.set(x + 3, 3, 0, Blocks.LAVA_CAULDRON);
        }

        // frame gates over both ends of the trench, with a lava drip
        for (int x : new int[]{-38, 38}) {
            b.box(x, 1, -8, x, 22, -6, frame);
            b.box(x, 1, 6, x, 22, 8, frame);
            b.box(x, 22, -6, x, 22, 6, frame);
            b.set(x, 21, 0, Blocks.LAVA);
        }

        // control tower at the east end
        b.cyl(46, 0, 0, 0, 7, Build.s(Blocks.POLISHED_BLACKSTONE), false);
        // The tower pad lies east of the main platform, which ends at x=40, so it needs its own
        // foundation.
        b.foundation(39, -7, 53, 7, Build.s(Blocks.BASALT));
        b.cyl(46, 0, 1, 1, 7, Build.s(Blocks.POLISHED_BLACKSTONE_WALL), true);
        // An opening is cut in the ring wall on the side facing the facility.
        b.clear(40, 1, -1, 40, 1, 1);
        b.cyl(46, 0, 2, 24, 3, steel, true);
        b.cyl(46, 0, 24, 28, 5, glass, true);
        b.cyl(46, 0, 29, 29, 5, frame, false);
        b.set(46, 30, 0, Blocks.REDSTONE_LAMP);
        b.set(46, 31, 0, Blocks.REDSTONE_TORCH);

        // spoils + patrol
        b.chest(-33, 1, 26, Direction.EAST, stack(ModItems.DURASTEEL_INGOT.get(), 16),
                stack(ModItems.KYBER_CRYSTAL.get(), 2), stack(Items.MAGMA_CREAM, 8),
                stack(ModItems.THERMAL_DETONATOR.get(), 3));
        for (int k = 0; k < 4; k++)
            b.spawn(ModEntities.BATTLE_DROID.get(), -20 + k * 12, 1, 18, 180);
        for (int k = 0; k < 3; k++)
            b.spawn(ModEntities.STORMTROOPER.get(), -10 + k * 10, 1, -18, 0);
    }

    /** Compact lava collector. */
    static void lavaCollector(Build b) {
        BlockState frame = Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS);
        BlockState steel = Build.s(Blocks.POLISHED_DEEPSLATE);
        b.foundation(-9, -9, 9, 9, Build.s(Blocks.BASALT));
        b.box(-9, 0, -9, 9, 0, 9, Build.s(Blocks.POLISHED_BASALT));
        b.clear(-9, 1, -9, 9, 24, 9);
        // lava pool below, frame above it
        b.cyl(0, 0, -2, 0, 5, Build.s(Blocks.LAVA), false);
        // The basalt layer at y-3 lines the bottom of the lava pool, which spans y-2..0.
        b.cyl(0, 0, -3, -3, 5, Build.s(Blocks.BASALT), false);
        for (int[] c : new int[][]{{-7, -7}, {7, -7}, {-7, 7}, {7, 7}})
            b.box(c[0], 1, c[1], c[0], 18, c[1], frame);
        b.box(-7, 18, -7, 7, 18, 7, steel);
        // The clear leaves only the outer ring of the frame deck, so the chain hangs through an
        // open square.
        b.clear(-5, 18, -5, 5, 18, 5);
        // chain down to a lava-filled ladle
        b.box(0, 8, 0, 0, 17, 0, Build.s(Blocks.CHAIN));
        b.box(-1, 6, -1, 1, 7, 1, Build.s(Blocks.IRON_BLOCK));
        b.set(0, 5, 0, Blocks.LAVA_CAULDRON);
        // control annex
        b.room(6, 0, -3, 12, 5, 3, steel, Build.s(Blocks.DEEPSLATE_TILES), frame);
        b.clear(6, 1, 0, 6, 2, 0);
        b.box(12, 2, -2, 12, 3, 2, Build.s(Blocks.RED_STAINED_GLASS));
        b.set(9, 4, 0, Blocks.SHROOMLIGHT);
        b.chest(10, 1, 2, Direction.NORTH, stack(ModItems.DURASTEEL_INGOT.get(), 6),
                stack(Items.MAGMA_CREAM, 4), stack(ModItems.BACTA_PATCH.get(), 1));
        // chimney with a campfire at its base
        b.cyl(-6, 0, 1, 14, 1.5, Build.s(Blocks.DEEPSLATE_BRICKS), true);
        b.set(-6, 1, 0, Blocks.CAMPFIRE);
        for (int k = 0; k < 2; k++) b.spawn(ModEntities.BATTLE_DROID.get(), 8 + k * 2, 1, -6, 0);
    }

    // --- Jedi Temple of Coruscant -----------------------------------------------
    // Four stepped tiers with a front staircase, a pillared main hall with a
    // training room to the west and a library to the east, a central tower
    // with a spiral stair up to the domed Council chamber, and gold-tipped
    // spires on the dome and the four corners.

    static void jediTemple(Build b) {
        BlockState st = Build.s(Blocks.SMOOTH_SANDSTONE);
        BlockState trim = Build.s(Blocks.CUT_SANDSTONE);
        BlockState floor = Build.s(Blocks.POLISHED_DIORITE);
        BlockState gold = Build.s(Blocks.GOLD_BLOCK);
        BlockState glass = Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS);

        // stepped base: tiers of decreasing radius
        int R = 30;
        b.foundation(-R, -R, R, R, st);
        b.clear(-R, 1, -R, R, 90, R);
        for (int step = 0; step < 4; step++) {
            // Each tier shrinks by 5 and rises by 6. Tier 3 has a radius of 15 and tops out at
            // y=23, which is where top=24 begins.
            int r = R - step * 5, y = step * 6;
            b.box(-r, y, -r, r, y + 5, r, st);
            b.box(-r, y + 5, -r, r, y + 5, r, trim);
            for (int x = -r; x <= r; x += 4) {
                b.set(x, y + 3, -r, glass);
                b.set(x, y + 3, r, glass);
                b.set(-r, y + 3, x, glass);
                b.set(r, y + 3, x, glass);
            }
        }
        // front staircase + entrance into the main hall
        for (int k = 0; k < 6; k++) b.box(-4, k, -R - 6 + k, 4, k, -R - 6 + k, stair(Blocks.SANDSTONE_STAIRS, Direction.SOUTH));
        b.clear(-3, 1, -R, 3, 8, -25);
        // The main hall is carved inside the solid tiers, so it overwrites their interior.
        b.room(-24, 0, -24, 24, 17, 24, st, floor, st);
        b.clear(-3, 1, -24, 3, 8, -24);
        // pillar grid with glowstone caps, keeping the middle clear
        for (int x = -20; x <= 20; x += 5) {
            for (int z : new int[]{-18, -9, 9, 18}) {
                // The check is inside the z loop but depends only on x, so columns at |x|<=3 are
                // skipped along the aisle.
                if (Math.abs(x) <= 3) continue;
                b.box(x, 1, z, x, 16, z, Build.s(Blocks.QUARTZ_PILLAR));
                b.set(x, 16, z, Blocks.GLOWSTONE);
            }
        }
        // carpet aisle down the middle
        b.box(-2, 0, -23, 2, 0, 23, Build.s(Blocks.BLUE_CARPET));
        // west wing: training room with a terracotta circle
        b.room(-22, 0, -6, -8, 7, 6, trim, Build.s(Blocks.SMOOTH_STONE), st);
        b.clear(-8, 1, -1, -8, 3, 1);
        b.cyl(-15, 0, 0, 0, 4, Build.s(Blocks.CYAN_TERRACOTTA), false);
        b.cyl(-15, 0, 0, 0, 2.5, Build.s(Blocks.LIGHT_BLUE_TERRACOTTA), false);
        for (int z = -4; z <= 4; z += 4) { b.set(-21, 1, z, Blocks.LIGHT_BLUE_CARPET); b.set(-9, 1, z, Blocks.LIGHT_BLUE_CARPET); }
        b.set(-15, 6, 0, Blocks.SEA_LANTERN);
        // younglings in training
        for (int k = 0; k < 6; k++) b.spawn(ModEntities.YOUNGLING.get(), -18 + (k % 3) * 3, 1, -2 + (k / 3) * 4, 90);
        // and their instructor
        b.spawn(ModEntities.JEDI_BOSS.get(), -11, 1, 0, 90);
        // east wing: library
        b.room(8, 0, -6, 22, 9, 6, trim, floor, st);
        b.clear(8, 1, -1, 8, 3, 1);
        for (int z = -5; z <= 5; z += 2) b.box(10, 1, z, 21, 7, z, Build.s(Blocks.BOOKSHELF));
        // Clearing the middle shelf row opens a walkway through the library, and the lanterns then
        // go on its floor.
        b.clear(10, 1, 0, 21, 7, 0);
        for (int x = 11; x <= 21; x += 3) b.set(x, 1, 0, Blocks.SEA_LANTERN);
        b.chest(20, 1, 0, Direction.WEST, stack(ModItems.HOLOCRON_SHARD.get(), 1),
                stack(ModItems.KYBER_CRYSTAL.get(), 4), stack(ModItems.YELLOW_LIGHTSABER.get(), 1),
                stack(ModItems.SHOTO_BLUE_LIGHTSABER.get(), 1), stack(Items.EXPERIENCE_BOTTLE, 12));
        // The tower runs from the hall roof up to chamberY=54, so it is 30 blocks above the top
        // tier.
        int top = 24, chamberY = top + 30;

        // central tower from the hall roof up to the chamber, with a spiral
        // stair of slabs winding around a quartz pillar
        b.cyl(0, 0, 18, chamberY, 6, st, true);
        b.clear(-2, 17, -2, 2, 17, 2);
        for (int y = 1; y <= chamberY - 1; y++) {
            // A step of 0.42 radians per block gives about one full turn every 15 blocks, on a
            // radius of 3.5.
            double t = y * 0.42;
            int x = (int) Math.round(Math.cos(t) * 3.5), z = (int) Math.round(Math.sin(t) * 3.5);
            // Below y18 the slabs would land inside the hall near the aisle, so steps within |2|
            // of centre are skipped there.
            if (y < 18 && Math.abs(x) <= 2 && Math.abs(z) <= 2) continue; // keep the hall clear below the tower
            b.box(x - 1, y - 1, z - 1, x + 1, y - 1, z + 1,
                    Build.s(Blocks.SMOOTH_SANDSTONE_SLAB).setValue(SlabBlock.TYPE, SlabType.TOP));
            // Three blocks of headroom are cleared above each step, which also cuts out the slabs
            // above from the previous turn.
            b.clear(x - 1, y, z - 1, x + 1, y + 2, z + 1);
        }
        // The pillar is placed after the stair, so it replaces any slab or air along the centre
        // column.
        b.box(0, 0, 0, 0, chamberY - 1, 0, Build.s(Blocks.QUARTZ_PILLAR));
        for (int y = 20; y < chamberY; y += 6) b.set(0, y, 5, Blocks.GLOWSTONE);

        // the council chamber: glass-walled cylinder of radius 11 under a dome
        int cr = 11;
        b.cyl(0, 0, chamberY, chamberY, cr, floor, false);
        b.cyl(0, 0, chamberY + 1, chamberY + 9, cr, glass, true);
        // trim ribs around the glass wall
        for (int a = 0; a < 16; a++) {
            double t = a * Math.PI / 8;
            b.box((int) Math.round(Math.cos(t) * cr), chamberY + 1,
                    (int) Math.round(Math.sin(t) * cr), (int) Math.round(Math.cos(t) * cr),
                    chamberY + 9, (int) Math.round(Math.sin(t) * cr), trim);
        }
        b.dome(0, chamberY + 10, 0, cr, st, false);
        // terracotta floor inlay at the centre
        b.cyl(0, 0, chamberY, chamberY, 4, Build.s(Blocks.ORANGE_TERRACOTTA), false);
        b.cyl(0, 0, chamberY, chamberY, 2, Build.s(Blocks.WHITE_TERRACOTTA), false);
        // opening in the floor where the stair arrives
        b.clear(-1, chamberY, -1, 1, chamberY, 1);
        // The floor opening and the block below it are removed so the stair can reach the chamber.
        b.box(-1, chamberY - 1, -1, 1, chamberY - 1, 1, Build.s(Blocks.AIR));
        // twelve council seats in a ring
        for (int a = 0; a < 12; a++) {
            double t = a * Math.PI / 6;
            int x = (int) Math.round(Math.cos(t) * 8), z = (int) Math.round(Math.sin(t) * 8);
            // Seats face outward along their dominant axis. At 30 degrees the step is (7, 4) and
            // faces EAST.
            Direction face = Math.abs(Math.cos(t)) > Math.abs(Math.sin(t))
                    ? (x > 0 ? Direction.EAST : Direction.WEST) : (z > 0 ? Direction.SOUTH : Direction.NORTH);
            b.set(x, chamberY + 1, z, stair(Blocks.RED_NETHER_BRICK_STAIRS, face));
        }
        // lanterns in the dome ring
        for (int a = 0; a < 8; a++) {
            double t = a * Math.PI / 4;
            b.set((int) Math.round(Math.cos(t) * 10), chamberY + 9,
                    (int) Math.round(Math.sin(t) * 10), Blocks.SEA_LANTERN);
        }
        // council members and two younglings
        b.spawn(ModEntities.YODA.get(), 8, chamberY + 1, 0, 90);
        b.spawn(ModEntities.MACE_WINDU.get(), -8, chamberY + 1, 0, -90);
        for (int k = 0; k < 2; k++) b.spawn(ModEntities.YOUNGLING.get(), -2 + k * 4, chamberY + 1, 5, 180);

        // central spire above the dome with a gold tip
        spire(b, 0, 0, chamberY + 10 + cr, 12, gold);
        // four corner towers with spires
        for (int[] cxz : new int[][]{{-14, -14}, {14, -14}, {-14, 14}, {14, 14}}) {
            b.cyl(cxz[0], cxz[1], top, top + 20, 3, st, false);
            spire(b, cxz[0], cxz[1], top + 21, 12, gold);
        }
    }

    /**
     * Builds a tapering spire h layers tall from y0. The radius falls linearly from 2.7 to just
     * above 0.3, every fifth layer uses cut sandstone, and the tip block goes at y0+h.
     */
    static void spire(Build b, int x, int z, int y0, int h, BlockState tip) {
        for (int y = 0; y < h; y++) {
            double r = 2.4 * (1 - (double) y / h) + 0.3;
            b.cyl(x, z, y0 + y, y0 + y, r, Build.s(y % 5 == 4 ? Blocks.CUT_SANDSTONE : Blocks.SMOOTH_SANDSTONE), false);
        }
        b.set(x, y0 + h, z, tip);
    }

    // --- Yoda's hut -------------------------------------------------------------
    // A rounded mud hut with roots and moss in its walls, a mangrove growing
    // through it, a furnished interior, and a pond nearby where the
    // starfighter sits with Luke and R2-D2.

    static void yodaHut(ServerLevel level, Build b) {
        BlockState mud = Build.s(Blocks.PACKED_MUD);
        BlockState mudBricks = Build.s(Blocks.MUD_BRICKS);
        BlockState root = Build.s(Blocks.MANGROVE_ROOTS);
        BlockState log = Build.s(Blocks.MANGROVE_LOG);
        BlockState moss = Build.s(Blocks.MOSS_BLOCK);

        // hollow ellipsoid shell with a hash-picked mix of mud, roots and moss
        b.foundation(-9, -9, 9, 9, Build.s(Blocks.MUD));
        b.box(-9, 0, -9, 9, 0, 9, Build.s(Blocks.MUD));
        b.clear(-9, 1, -9, 9, 10, 9);
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) for (int y = 0; y <= 6; y++) {
            // The y term is scaled by 1.6, which flattens the shell vertically. The centre sits at
            // y=1.
            double d = Math.sqrt(x * x + z * z + (y - 1) * (y - 1) * 1.6);
            if (d > 5.3) continue;              // outside the shell
            if (d < 4.2) continue;              // hollow interior (walls ~1 thick)
            // A cheap position hash with a range of 0..7 picks the material deterministically. 0
            // gives root, 1-2 give mud bricks, 7 gives moss, and the rest give mud.
            int h = (x * 7 + z * 13 + y * 5) & 7;
            b.set(x, y, z, h == 0 ? root : (h < 3 ? mudBricks : (h == 7 ? moss : mud)));
        }
        // interior space and rooted dirt floor
        b.clear(-3, 1, -3, 3, 4, 3);
        b.box(-4, 0, -4, 4, 0, 4, Build.s(Blocks.ROOTED_DIRT));
        b.clear(0, 1, -5, 0, 2, -4);             // the door
        b.clear(-1, 1, -5, 1, 1, -4);
        b.set(5, 3, 0, Blocks.AIR);              // small openings in the wall
        b.set(-5, 2, 1, Blocks.AIR);
        b.set(4, 3, 0, Blocks.AIR);
        // mangrove trunk growing up through the hut, with leaves on top
        for (int y = 0; y <= 11; y++) b.set(3 + (y > 7 ? 1 : 0), y, 3, log);
        for (int k = 0; k < 6; k++)
            b.set(4 + k / 2, 9 + (k % 3), 3 + (k % 2), Build.s(Blocks.MANGROVE_LEAVES)
                    .setValue(LeavesBlock.PERSISTENT, true));
        // moss carpet patches on the roof
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++)
            if (((x * 3 + z * 5) & 3) == 0) b.set(x, 6, z, Blocks.MOSS_CARPET);
        // interior: campfire with a cauldron, trapdoor, candles, pots, barrel
        b.set(0, 1, 1, Blocks.CAMPFIRE);
        b.set(0, 2, 1, Blocks.CAULDRON);
        b.set(-2, 1, -1, Blocks.SPRUCE_TRAPDOOR);
        b.set(-2, 1, 0, Blocks.CANDLE);
        b.set(2, 1, -2, Blocks.DECORATED_POT);
        b.set(2, 1, -1, Blocks.FLOWER_POT);
        b.box(-3, 1, 2, -2, 1, 3, Build.s(Blocks.BROWN_CARPET));
        b.set(2, 1, 2, Blocks.BARREL);
        b.set(2, 2, 2, Blocks.CANDLE);
        b.chest(-3, 1, -2, Direction.EAST, stack(ModItems.GREEN_LIGHTSABER.get(), 1),
                stack(ModItems.SHOTO_GREEN_LIGHTSABER.get(), 1), stack(Items.MUSHROOM_STEW, 3),
                stack(ModItems.KYBER_CRYSTAL.get(), 2));
        b.set(0, 5, 0, Blocks.LANTERN);
        // spawn Yoda only if none is already nearby
        boolean hasYoda = !level.getEntitiesOfClass(YodaEntity.class,
                new AABB(b.o).inflate(10)).isEmpty();
        if (!hasYoda) b.spawn(ModEntities.YODA.get(), -1, 1, 0, 180);

        // pond with the starfighter sitting in it
        b.box(4, -3, -18, 14, -1, -10, Build.s(Blocks.WATER));
        b.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), 9, -1, -14, 30);
        // Luke and R2-D2 nearby
        b.spawn(ModEntities.LUKE.get(), 2, 1, -9, 200);
        b.spawn(ModEntities.R2D2.get(), 0, 1, -10, 200);
    }

    // --- Wookiee village --------------------------------------------------------
    // Chewbacca and a group of Wookiees at the arrival point, plus a jungle-wood
    // house with a stepped slab roof a short way off.

    static void wookieeVillage(ServerLevel level, BlockPos arrival) {
        // Wookiees at the arrival point
        Build b = new Build(level, arrival.below());
        b.spawn(ModEntities.CHEWBACCA.get(), 2, 1, 2, 180);
        for (int k = 0; k < 4; k++)
            b.spawn(ModEntities.WOOKIEE.get(), -3 + k * 2, 1, -3, 0);
        // jungle-wood house on the surface at +20, -16
        Build g = new Build(level, Build.surface(level, arrival.getX() + 20, arrival.getZ() - 16));
        BlockState log = Build.s(Blocks.JUNGLE_LOG);
        BlockState wood = Build.s(Blocks.JUNGLE_PLANKS);
        g.foundation(-6, -6, 6, 6, Build.s(Blocks.ROOTED_DIRT));
        g.room(-6, 0, -6, 6, 6, 6, Build.s(Blocks.STRIPPED_JUNGLE_WOOD), wood, wood);
        g.box(-7, 6, -7, 7, 6, 7, Build.s(Blocks.JUNGLE_SLAB));
        g.box(-5, 7, -5, 5, 7, 5, Build.s(Blocks.JUNGLE_SLAB));
        g.box(-3, 8, -3, 3, 8, 3, Build.s(Blocks.JUNGLE_SLAB));
        for (int[] c : new int[][]{{-6, -6}, {6, -6}, {-6, 6}, {6, 6}}) g.box(c[0], 0, c[1], c[0], 7, c[1], log);
        g.clear(0, 1, -6, 0, 3, -6);
        g.set(0, 5, 0, Blocks.LANTERN);
        g.set(-4, 1, 4, Blocks.CRAFTING_TABLE);
        g.set(-3, 1, 4, Blocks.SMOKER);
        g.chest(4, 1, 4, Direction.WEST, stack(ModItems.HEAVY_BLASTER.get(), 1),
                stack(ModItems.BANTHA_STEAK.get(), 6), stack(Items.ARROW, 32));
        for (int k = 0; k < 2; k++) g.spawn(ModEntities.WOOKIEE.get(), -2 + k * 4, 1, 0, 0);
    }
}
