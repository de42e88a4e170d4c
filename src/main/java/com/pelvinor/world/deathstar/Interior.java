package com.pelvinor.world.deathstar;

import static com.pelvinor.world.structure.Build.s;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.ImperialTrooperEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.StructureState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The Death Star interior: hangar, corridors and halls on the main deck, the
 * detention block, the trash compactor, the chasm, the tractor beam, the
 * reactor core with its galleries and the superlaser above it. Built once into
 * the level, then crewed.
 */
final class Interior {

    /**
     * Static holder only; every member is a constant or a static build step.
     */
    private Interior() {}

    /**
     * Bumping this rebuilds the interior in levels that stored a lower "Interior" value, since
     * ensure only compares with this number.
     */
    static final int VERSION = 1;

    // Shell metrics.
    static final int F = 23;
    static final int CX = 960;
    static final int CZ = 600;
    static final int CORE_R = 52;
    static final int CORE_TOP = 200;
    /**
     * Centre height of the reactor sphere; with RT = 22 in core() the sphere spans y 81 to 125,
     * and it equals the third gallery height.
     */
    static final int REACTOR_Y = 103;

    /** Gallery floor heights, one per storey of the core tower. */
    static final int[] GALLERIES = {23, 63, 103, 143, 183};
    /**
     * Superlaser deck height; it is CORE_TOP + 1, one above the deck that superlaser() lays at
     * CORE_TOP.
     */
    private static final int Y_FLOOR = 201;

    /** Leia's cell. */
    static final BlockPos CELL_2187 = new BlockPos(809, 24, 419);
    /** Trash compactor bounds and its two wall rows. */
    static final int MASH_X0 = 797, MASH_X1 = 839, MASH_Y0 = 4, MASH_Y1 = 13;
    /**
     * The z rows where compactor() draws the two walls; the water and junk lie strictly between
     * them (z 374 to 390).
     */
    static final int MASH_N = 373, MASH_S = 391;
    /**
     * Not read in this file.
     */
    static final int MASH_STEPS = 6;
    /** The chasm's extent along z, and the bridge buttons on either side. */
    static final int CHASM_Z0 = 686, CHASM_Z1 = 702;
    /**
     * Placed by chasm() facing east, two blocks outside the north and south rims (683 and 705
     * against rims 685 and 703), at F + 2.
     */
    static final BlockPos CHASM_BUTTON_N = new BlockPos(815, 25, 683);
    static final BlockPos CHASM_BUTTON_S = new BlockPos(815, 25, 705);
    /**
     * The two coupling levers placed by tractor(): cz + 7 = 807 on the column's south side, F + 2
     * in height, either side of the centre x 818.
     */
    static final BlockPos COUPLING_A = new BlockPos(817, 25, 807);
    static final BlockPos COUPLING_B = new BlockPos(819, 25, 807);
    /** Height of the superlaser firing deck. */
    static final int FIRE_Y = Y_FLOOR + 5;
    /** The ignition lever and the superlaser focus point. */
    static final BlockPos IGNITION = new BlockPos(CX, FIRE_Y + 2, CZ + 36);
    static final BlockPos FOCUS = new BlockPos(CX, FIRE_Y + 30, CZ);

    // Block palette.
    static final BlockState PANEL = s(Blocks.POLISHED_ANDESITE);
    static final BlockState GLASS = s(Blocks.GRAY_STAINED_GLASS);
    static final BlockState GRATE = s(Blocks.IRON_BARS);
    static final BlockState RAIL = s(Blocks.POLISHED_DEEPSLATE_WALL);
    static final BlockState HULL = s(Blocks.POLISHED_DEEPSLATE);
    static final BlockState TILE = s(Blocks.DEEPSLATE_TILES);
    static final BlockState BLUE = s(Blocks.LIGHT_BLUE_STAINED_GLASS);
    static final BlockState KYBER = s(Blocks.LIME_STAINED_GLASS);

    // ───────────────────────────────────────────────────────────────────────
    //  Construction
    // ───────────────────────────────────────────────────────────────────────

    /**
     * Builds the interior once; the "Interior" version stored in StructureState
     * marks it as done, and is set before building starts.
     */
    static void ensure(ServerLevel level) {
        // The version is written and marked dirty before building, so a build that throws is
        // logged and not attempted again on later calls; partial work stays in the level.
        StructureState state = StructureState.get(level);
        if (state.extra.getInt("Interior") >= VERSION) return;
        state.extra.putInt("Interior", VERSION);
        state.setDirty();
        // Timed around the try block, so the "built" message is logged even after a failed build.
        long t = System.currentTimeMillis();
        try {
            build(level);
        } catch (Exception e) {
            PelviNor.LOGGER.error("Death Star interior build failed", e);
        }
        PelviNor.LOGGER.info("Death Star interior built in {} ms",
                System.currentTimeMillis() - t);
    }

    static void build(ServerLevel level) {
        PelviNor.LOGGER.info("Building the Death Star interior");
        // Forces chunks 43..63 by 22..53 to load, which is block x 688 to 1023 and z 352 to 863,
        // so Build writes reach loaded chunks.
        for (int cx = 43; cx <= 63; cx++)
            for (int cz = 22; cz <= 53; cz++) level.getChunk(cx, cz);
        Build b = new Build(level, BlockPos.ZERO);

        // Later steps overwrite earlier ones where they overlap, so this order matters: doors cut
        // through halls already placed, and core() carves through the end of coreBridge().
        hangarDoor(b);
        checkpoint(b);
        hangarControl(b);
        eastCorridor(b);
        concourse(b);
        detention(b);
        compactor(b);
        maintenance(b);
        southCorridor(b);
        chasm(b);
        tractor(b);
        coreBridge(b);
        core(b);
        superlaser(b);
        // Must follow every placing step: wall posts only take their final connections once their
        // neighbours exist, and it clears RAILS for the next build.
        connectRails(level);
        Turbolift.placePads(level);
        // Fixed seed, so crew placement and wander are the same in every level.
        crew(level, RandomSource.create(1977));
    }

    // ── primitives ─────────────────────────────────────────────────────────

    /**
     * Carve a 9-wide corridor along one horizontal axis from a0 to a1, centred
     * on ctr. alongX=true runs west–east (along on X, across on Z); false runs
     * north–south (along on Z, across on X). Both ends are walled.
     */
    static void corridor(Build b, boolean alongX, int a0, int a1, int ctr) {
        // Fills the whole 9-wide, 8-high section first with nothing when null is passed; this
        // overload skips null, so only the per-block loop below actually places blocks.
        put(b, alongX, a0, F, ctr - 4, a1, F + 7, ctr + 4, null);
        for (int a = Math.min(a0, a1); a <= Math.max(a0, a1); a++) {
            // Rows at a0 and a1 get the wall treatment across the full width, closing both ends;
            // door() calls cut through them afterwards.
            boolean endcap = a == a0 || a == a1;
            // Ribs fall every fourth block counted from a0; for corridor(724, 800) that is 724,
            // 728 ... 800, so both ends are ribs.
            boolean rib = (a - a0) % 4 == 0;
            for (int c = ctr - 4; c <= ctr + 4; c++) {
                boolean side = c == ctr - 4 || c == ctr + 4;
                for (int y = F; y <= F + 7; y++) {
                    BlockState k;
                    // y F is the floor, F + 7 the ceiling; everything between is wall on the sides
                    // and endcaps, rib pilasters one in from each side, and air elsewhere.
                    if (y == F) k = rib && !side ? CommandDeck.FLOOR2 : CommandDeck.FLOOR;
                    else if (y == F + 7) k = rib ? CommandDeck.RIB
                            : (Math.abs(c - ctr) <= 1 ? CommandDeck.LAMP : CommandDeck.CEIL);
                    else if (endcap || side) {
                        // A dark band at F + 1 (skirting) and at F + 4 runs along every wall.
                        k = y == F + 1 ? CommandDeck.DARK
                                : (y == F + 4 ? CommandDeck.DARK : (rib ? CommandDeck.RIB : CommandDeck.WALL));
                    } else if (rib && Math.abs(c - ctr) == 3) k = y == F + 6 ? CommandDeck.RIB
                            : (y == F + 1 ? CommandDeck.DARK : CommandDeck.RIB);
                    else k = s(Blocks.AIR);
                    put(b, alongX, a, y, c, k);
                }
            }
            // Placed after the column loop so the slabs at F + 6 replace the air it left three
            // blocks off the centreline.
            if (!endcap && !rib) { // ceiling trim slabs either side of the centreline
                put(b, alongX, a, F + 6, ctr - 3, s(Blocks.SMOOTH_STONE_SLAB)
                        .setValue(SlabBlock.TYPE, SlabType.TOP));
                put(b, alongX, a, F + 6, ctr + 3, s(Blocks.SMOOTH_STONE_SLAB)
                        .setValue(SlabBlock.TYPE, SlabType.TOP));
            }
        }
    }

    /** Set one block, mapping (along, y, across) to world coordinates. */
    private static void put(Build b, boolean alongX, int a, int y, int c, BlockState s) {
        // alongX true maps (along, across) to (x, z); false swaps them so the same code builds
        // north-south corridors.
        if (alongX) b.set(a, y, c, s);
        else b.set(c, y, a, s);
    }

    private static void put(Build b, boolean alongX, int a0, int y0, int c0,
                             int a1, int y1, int c1, BlockState s) {
        // Null means leave the blocks as they are; corridor() relies on this for its first call.
        if (s == null) return;
        if (alongX) b.box(a0, y0, c0, a1, y1, c1, s);
        else b.box(c0, y0, a0, c1, y1, a1, s);
    }

    /** A hall: a room with dark skirting, ribs every fourth block along the
     *  walls and a grid of ceiling lamps. */
    static void hall(Build b, int minX, int floorY, int minZ, int maxX, int ceilY, int maxZ) {
        // Walls, floor and ceiling come from Build.room; the loops below only decorate the wall
        // faces and ceiling.
        b.room(minX, floorY, minZ, maxX, ceilY, maxZ,
                CommandDeck.WALL, CommandDeck.FLOOR, CommandDeck.CEIL);
        for (int x = minX; x <= maxX; x++)
            for (int z : new int[]{minZ, maxZ}) {
                b.set(x, floorY + 1, z, CommandDeck.DARK);
                // Ribs repeat every four blocks from the minimum corner, so a hall whose length is
                // a multiple of four gets ribs in both corners.
                if ((x - minX) % 4 == 0) b.box(x, floorY + 1, z, x, ceilY - 1, z, CommandDeck.RIB);
            }
        for (int z = minZ; z <= maxZ; z++)
            for (int x : new int[]{minX, maxX}) {
                b.set(x, floorY + 1, z, CommandDeck.DARK);
                if ((z - minZ) % 4 == 0) b.box(x, floorY + 1, z, x, ceilY - 1, z, CommandDeck.RIB);
            }
        // Lamps form a 4-block grid starting two in from each wall and stopping before the last
        // two rows, so none touch a wall.
        for (int x = minX + 2; x < maxX - 1; x += 4)
            for (int z = minZ + 2; z < maxZ - 1; z += 4) b.set(x, ceilY, z, CommandDeck.LAMP);
    }

    /** A door framed in a gap in a wall. (x0,z0)-(x1,z1) is the opening. */
    static void door(Build b, int x0, int z0, int x1, int z1, int h) {
        // Door on the main deck; by defaults to F.
        door(b, x0, F, z0, x1, z1, h);
    }

    static void door(Build b, int x0, int by, int z0, int x1, int z1, int h) {
        // The opening runs along whichever axis it is longer on; a single column (x0 == x1 and z0
        // == z1) counts as along X. door(703, 597, 703, 603) spans z, so its jambs go at z 596 and
        // 604.
        boolean alongX = (x1 - x0) >= (z1 - z0);
        // The cut starts one above the floor so the threshold below can replace the floor row.
        b.clear(x0, by + 1, z0, x1, by + h, z1);
        b.box(x0, by, z0, x1, by, z1, CommandDeck.FLOOR2); // threshold
        if (alongX) { // wall runs east-west; jambs on the two sides, lintel above
            b.box(x0 - 1, by + 1, z0, x0 - 1, by + h, z1, CommandDeck.DARK);
            b.box(x1 + 1, by + 1, z0, x1 + 1, by + h, z1, CommandDeck.DARK);
            b.box(x0 - 1, by + h + 1, z0, x1 + 1, by + h + 1, z1, CommandDeck.DARK);
        } else {
            b.box(x0, by + 1, z0 - 1, x1, by + h, z0 - 1, CommandDeck.DARK);
            b.box(x0, by + 1, z1 + 1, x1, by + h, z1 + 1, CommandDeck.DARK);
            b.box(x0, by + h + 1, z0 - 1, x1, by + h + 1, z1 + 1, CommandDeck.DARK);
        }
    }

    /** Hang a glowing sign of up to four lines facing `facing`, backed by a
     *  dark block if there is only air behind it. */
    static void sign(Build b, int x, int y, int z, Direction facing, String... lines) {
        // The block behind the sign, one step opposite to where it faces.
        BlockPos wall = new BlockPos(x, y, z).relative(facing.getOpposite());
        // A wall sign needs a face to hang from; an existing non-air block is left as it is.
        if (b.level.getBlockState(wall).isAir()) b.set(wall.getX(), wall.getY(), wall.getZ(), CommandDeck.DARK);
        b.set(x, y, z, Blocks.DARK_OAK_WALL_SIGN.defaultBlockState()
                .setValue(WallSignBlock.FACING, facing));
        // Text is set only when the placed block carries a sign block entity; lines past the
        // fourth are dropped.
        if (b.level.getBlockEntity(new BlockPos(x, y, z)) instanceof SignBlockEntity sign) {
            SignText text = new SignText().setColor(DyeColor.WHITE).setHasGlowingText(true);
            for (int line = 0; line < Math.min(4, lines.length); line++)
                text = text.setMessage(line, Component.literal(lines[line]));
            // The true argument writes the front face of the sign.
            sign.setText(text, true);
            sign.setChanged();
        }
    }

    /** A stair block state. */
    static BlockState stair(Block family, Direction facing, boolean upsideDown) {
        // upsideDown selects the top half, so the stair hangs from the ceiling.
        return family.defaultBlockState().setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, upsideDown ? Half.TOP : Half.BOTTOM);
    }

    /**
     * A lever on a wall, facing away from the wall it is mounted on.
     */
    static BlockState lever(Direction onWall) {
        return Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.WALL).setValue(LeverBlock.FACING, onWall);
    }

    /**
     * A wall-mounted button, facing away from its wall.
     */
    static BlockState button(Direction onWall) {
        return Blocks.POLISHED_BLACKSTONE_BUTTON.defaultBlockState()
                .setValue(ButtonBlock.FACE, AttachFace.WALL).setValue(ButtonBlock.FACING, onWall);
    }

    /** An iron door, both halves. */
    static void ironDoor(Build b, int x, int y, int z, Direction facing) {
        // Both halves share facing and hinge, so they render as one door.
        BlockState door = Blocks.IRON_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, facing).setValue(DoorBlock.HINGE, DoorHingeSide.LEFT);
        b.set(x, y, z, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        b.set(x, y + 1, z, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /** A console with a stair seat behind it, on the side away from `toward`. */
    static void station(Build b, int x, int y, int z, Direction toward) {
        CommandDeck.console(b, x, y, z);
        // The seat is one step back from the console and faces the same way as that step, away
        // from `toward`.
        BlockPos seat = new BlockPos(x, y, z).relative(toward.getOpposite());
        b.set(seat.getX(), y, seat.getZ(), stair(Blocks.POLISHED_BLACKSTONE_STAIRS,
                toward.getOpposite(), false));
    }

    /** Annulus at height y. */
    static void ring(Build b, int cx, int cz, int y, double r0, double r1, BlockState s) {
        // The loop covers the square of radius ceil(r1); points are taken with a 0.35 slack on
        // each side, so ring(r, r) still yields a band one block thick.
        int r = (int) Math.ceil(r1);
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                double d = Math.sqrt(x * x + z * z);
                // With r0 = r1 = 9 the accepted distance is 8.65 to 9.35.
                if (d >= r0 - 0.35 && d <= r1 + 0.35) b.set(cx + x, y, cz + z, s);
            }
    }

    // ── rails ──────────────────────────────────────────────────────────────

    /** Every rail placed this build; their connections are fixed once
     *  everything else is placed. */
    private static final List<BlockPos> RAILS = new ArrayList<>();

    /** A rail post (a wall block), recorded for connectRails. */
    static void rail(Build b, int x, int y, int z) {
        b.set(x, y, z, RAIL);
        RAILS.add(new BlockPos(x, y, z));
    }

    /** A ring of rail posts of radius r at height y around (cx, cz). */
    static void railRing(Build b, int cx, int cz, int y, double r) {
        // The loop reaches one past ceil(r) because the band below extends 0.71 beyond r.
        int R = (int) Math.ceil(r) + 1; // one block of slack
        for (int x = -R; x <= R; x++)
            for (int z = -R; z <= R; z++) {
                double d = Math.sqrt(x * x + z * z);
                // The band is about 1.42 wide (roughly the diagonal of a block), so neighbouring
                // posts touch side by side or corner to corner and the ring has no gaps.
                if (d >= r - 0.71 && d < r + 0.71) rail(b, cx + x, y, cz + z);
            }
    }

    /** Update each rail's wall connections from its final neighbours. Runs
     *  after everything else has been placed. */
    private static void connectRails(ServerLevel level) {
        for (BlockPos p : RAILS) {
            BlockState old = level.getBlockState(p);
            // Posts later replaced by something else are left alone.
            if (!(old.getBlock() instanceof WallBlock)) continue; // a later build overwrote it
            // UPDATE_CLIENTS only sends the change to clients; neighbours are not updated again,
            // so the rest of the structure stays as built.
            level.setBlock(p, Block.updateFromNeighbourShapes(old, level, p), Block.UPDATE_CLIENTS);
        }
        RAILS.clear();
    }

    /** Capsule: a thick line from (x0,y0,z0) to (x1,y1,z1). */
    static void line(Build b, double x0, double y0, double z0, double x1, double y1, double z1,
                      double r, BlockState s) {
        // Zero-length lines still place one capsule end at the start point: the loop runs once
        // with i = 0.
        double len = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0) + (z1 - z0) * (z1 - z0));
        int R = (int) Math.ceil(r);
        // Two samples per block of length, so consecutive centres are at most half a block apart
        // and the line has no gaps.
        for (int i = 0; i <= len * 2; i++) {
            // When len is 0, t is 0 / 0; the coordinates then become NaN and Math.round turns them
            // into 0.
            double t = i / (len * 2);
            double px = x0 + (x1 - x0) * t, py = y0 + (y1 - y0) * t, pz = z0 + (z1 - z0) * t;
            // With r = 0 only the centre block passes the radius test (0 <= 0.01), which gives a
            // one-block thread; core() and superlaser() draw such threads inside thicker beams of
            // the same line.
            for (int dx = -R; dx <= R; dx++)
                for (int dy = -R; dy <= R; dy++)
                    for (int dz = -R; dz <= R; dz++)
                        if (dx * dx + dy * dy + dz * dz <= r * r + 0.01)
                            b.set((int) Math.round(px) + dx, (int) Math.round(py) + dy,
                                    (int) Math.round(pz) + dz, s);
        }
    }

    // ───────────────────────────────────────────────────────────────────────
    //  Hangar Bay 327, the checkpoint and the east corridor
    // ───────────────────────────────────────────────────────────────────────

    private static void hangarDoor(Build b) {
        // Bay 327's door frame; the checkpoint lies beyond x=703
        b.room(697, F, 595, 703, F + 9, 605, HULL, CommandDeck.FLOOR, HULL);
        // caution pattern on the floor of the opening
        for (int x = 697; x <= 703; x++)
            for (int z = 596; z <= 604; z++)
                b.set(x, F, z, (x + z) % 2 == 0 ? s(Blocks.YELLOW_CONCRETE) : CommandDeck.DARK);
        // The room's west and east walls are removed where the opening is, leaving the frame at z
        // 595 and 605 and the roof at F + 9.
        b.clear(697, F + 1, 596, 697, F + 8, 604);
        b.clear(703, F + 1, 596, 703, F + 8, 604);
        // Ribs at x 698, 700 and 702 on both side walls and across the roof.
        for (int x = 698; x <= 702; x += 2) {
            b.box(x, F + 1, 596, x, F + 8, 596, CommandDeck.RIB);
            b.box(x, F + 1, 604, x, F + 8, 604, CommandDeck.RIB);
            b.box(x, F + 9, 596, x, F + 9, 604, CommandDeck.RIB);
        }
        // A 3 by 3 lamp in the middle of the opening's roof, centred on z 600.
        b.box(699, F + 9, 599, 701, F + 9, 601, CommandDeck.LAMP);
        // dark frame on the west side, with red markers
        b.box(696, F + 1, 594, 696, F + 10, 595, CommandDeck.DARK);
        b.box(696, F + 1, 605, 696, F + 10, 606, CommandDeck.DARK);
        b.box(696, F + 9, 594, 696, F + 10, 606, CommandDeck.DARK);
        // Red markers at F + 6 on both columns of the west frame.
        b.set(696, F + 6, 594, CommandDeck.RED); b.set(696, F + 6, 606, CommandDeck.RED);
        // vestibule west of the door, with the same caution floor
        b.clear(686, F + 1, 596, 696, F + 8, 604);
        for (int x = 686; x <= 696; x++)
            for (int z = 596; z <= 604; z++)
                b.set(x, F, z, (x + z) % 2 == 0 ? s(Blocks.YELLOW_CONCRETE) : CommandDeck.DARK);
        // clear every third block along the approach line further west
        for (int x = 664; x <= 685; x += 3) b.set(x, F + 1, 600, s(Blocks.AIR));
        // Sits in the frame at x 695, under the roof at F + 9, facing west out of the door.
        sign(b, 695, F + 9, 600, Direction.WEST, "HANGAR 327", "SECTOR N-ONE",
                "\u2192 Main corridor", "Turbolifts");
    }

    private static void checkpoint(Build b) {
        // The checkpoint's west wall is x 703, the same column as the hangar door frame's east
        // wall.
        hall(b, 703, F, 588, 724, F + 8, 612);
        // A 7-wide, 6-high opening through that shared wall at z 597 to 603.
        door(b, 703, 597, 703, 603, 6); // the door from the hangar
        // two scanner gates: blue beams across the corridor
        for (int z : new int[]{596, 604}) {
            b.box(714, F + 1, z, 714, F + 6, z, CommandDeck.DARK);
            b.set(714, F + 3, z, BLUE); b.set(714, F + 4, z, BLUE);
        }
        // Dark bar across the gate tops, spanning both gate posts.
        b.box(714, F + 7, 596, 714, F + 7, 604, CommandDeck.DARK);
        b.box(714, F + 6, 597, 714, F + 6, 603, s(Blocks.END_ROD)); // the curtain of light
        // consoles along the north wall and a black window strip
        for (int x = 707; x <= 721; x += 2) station(b, x, F + 1, 590, Direction.NORTH);
        b.box(706, F + 3, 589, 722, F + 5, 589, s(Blocks.BLACK_STAINED_GLASS));
        for (int x = 707; x <= 721; x += 4)
            b.set(x, F + 4, 589, s(Blocks.CYAN_STAINED_GLASS));
        // bars along the south wall
        for (int x = 706; x <= 720; x += 2) b.box(x, F + 1, 611, x, F + 3, 611, GRATE);
        // Loot chest against the east wall, facing west into the room.
        b.chest(722, F + 1, 609, Direction.WEST, new ItemStack(ModItems.BLASTER_RIFLE.get()),
                new ItemStack(ModItems.POWER_CELL.get(), 16),
                new ItemStack(ModItems.STORMTROOPER_HELMET.get()),
                new ItemStack(ModItems.STORMTROOPER_CHESTPLATE.get()));
        // Signs above the hangar door on the checkpoint side.
        sign(b, 704, F + 5, 606, Direction.EAST, "SECURITY", "CONTROL NODE", "All personnel",
                "present ID");
    }

    private static void hangarControl(Build b) {
        // Its south wall at z 587 sits against the checkpoint's north wall at 588.
        hall(b, 697, F, 566, 722, F + 8, 587);
        // glass west wall with consoles facing it
        b.box(697, F + 2, 568, 697, F + 6, 585, GLASS);
        // Ribs every five blocks break up the glass wall: z 569, 574, 579, 584.
        for (int z = 569; z <= 584; z += 5) b.box(697, F + 2, z, 697, F + 6, z, CommandDeck.RIB);
        // Consoles at x 699 face the west glass; seats are at x 700.
        for (int z = 569; z <= 584; z += 2) station(b, 699, F + 1, z, Direction.WEST);
        b.box(720, F + 2, 567, 721, F + 5, 567, s(Blocks.BLACK_STAINED_GLASS));
        // a slab table with a glass display
        b.box(706, F + 1, 574, 712, F + 1, 578, s(Blocks.POLISHED_BLACKSTONE_SLAB));
        b.box(708, F + 2, 576, 710, F + 2, 576, s(Blocks.LIGHT_BLUE_STAINED_GLASS_PANE));
        // door through to the checkpoint
        door(b, 712, 587, 714, 588, 3);
        sign(b, 713, F + 5, 589, Direction.SOUTH, "HANGAR CONTROL", "Bay 327");
    }

    private static void eastCorridor(Build b) {
        // main corridor along z=600 from the checkpoint to the concourse
        corridor(b, true, 724, 800, CZ);
        // Both end caps are opened with the same 7-wide, 5-high door shape.
        door(b, 724, 597, 724, 603, 5);
        door(b, 800, 597, 800, 603, 5);
        // life support hall north of the corridor
        hall(b, 728, F, 571, 752, F + 10, 595);
        // Cuts through the hall's south wall at 595 and the corridor's wall at 596.
        door(b, 739, 595, 741, 596, 3);
        sign(b, 740, F + 5, 597, Direction.SOUTH, "LIFE SUPPORT", "Atmosphere",
                "Regulation");
        // three concrete tanks with grated cores
        for (int x : new int[]{733, 740, 747}) {
            // A hollow concrete shell of radius 3 with a radius-2 grate inside it, then a solid
            // column on the axis.
            b.cyl(x, 578, F + 1, F + 8, 3, s(Blocks.GRAY_CONCRETE), true);
            b.cyl(x, 578, F + 1, F + 8, 2, GRATE, false);
            b.box(x, F + 1, 578, x, F + 8, 578, s(Blocks.POLISHED_ANDESITE)); // centre column
            b.set(x, F + 9, 578, s(Blocks.IRON_TRAPDOOR));
        }
        for (int x = 730; x <= 750; x += 4) {
            b.box(x, F + 1, 588, x, F + 3, 589, BLUE);
            b.set(x, F + 4, 588, s(Blocks.POLISHED_ANDESITE_SLAB));
        }
        b.box(729, F + 9, 572, 751, F + 9, 572,
                s(Blocks.CHAIN).setValue(ChainBlock.AXIS, Direction.Axis.X));
        for (int x = 730; x <= 750; x += 5) {
            b.set(x, F + 3, 594, CommandDeck.RED); b.set(x, F + 2, 594, CommandDeck.DARK);
        }

        // comms relay hall
        hall(b, 756, F, 571, 782, F + 8, 595);
        door(b, 768, 595, 770, 596, 3);
        sign(b, 769, F + 5, 597, Direction.SOUTH, "COMMS RELAY", "Command Network");
        // A dark base and a slab ring, then a narrower blue column on top.
        b.cyl(769, 582, F + 1, F + 1, 3.5, CommandDeck.DARK, false);
        b.cyl(769, 582, F + 2, F + 2, 3.5, s(Blocks.POLISHED_BLACKSTONE_SLAB), false);
        b.cyl(769, 582, F + 3, F + 6, 1.5, BLUE, false);    // holo-transceiver column
        b.set(769, F + 7, 582, s(Blocks.END_ROD));
        // Consoles on both side walls, every three blocks from z 574 to 592.
        for (int z = 574; z <= 592; z += 3) {
            station(b, 758, F + 1, z, Direction.WEST);
            station(b, 780, F + 1, z, Direction.EAST);
        }

        // DATA CENTRE 7: rows of server racks
        hall(b, 728, F, 605, 754, F + 7, 630);
        door(b, 740, 604, 742, 605, 3);
        sign(b, 741, F + 5, 603, Direction.NORTH, "DATA CENTRE 7", "Sector Archive");
        // Fixed seed, so the rack pattern is the same in every level.
        RandomSource rng = RandomSource.create(5);
        for (int z = 609; z <= 627; z += 3)
            for (int x = 731; x <= 751; x++) {
                // x 741 lines up with the door at x 740 to 742, leaving a walking lane through
                // every rack row.
                if (x == 741) continue; // clear lane from the door
                for (int y = F + 1; y <= F + 5; y++) {
                    BlockState cell;
                    // The top cell of every rack is dark; the others draw a lamp 1 in 5, then
                    // glass 1 in 4 of the rest, otherwise alternating by x parity.
                    if (y == F + 5) cell = CommandDeck.DARK;
                    else if (rng.nextInt(5) == 0)
                        cell = s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, rng.nextBoolean());
                    else if (rng.nextInt(4) == 0) cell = s(Blocks.CYAN_STAINED_GLASS);
                    else cell = x % 2 == 0 ? s(Blocks.OBSERVER) : s(Blocks.POLISHED_BLACKSTONE_BRICKS);
                    b.set(x, y, z, cell);
                }
            }
        // trapdoor floor strips between the rack rows
        for (int z = 608; z <= 628; z += 3) {
            b.box(731, F, z, 751, F, z, s(Blocks.IRON_TRAPDOOR).setValue(TrapDoorBlock.HALF, Half.TOP));
        }
        b.chest(752, F + 1, 628, Direction.WEST, new ItemStack(ModItems.HOLOCRON_SHARD.get()),
                new ItemStack(ModItems.CREDIT_STICK.get(), 3), new ItemStack(Items.REDSTONE, 16));
        // the barracks: two rows of bunks
        hall(b, 758, F, 605, 784, F + 7, 630);
        door(b, 770, 604, 772, 605, 3);
        sign(b, 771, F + 5, 603, Direction.NORTH, "BARRACKS", "Garrison 12");
        // Bunk pairs every three blocks along x: a low slab with a carpet at its foot, an upper
        // slab at F + 3 with carpet on top.
        for (int x = 760; x <= 782; x += 3)
            for (int z : new int[]{615, 624}) {
                b.set(x, F + 1, z, s(Blocks.SMOOTH_STONE_SLAB));
                b.set(x, F + 1, z + 1, s(Blocks.WHITE_CARPET));
                b.set(x, F + 3, z, s(Blocks.SMOOTH_STONE_SLAB).setValue(SlabBlock.TYPE, SlabType.TOP));
                b.set(x, F + 4, z + 1, s(Blocks.WHITE_CARPET));
                b.set(x, F + 4, z, s(Blocks.WHITE_CARPET));
            }
        // Lockers every other block along the south wall.
        for (int x = 760; x <= 782; x += 2) b.box(x, F + 1, 629, x, F + 3, 629, s(Blocks.IRON_BLOCK));
        b.chest(783, F + 1, 620, Direction.WEST, new ItemStack(ModItems.STORMTROOPER_HELMET.get()),
                new ItemStack(ModItems.STORMTROOPER_CHESTPLATE.get()),
                new ItemStack(ModItems.BACTA_PATCH.get(), 4),
                new ItemStack(ModItems.THERMAL_DETONATOR.get(), 2));
    }

    // ───────────────────────────────────────────────────────────────────────
    //  Grand Concourse and detention
    // ───────────────────────────────────────────────────────────────────────

    private static void concourse(Build b) {
        // Centre (818, 600) lies on the axes of the north-south corridors (818) and the main
        // corridor (CZ).
        int x0 = 800, x1 = 836, z0 = 576, z1 = 624, cx = 818, cz = CZ;
        // A 16-high hall, twice a corridor, so the gallery at F + 8 fits below the ceiling.
        hall(b, x0, F, z0, x1, F + 16, z1);
        // a gear motif in the floor
        for (int x = x0 + 1; x < x1; x++)
            for (int z = z0 + 1; z < z1; z++) {
                // Polar coordinates about the centre drive the gear: rim from 9.5 to 11, 12 teeth
                // from 8 out, a hub ring from 2 to 3.2, and three spokes.
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                double ang = Math.atan2(z - cz, x - cx);
                // cos(12·ang) > 0.2 gives 12 teeth; |sin(3·ang)| < 0.18 is near zero six times
                // around, which makes six spoke arms, three lines through the hub.
                boolean gear = d <= 11 && (d >= 9.5
                        || (d >= 8 && Math.cos(ang * 12) > 0.2)
                        || (d <= 3.2 && d >= 2)
                        || (d < 9.5 && d > 3 && Math.abs(Math.sin(ang * 3)) < 0.18));
                // Everything else within 11.5 becomes the lighter floor tile, giving the gear a
                // surround.
                if (gear) b.set(x, F, z, CommandDeck.DARK);
                else if (d <= 11.5) b.set(x, F, z, CommandDeck.FLOOR2);
            }
        // upper gallery at F+8 around the walls, railed along its inner edge
        for (int x = x0 + 1; x < x1; x++)
            for (int z = z0 + 1; z < z1; z++)
                if (x <= x0 + 4 || x >= x1 - 4 || z <= z0 + 4 || z >= z1 - 4) {
                    // The slab band is four blocks deep (x0 + 1 to x0 + 4 and so on) around all
                    // four walls.
                    b.set(x, F + 8, z, s(Blocks.SMOOTH_STONE_SLAB).setValue(SlabBlock.TYPE, SlabType.TOP));
                    // A slab gets a post when one of its four neighbours lies over the open middle
                    // of the hall.
                    boolean edge = false;
                    // rail wherever a neighbour lies over the open hall
                    for (int[] d : new int[][]{{1,0},{-1,0},{0,1},{0,-1}}) {
                        int jx = x + d[0], jz = z + d[1];
                        edge |= jx > x0 + 4 && jx < x1 - 4 && jz > z0 + 4 && jz < z1 - 4;
                    }
                    if (edge) rail(b, x, F + 9, z);
                }
        // stairs up to the gallery, two lanes wide, filled in beneath
        for (int i = 0; i < 8; i++) b.set(x0 + 6 + i, F + i + 1, z1 - 3,
                stair(Blocks.POLISHED_BLACKSTONE_STAIRS, Direction.EAST, false));
        for (int i = 0; i < 8; i++)
            for (int y = F + 1; y < F + i + 1; y++) b.set(x0 + 6 + i, y, z1 - 3, CommandDeck.DARK);
        for (int i = 0; i < 8; i++) b.set(x0 + 6 + i, F + i + 1, z1 - 2,
                stair(Blocks.POLISHED_BLACKSTONE_STAIRS, Direction.EAST, false));
        for (int i = 0; i < 8; i++)
            for (int y = F + 1; y < F + i + 1; y++) b.set(x0 + 6 + i, y, z1 - 2, CommandDeck.DARK);
        // Removes the gallery slab and any post over the upper steps so the stairs open onto the
        // gallery with headroom.
        b.clear(x0 + 6, F + 8, z1 - 3, x0 + 12, F + 9, z1 - 2);
        // dark window strips above the gallery
        for (int x = x0 + 4; x <= x1 - 4; x += 6)
            for (int z : new int[]{z0 + 1, z1 - 1})
                b.box(x, F + 9, z, x, F + 12, z, s(Blocks.BLACK_STAINED_GLASS));
        // A 5 by 5 lamp on the ceiling above the gear.
        b.box(cx - 2, F + 16, cz - 2, cx + 2, F + 16, cz + 2, CommandDeck.LAMP);
        // lit alcoves in the east wall
        for (int z : new int[]{582, 618}) {
            b.box(x1 - 3, F + 1, z - 2, x1 - 1, F + 5, z - 2, CommandDeck.DARK);
            b.box(x1 - 3, F + 1, z + 2, x1 - 1, F + 5, z + 2, CommandDeck.DARK);
            b.box(x1 - 3, F + 6, z - 2, x1 - 1, F + 6, z + 2, CommandDeck.DARK);
            // Each alcove is framed on three sides, hollowed out, then lit along its back at x1 -
            // 1.
            b.box(x1 - 3, F + 1, z - 1, x1 - 1, F + 5, z + 1, s(Blocks.AIR));
            b.box(x1 - 1, F + 1, z - 1, x1 - 1, F + 5, z + 1, CommandDeck.LAMP);
        }
        // Each door is cut after the hall so the opening goes through its wall and skirting.
        door(b, x0, 597, x0, 603, 5);     // west: to the hangar corridor
        door(b, x1, 597, x1, 603, 5);     // east: to the core bridge
        door(b, 815, z0, 821, z0, 5);     // north: to detention
        door(b, 815, z1, 821, z1, 5);     // south: to the chasm and tractor beam
        sign(b, cx, F + 7, z0 + 1, Direction.SOUTH, "\u25b2 DETENTION", "Block AA-23", "Level 5");
        sign(b, cx, F + 7, z1 - 1, Direction.NORTH, "\u25bc TRACTOR BEAM", "Power coupling",
                "(mind the chasm)");
        sign(b, x1 - 1, F + 7, cz, Direction.WEST, "\u25b6 REACTOR CORE", "Authorised",
                "personnel only");
    }

    private static void detention(Build b) {
        // corridor north from the concourse to the detention control room
        corridor(b, false, 470, 576, 818);
        door(b, 815, 576, 821, 576, 5);
        // 22 cells in two facing rows
        for (int k = 0; k <= 10; k++) {
            int zc = 380 + k * 6;
            // West row spans x 804 to 814, east row 822 to 832, with an 8-block gap for the
            // corridor.
            b.room(804, F, zc, 814, F + 5, zc + 6, CommandDeck.DARK, CommandDeck.FLOOR, CommandDeck.CEIL);
            b.room(822, F, zc, 832, F + 5, zc + 6, CommandDeck.DARK, CommandDeck.FLOOR, CommandDeck.CEIL);
            for (int xi : new int[]{805, 831}) {
                b.box(xi, F + 1, zc + 1, xi, F + 1, zc + 5, s(Blocks.SMOOTH_STONE_SLAB));
                b.set(xi, F + 4, zc + 3, CommandDeck.RED);   // a red light over the bunk
            }
            b.set(809, F + 5, zc + 3, CommandDeck.LAMP); b.set(827, F + 5, zc + 3, CommandDeck.LAMP);
        }
        // cell block corridor between the rows, its side walls opened onto the cell doors
        corridor(b, false, 378, 446, 818);
        b.clear(815, F + 1, 379, 815, F + 5, 445);
        b.clear(821, F + 1, 379, 821, F + 5, 445);
        for (int k = 0; k <= 10; k++) {
            // Cell doors sit at zc + 3, the middle of each cell.
            int z = 383 + k * 6;
            ironDoor(b, 814, F + 1, z, Direction.EAST);
            ironDoor(b, 822, F + 1, z, Direction.WEST);
            // Buttons one block north of each door, on the corridor side.
            b.set(815, F + 2, z - 1, button(Direction.EAST));
            b.set(821, F + 2, z - 1, button(Direction.WEST));
            // West cells are numbered 2181 to 2191 and east cells 2192 to 2202, so cell 2187 is
            // the seventh on the west side (see CELL_2187).
            sign(b, 815, F + 4, z, Direction.EAST, "CELL", String.valueOf(2181 + k));
            sign(b, 821, F + 4, z, Direction.WEST, "CELL", String.valueOf(2192 + k));
        }
        // waste chute down to the compactor, ringed in yellow
        b.box(816, F - 9, 381, 820, F - 1, 385, HULL);
        b.clear(817, F - 9, 382, 819, F, 384);
        for (int x = 816; x <= 820; x++) for (int z = 381; z <= 385; z++)
            if (x == 816 || x == 820 || z == 381 || z == 385) b.set(x, F, z, s(Blocks.YELLOW_CONCRETE));
        sign(b, 818, F + 4, 379, Direction.SOUTH, "WASTE CHUTE", "to compactor", "3263827");
        // detention control room
        hall(b, 800, F, 446, 836, F + 8, 470);
        door(b, 815, 470, 821, 470, 5);  // south: to the concourse corridor
        door(b, 815, 446, 821, 446, 5);  // north: to the cell block
        // Desk along z 458, with daylight detectors on even x and glass panes on odd x.
        for (int x = 811; x <= 825; x++) { // control desk
            b.set(x, F + 1, 458, PANEL);
            b.set(x, F + 2, 458, x % 2 == 0 ? s(Blocks.DAYLIGHT_DETECTOR)
                    : s(Blocks.LIGHT_BLUE_STAINED_GLASS_PANE));
        }
        for (int z = 452; z <= 457; z++)
            for (int x : new int[]{811, 825}) {
                b.set(x, F + 1, z, PANEL); b.set(x, F + 2, z, s(Blocks.DAYLIGHT_DETECTOR));
            }
        // Seats at z 457 behind the desk, facing south.
        for (int x = 813; x <= 823; x += 3) b.set(x, F + 1, 457, stair(Blocks.POLISHED_BLACKSTONE_STAIRS, Direction.SOUTH, false));
        b.box(803, F + 2, 447, 813, F + 5, 447, s(Blocks.BLACK_STAINED_GLASS));
        b.box(823, F + 2, 447, 833, F + 5, 447, s(Blocks.BLACK_STAINED_GLASS));
        // Cyan accents skip x 814 to 822, the stretch taken by the north door.
        for (int x = 804; x <= 833; x += 3) if (x < 814 || x > 822)
            b.set(x, F + 3, 447, s(Blocks.CYAN_STAINED_GLASS));
        for (int z = 450; z <= 466; z += 4) b.box(801, F + 1, z, 802, F + 3, z, GRATE);
        b.chest(801, F + 1, 468, Direction.EAST, new ItemStack(ModItems.POWER_CELL.get(), 12),
                new ItemStack(ModItems.BACTA_PATCH.get(), 2));
        sign(b, 818, F + 7, 469, Direction.NORTH, "DETENTION", "BLOCK AA-23", "Level 5");
    }

    // ───────────────────────────────────────────────────────────────────────
    //  The trash compactor
    // ───────────────────────────────────────────────────────────────────────

    private static void compactor(Build b) {
        // Spans y F-20 to F-9 (3 to 14); the walls between them are what MASH_Y0 and MASH_Y1
        // describe.
        b.room(796, F - 20, 372, 840, F - 9, 392, HULL, CommandDeck.DARK, TILE);
        // The compactor ceiling is opened under the detention waste chute.
        b.clear(817, F - 9, 382, 819, F - 9, 384); // chute opening in the ceiling
        // water across the floor
        for (int x = MASH_X0; x <= MASH_X1; x++)
            for (int y = F - 19; y <= F - 18; y++)
                for (int zz = MASH_N + 1; zz < MASH_S; zz++) b.set(x, y, zz, s(Blocks.WATER));
        // the two compactor walls
        for (int x = MASH_X0; x <= MASH_X1; x++)
            for (int y = MASH_Y0; y <= MASH_Y1; y++) {
                b.set(x, y, MASH_N, mashWall(x, y));
                b.set(x, y, MASH_S, mashWall(x, y));
            }
        // junk scattered over the floor
        RandomSource rng = RandomSource.create(3263827);
        for (int i = 0; i < 160; i++) {
            // x 798 to 838, z 374 to 390, y F-19 to F-17: always inside the walls, sometimes on
            // top of the water.
            int x = 798 + rng.nextInt(41), zz = 374 + rng.nextInt(17);
            int y = F - 19 + rng.nextInt(3);
            b.set(x, y, zz, junk(rng));
            if (rng.nextInt(3) == 0) b.set(x, y + 1, zz, junk(rng));
        }
        // ceiling lamps
        for (int x = 801; x <= 836; x += 7) b.set(x, F - 9, 382, CommandDeck.LAMP);
        b.chest(836, F - 17, 388, Direction.WEST, new ItemStack(ModItems.THERMAL_DETONATOR.get()),
                new ItemStack(ModItems.CREDIT_CHIP.get(), 12),
                new ItemStack(Items.IRON_INGOT, 9),
                new ItemStack(ModItems.DURASTEEL_INGOT.get(), 3));
    }

    /**
     * Iron on diagonals where (x + y) % 4 == 0, dark along the top and bottom rows, basalt
     * elsewhere. compactor() uses it for both walls, so it must stay a pure function of (x, y).
     */
    static BlockState mashWall(int x, int y) {
        return (x + y) % 4 == 0 ? s(Blocks.IRON_BLOCK)
                : (y == F - 19 || y == F - 10 ? CommandDeck.DARK : s(Blocks.POLISHED_BASALT));
    }

    private static BlockState junk(RandomSource rng) {
        // nextInt(7) over seven cases, so each junk block has an equal chance.
        return switch (rng.nextInt(7)) {
            case 0 -> s(Blocks.COBBLED_DEEPSLATE);
            case 1 -> GRATE;
            case 2 -> s(Blocks.CHAIN);
            case 3 -> s(Blocks.IRON_TRAPDOOR);
            case 4 -> s(Blocks.ANDESITE_SLAB);
            case 5 -> s(Blocks.HOPPER);
            default -> s(Blocks.POLISHED_BASALT);
        };
    }

    // ───────────────────────────────────────────────────────────────────────
    //  Compactor maintenance and the south corridor
    // ───────────────────────────────────────────────────────────────────────

    private static void maintenance(Build b) {
        // service room west of the compactor, with a hatch into it
        b.room(786, F - 18, 380, 796, F - 13, 384, HULL, CommandDeck.DARK, HULL);
        // A 3-high hatch through the compactor's west wall at x 796.
        b.box(796, F - 17, 381, 796, F - 15, 383, s(Blocks.AIR)); // hatch into the compactor
        b.set(796, F - 14, 380, CommandDeck.RED); b.set(796, F - 14, 384, CommandDeck.RED);
        sign(b, 797, F - 13, 382, Direction.EAST, "COMPACTOR", "3263827", "hatch \u2190");
        // ladder shaft up to the main deck
        b.box(789, F - 13, 380, 791, F - 1, 382, HULL);
        b.clear(790, F - 13, 381, 790, F, 381);
        // service halls on the main deck
        b.room(786, F, 377, 794, F + 6, 481, HULL, CommandDeck.FLOOR, CommandDeck.CEIL);
        b.room(790, F, 472, 814, F + 6, 480, HULL, CommandDeck.FLOOR, CommandDeck.CEIL);
        b.clear(787, F + 1, 473, 813, F + 5, 479);
        // Reopens the deck floor over the ladder that the hall above had covered.
        b.clear(790, F, 381, 790, F, 381); // opening over the ladder
        // The ladder runs from F - 17 to the deck, facing south.
        for (int y = F - 17; y <= F; y++)
            b.set(790, y, 381, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.SOUTH));
        for (int zz = 379; zz <= 479; zz += 8) b.set(790, F + 6, zz, CommandDeck.LAMP);
        for (int x = 795; x <= 812; x += 8) b.set(x, F + 6, 476, CommandDeck.LAMP);
        // chains along the ceiling
        b.box(787, F + 5, 378, 787, F + 5, 480, s(Blocks.CHAIN).setValue(ChainBlock.AXIS, Direction.Axis.Z));
        b.box(793, F + 5, 378, 793, F + 5, 471, s(Blocks.CHAIN).setValue(ChainBlock.AXIS, Direction.Axis.Z));
        // door east into the detention corridor
        door(b, 814, 474, 814, 478, 4);
        b.clear(815, F + 1, 474, 815, F + 5, 478);
        sign(b, 815, F + 6, 476, Direction.EAST, "MAINTENANCE", "Waste processing");
    }

    private static void southCorridor(Build b) {
        // corridor south from the concourse, across the chasm, to the tractor beam
        corridor(b, false, 624, 778, 818);
        door(b, 815, 624, 821, 624, 5);
    }

    // ───────────────────────────────────────────────────────────────────────
    //  The chasm and the tractor beam
    // ───────────────────────────────────────────────────────────────────────

    private static void chasm(Build b) {
        // a deep shaft across the south corridor with water at the bottom
        b.room(799, F - 22, 685, 837, F + 39, 703, HULL, CommandDeck.DARK, HULL);
        // A dry patch at x 810 to 813, z 699 and on, so the ladder on the south side can be
        // reached from the water.
        for (int x = 800; x <= 836; x++)
            for (int z = CHASM_Z0; z <= CHASM_Z1; z++)
                b.set(x, F - 21, z, x >= 810 && x <= 813 && z >= 699
                        ? CommandDeck.DARK : s(Blocks.WATER));
        for (int y = F - 21; y <= F + 38; y++) {
            for (int x = 800; x <= 836; x += 4) {
                b.set(x, y, 685, CommandDeck.RIB);
                b.set(x, y, 703, CommandDeck.RIB);
            }
            for (int z = 688; z <= 700; z += 4) {
                b.set(799, y, z, CommandDeck.RIB);
                b.set(837, y, z, CommandDeck.RIB);
            }
            // Lamp bands wherever y % 12 == 6, so every twelve blocks up the walls.
            if (y % 12 == 6) // lamp bands
                for (int x = 800; x <= 836; x++) {
                    b.set(x, y, 685, CommandDeck.LAMP); b.set(x, y, 703, CommandDeck.LAMP);
                }
            if (y % 12 == 6)
                for (int z = CHASM_Z0; z <= CHASM_Z1; z++) {
                    b.set(799, y, z, CommandDeck.LAMP); b.set(837, y, z, CommandDeck.LAMP);
                }
        }
        // hanging chains
        for (int x = 802; x <= 834; x += 8)
            for (int z : new int[]{CHASM_Z0, CHASM_Z1}) b.box(x, F - 20, z, x, F + 37, z, s(Blocks.CHAIN));
        // openings on both rims, red markers and the bridge buttons
        b.clear(815, F + 1, 685, 821, F + 6, 685);
        b.clear(815, F + 1, 703, 821, F + 6, 703);
        b.set(814, F + 4, 685, CommandDeck.RED); b.set(822, F + 4, 685, CommandDeck.RED);
        b.set(814, F + 4, 703, CommandDeck.RED); b.set(822, F + 4, 703, CommandDeck.RED);
        b.set(CHASM_BUTTON_N.getX(), CHASM_BUTTON_N.getY(), CHASM_BUTTON_N.getZ(), button(Direction.EAST));
        b.set(CHASM_BUTTON_S.getX(), CHASM_BUTTON_S.getY(), CHASM_BUTTON_S.getZ(), button(Direction.EAST));
        sign(b, 815, F + 3, 682, Direction.EAST, "BRIDGE", "EXTEND \u25b6");
        sign(b, 815, F + 3, 708, Direction.EAST, "BRIDGE", "EXTEND \u25b6");
        // ladder shaft on the south side from the chasm floor up to the deck
        b.room(810, F - 22, 704, 813, F + 6, 708, HULL, CommandDeck.DARK, HULL);
        // Connects the chasm floor to the ladder shaft through the south wall.
        b.clear(812, F - 21, 703, 812, F - 19, 704);
        b.box(811, F - 21, 706, 811, F + 1, 706, HULL);
        for (int y = F - 21; y <= F + 1; y++)
            b.set(812, y, 706, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.EAST));
        // A landing at deck level; the ladder block is set again because the floor row replaced
        // it.
        b.box(812, F, 705, 813, F, 707, CommandDeck.FLOOR);
        b.set(812, F, 706, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.EAST));
        // Passage from the top of the ladder east into the corridor.
        b.clear(813, F + 1, 706, 815, F + 3, 706);
        b.set(812, F + 6, 706, CommandDeck.LAMP);
        b.set(812, F - 15, 707, CommandDeck.LAMP);
    }

    private static void tractor(Build b) {
        // the tractor beam shaft: a lined cylinder around a central column
        int cx = 818, cz = 800, R = 22;
        // A hollow shell of radius 22 from F - 22 to F + 67, then a dark floor and a tiled roof.
        b.cyl(cx, cz, F - 22, F + 67, R, HULL, true);
        b.cyl(cx, cz, F - 22, F - 22, R, CommandDeck.DARK, false);
        b.cyl(cx, cz, F + 67, F + 67, R, TILE, false);
        // lamp bands on the shaft wall
        for (int y = F - 17; y <= F + 63; y += 10)
            ring(b, cx, cz, y, R - 0.5, R, CommandDeck.LAMP);
        // the central column
        b.cyl(cx, cz, F - 22, F + 67, 6, s(Blocks.GRAY_CONCRETE), false);
        for (int y = F - 19; y <= F + 65; y += 8) ring(b, cx, cz, y, 5.6, 6, CommandDeck.LAMP);
        // light strips down three sides of the column
        for (int y = F - 22; y <= F + 67; y++)
            for (int[] c : new int[][]{{6, 0}, {-6, 0}, {0, -6}})
                b.set(cx + c[0], y, cz + c[1], y % 8 == 4 ? CommandDeck.LAMP : BLUE);
        // magma ring on the shaft floor
        b.cyl(cx, cz, F - 21, F - 21, 12, s(Blocks.MAGMA_BLOCK), false);
        b.cyl(cx, cz, F - 21, F - 21, 9, CommandDeck.DARK, false);
        // wall ribs, leaving the entrance side clear
        for (int i = 0; i < 12; i++) {
            // i = 9 is 270°, where sin is -1: the north side, toward the corridor entrance.
            if (i == 9) continue;
            double ang = i * Math.PI / 6;
            int rx = cx + (int) Math.round(Math.cos(ang) * 21), rz = cz + (int) Math.round(Math.sin(ang) * 21);
            b.box(rx, F - 21, rz, rx, F + 66, rz, CommandDeck.RIB);
        }

        // entrance from the south corridor and a walkway out to a ring around the column
        b.clear(817, F + 1, 776, 819, F + 4, 780);
        b.box(817, F, 776, 819, F, 779, CommandDeck.FLOOR2);
        // A one-wide iron walkway along x 818 from 780 to cz - 7 (793), meeting the ring at about
        // r 7.
        b.box(cx, F, 780, cx, F, cz - 7, s(Blocks.IRON_BLOCK));
        ring(b, cx, cz, F, 6.6, 7.4, s(Blocks.IRON_BLOCK));
        // A small platform south of the column at cz + 7 to cz + 8, where the coupling levers are
        // placed.
        b.box(cx - 2, F, cz + 7, cx + 2, F, cz + 8, s(Blocks.IRON_BLOCK));
        // coupling panel on the column's south side
        b.box(cx - 2, F + 1, cz + 6, cx + 2, F + 4, cz + 6, PANEL);
        b.set(cx, F + 2, cz + 6, s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));
        b.set(cx, F + 3, cz + 6, BLUE);
        // the two power coupling levers
        b.set(COUPLING_A.getX(), COUPLING_A.getY(), COUPLING_A.getZ(), lever(Direction.SOUTH));
        b.set(COUPLING_B.getX(), COUPLING_B.getY(), COUPLING_B.getZ(), lever(Direction.SOUTH));
        sign(b, cx, F + 4, cz + 7, Direction.SOUTH, "TRACTOR BEAM", "POWER COUPLING", "7 of 12");
        sign(b, 818, F + 6, 777, Direction.NORTH, "TRACTOR BEAM", "REACTOR", "No railings.",
                "Watch your step");
    }

    // ───────────────────────────────────────────────────────────────────────
    //  Core bridge, the core, and the superlaser
    // ───────────────────────────────────────────────────────────────────────

    private static void coreBridge(Build b) {
        corridor(b, true, 836, 906, CZ);
        door(b, 836, 597, 836, 603, 5);
        // blue glass set into both corridor walls
        for (int px = 846; px <= 896; px += 10) {
            b.set(px, F + 3, 597, BLUE); b.set(px, F + 3, 603, BLUE);
        }
    }

    private static void core(Build b) {
        // ── the shaft and its shell ─────────────────────────────────────
        int R = CORE_R;
        for (int dx = -R - 2; dx <= R + 2; dx++)
            for (int dz = -R - 2; dz <= R + 2; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // A shell band from 51.65 to 53.35.
                if (d < R - 0.35 || d > R + 1.35) continue;
                // Splits the circle into 72 bands of 5°.
                int band = (int) Math.floor((Math.atan2(dz, dx) + Math.PI) / (2 * Math.PI) * 72);
                for (int y = 0; y <= CORE_TOP; y++) {
                    BlockState s;
                    // Every sixth band (every 30°) is a lamp on the inner face; the rest alternate
                    // tile and hull every two bands (10°). Every 20 blocks up there is a rib,
                    // offset by 10 a dark band.
                    if (band % 6 == 0 && d < R + 0.5 && y % 20 != 0) s = CommandDeck.LAMP; // shafts of light
                    else if (y % 20 == 0) s = CommandDeck.RIB; // deck spars
                    else if (y % 20 == 10) s = CommandDeck.DARK;
                    else s = band / 2 % 2 == 0 ? TILE : HULL;
                    b.set(CX + dx, y, CZ + dz, s);
                }
            }
        // floor of the shaft
        for (int dx = -R; dx <= R; dx++)
            for (int dz = -R; dz <= R; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > R - 0.35) continue;
                // Blue ice every sixth integer distance from the axis draws rings on the floor.
                b.set(CX + dx, 0, CZ + dz, (int) d % 6 == 0 ? s(Blocks.BLUE_ICE) : CommandDeck.DARK);
            }
        // twelve conduit columns on the floor, each piped in to the central column
        for (int i = 0; i < 12; i++) {
            // Offset by 15° from multiples of 30°.
            double ang = i * Math.PI / 6 + Math.PI / 12;
            int sx = CX + (int) Math.round(Math.cos(ang) * 38), sz = CZ + (int) Math.round(Math.sin(ang) * 38);
            // Each column is blue glass of radius 3.4 from 1 to 14 with a lamp core, capped in
            // hull at 1 and 15, and piped up to the central column at y 30.
            b.cyl(sx, sz, 1, 14, 3.4, BLUE, false);
            b.cyl(sx, sz, 1, 14, 1.2, CommandDeck.LAMP, false);
            b.cyl(sx, sz, 15, 15, 3.4, HULL, false);  // caps
            b.cyl(sx, sz, 1, 1, 3.4, HULL, false);
            line(b, sx, 16, sz, CX + Math.cos(ang) * 6, 30, CZ + Math.sin(ang) * 6,
                    0.8, PANEL);
        }
        // central column
        b.cyl(CX, CZ, 1, 214, 5, TILE, false);
        for (int y = 1; y <= 214; y++) {
            for (int[] c : new int[][]{{5, 0}, {-5, 0}, {0, 5}, {0, -5}})
                b.set(CX + c[0], y, CZ + c[1], CommandDeck.LAMP);
            if (y % 10 == 0) ring(b, CX, CZ, y, 5, 6, CommandDeck.RIB);
        }
        // four support pillars at r=32, lit on their inner faces
        for (int i = 0; i < 4; i++) {
            // The pillars sit on the diagonals (45°, 135° ...) at r 32.
            double ang = Math.PI / 4 + i * Math.PI / 2;
            int wx = CX + (int) Math.round(Math.cos(ang) * 32), wz = CZ + (int) Math.round(Math.sin(ang) * 32);
            b.box(wx - 1, 1, wz - 1, wx + 1, 199, wz + 1, HULL);
            // Offsets two blocks toward the axis on each horizontal axis; both lamp strips face
            // inward.
            int dx = wx - (int) Math.signum(Math.cos(ang)) * 2, dz = wz - (int) Math.signum(Math.sin(ang)) * 2;
            for (int y = 1; y < 200; y++) {
                b.set(dx, y, wz, y % 20 < 2 ? CommandDeck.RIB : CommandDeck.LAMP);
                b.set(wx, y, dz, y % 20 < 2 ? CommandDeck.RIB : CommandDeck.LAMP);
            }
            for (int y = 10; y < 200; y += 20)
                b.box(wx - 2, y, wz - 2, wx + 2, y + 1, wz + 2, CommandDeck.RIB);
        }

        // ── the reactor sphere ──────────────────────────────────────────
        // glass shell with a lit core; the central column is left standing
        int RT = 22;
        // Built after the central column; spineOpen leaves anything within radius 5 of the axis
        // untouched, so the column passes through the sphere.
        for (int dx = -RT - 1; dx <= RT + 1; dx++)
            for (int dy = -RT - 1; dy <= RT + 1; dy++)
                for (int dz = -RT - 1; dz <= RT + 1; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    boolean spineOpen = dx * dx + dz * dz <= 25;
                    if (d > RT + 0.4) continue;
                    BlockState v = null;
                    // The outer 0.8 of the sphere is glass with a dark grid every 15° of latitude;
                    // the meridian width grows with distance from the axis, so it stays visible
                    // near the poles.
                    if (d >= RT - 0.8) { // shell: blue glass with a dark grid
                        double lat = Math.toDegrees(Math.asin(dy / Math.max(0.01, d)));
                        double lon = Math.toDegrees(Math.atan2(dz, dx)) + 180;
                        boolean rib = Math.abs(lat) % 15 < 2 || (lon % 20) < 2.2 * RT / Math.max(3, Math.sqrt(dx * dx + dz * dz));
                        v = rib ? CommandDeck.DARK : BLUE;
                    } else if (d >= RT - 2.2 && Math.abs(dy) % 15 == 0) v = HULL;
                    else if (d <= 15) v = (dx * 7 + dy * 3 + dz * 5) % 9 == 0
                            ? s(Blocks.OCHRE_FROGLIGHT) : CommandDeck.LAMP; // plasma core
                    else if (spineOpen) v = null;
                    else v = s(Blocks.AIR);
                    if (v != null) b.set(CX + dx, REACTOR_Y + dy, CZ + dz, v);
                }
        // top and bottom port rings with struts
        for (int side = -1; side <= 1; side += 2) {
            // Each pole gets a hull disc just outside the sphere at ±23 and a rib disc at ±24,
            // with eight struts out to r 16.
            b.cyl(CX, CZ, REACTOR_Y + side * (RT + 1), REACTOR_Y + side * (RT + 1), 9, HULL, false);
            b.cyl(CX, CZ, REACTOR_Y + side * (RT + 2), REACTOR_Y + side * (RT + 2), 7, CommandDeck.RIB, false);
            for (int i = 0; i < 8; i++) {
                double ang = i * Math.PI / 4;
                line(b, CX + Math.cos(ang) * 9, REACTOR_Y + side * (RT + 1), CZ + Math.sin(ang) * 9,
                        CX + Math.cos(ang) * 16, REACTOR_Y + side * 15, CZ + Math.sin(ang) * 16, 0.6, HULL);
            }
        }

        // ── the galleries ───────────────────────────────────────────────
        for (int Y : GALLERIES) {
            // floor ring from r=38 out to the shell
            ring(b, CX, CZ, Y - 1, RT + 16, R - 0.6, HULL);
            ring(b, CX, CZ, Y, RT + 16, R - 0.6, CommandDeck.FLOOR);
            ring(b, CX, CZ, Y, RT + 16, RT + 16, PANEL); // inner edge
            railRing(b, CX, CZ, Y + 1, RT + 16);
            // Floor lamps every 10° at r 42.
            for (int i = 0; i < 36; i++) {
                double ang = i * Math.PI / 18;
                b.set(CX + (int) Math.round(Math.cos(ang) * 42), Y, CZ + (int) Math.round(Math.sin(ang) * 42),
                        CommandDeck.LAMP);
            }
            // Braces from the shell at Y - 9 up to the gallery edge at Y - 2.
            for (int i = 0; i < 16; i++) {
                double ang = i * Math.PI / 8 + 0.1;
                line(b, CX + Math.cos(ang) * 51, Y - 9, CZ + Math.sin(ang) * 51,
                        CX + Math.cos(ang) * 39, Y - 2, CZ + Math.sin(ang) * 39, 0.5, CommandDeck.RIB);
            }
            // inner wall at r≈46 with windows, pillars every 15° and doorways
            // every 45°; ceiling over the outer ring
            for (int dx = -R; dx <= R; dx++)
                for (int dz = -R; dz <= R; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    // Only the ring from 45.65 out to the shell gets the wall and ceiling; inside
                    // that is open.
                    if (d < 45.65) continue;
                    if (d > R - 0.6) continue;
                    // Adding 360 keeps the angle positive before taking remainders.
                    double ang = Math.toDegrees(Math.atan2(dz, dx)) + 360;
                    double from = ang % 45;
                    // Within 2.3° of a multiple of 45° is a doorway, open from Y + 1 to Y + 3.
                    boolean spoke = from < 2.3 || from > 42.7;
                    boolean jamb = (ang % 15) < 1.6;
                    // The wall is one band from 45.65 to 46.35; outside it the loop only sets the
                    // ceiling at Y + 7.
                    boolean wall = d <= 46.35;
                    b.set(CX + dx, Y + 7, CZ + dz, wall ? CommandDeck.DARK
                            : (Math.round(d) == 49 && (int) ang % 10 == 0 ? CommandDeck.LAMP : CommandDeck.CEIL));
                    if (wall) for (int y = Y + 1; y <= Y + 6; y++) {
                        b.set(CX + dx, y, CZ + dz, spoke ? (y <= Y + 3 ? s(Blocks.AIR)
                                : (y == Y + 4 ? CommandDeck.DARK : HULL))
                                : jamb ? CommandDeck.RIB
                                : (y >= Y + 3 && y <= Y + 5 ? GLASS
                                : (y == Y + 1 ? CommandDeck.DARK : CommandDeck.WALL)));
                    }
                }
            // consoles around the outer wall
            for (int i = 0; i < 24; i++) {
                double ang = i * Math.PI / 12 + Math.PI / 24;
                int sx = CX + (int) Math.round(Math.cos(ang) * 50), sz = CZ + (int) Math.round(Math.sin(ang) * 50);
                station(b, sx, Y + 1, sz, Math.abs(Math.cos(ang)) > Math.abs(Math.sin(ang))
                        ? (Math.cos(ang) > 0 ? Direction.EAST : Direction.WEST)
                        : (Math.sin(ang) > 0 ? Direction.SOUTH : Direction.NORTH));
            }
        }

        // hub platforms around the central column, bridged out to the galleries
        for (int Y : new int[]{F, 143}) {
            ring(b, CX, CZ, Y, 5, 9, CommandDeck.FLOOR);
            ring(b, CX, CZ, Y, 9, 9, PANEL);
            for (int[] c : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                bridge(b, Y, c, 9, 38);
        }
        // platform ring around the reactor, bridged out to the gallery; its
        // rail is opened where each bridge meets it
        ring(b, CX, CZ, REACTOR_Y, 25, 28, s(Blocks.IRON_BLOCK));
        ring(b, CX, CZ, REACTOR_Y - 1, 25, 28, HULL);
        railRing(b, CX, CZ, REACTOR_Y + 1, 28);
        for (int[] c : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // After the bridges, the posts at r 28 are cleared over each bridge's width.
            bridge(b, REACTOR_Y, c, 28, 38);
            b.clear(CX + c[0] * 28 - Math.abs(c[1]), REACTOR_Y + 1, CZ + c[1] * 28 - Math.abs(c[0]),
                    CX + c[0] * 28 + Math.abs(c[1]), REACTOR_Y + 1, CZ + c[1] * 28 + Math.abs(c[0]));
        }
        // consoles on the reactor ring
        for (int i = 0; i < 16; i++) {
            double ang = i * Math.PI / 8 + Math.PI / 16;
            CommandDeck.console(b, CX + (int) Math.round(Math.cos(ang) * 25), REACTOR_Y + 1,
                    CZ + (int) Math.round(Math.sin(ang) * 25));
        }
        // light beams from the central column out to the shell
        for (int Y : new int[]{REACTOR_Y - 25, REACTOR_Y + 60}) {
            for (int i = 0; i < 8; i++) {
                double ang = i * Math.PI / 4 + Math.PI / 8;
                line(b, CX + Math.cos(ang) * 6, Y, CZ + Math.sin(ang) * 6,
                        CX + Math.cos(ang) * (RT + 30), Y + 6, CZ + Math.sin(ang) * (RT + 30), 1.0, BLUE);
                // Same line at radius 0 threads a lamp down the middle of each beam.
                line(b, CX + Math.cos(ang) * 6, Y, CZ + Math.sin(ang) * 6,
                        CX + Math.cos(ang) * (RT + 30), Y + 6, CZ + Math.sin(ang) * (RT + 30), 0.0,
                        CommandDeck.LAMP);
            }
        }
        // enclosed shaft from above the reactor up to the top deck, with a lit
        // floor and red markers
        int ex = 968, ez = 608, ey = 121;
        b.box(ex, ey, ez, ex + 4, CORE_TOP, ez + 4, HULL);
        b.clear(ex + 1, ey + 1, ez + 1, ex + 3, CORE_TOP, ez + 3);
        b.box(ex + 1, ey, ez + 1, ex + 3, ey, ez + 3, s(Blocks.SHROOMLIGHT));
        for (int y = ey + 6; y < CORE_TOP; y += 12) {
            b.set(ex, y, ez + 2, CommandDeck.RED);
            b.set(ex + 2, y, ez, CommandDeck.RED);
        }
        // entrance from the core bridge
        b.clear(905, F + 1, 597, 909, F + 5, 603);
        b.box(905, F, 597, 909, F, 603, CommandDeck.FLOOR2);
        b.box(905, F + 6, 596, 909, F + 7, 604, CommandDeck.DARK);
        sign(b, 911, F + 6, 600, Direction.EAST, "REACTOR CORE", "Hypermatter", "Level 0 - Equator");
    }

    /** A three-wide bridge in one cardinal direction from radius r0 to r1, with
     *  lamps along its edges; the blocks above its far end are cleared. */
    private static void bridge(Build b, int Y, int[] c, int r0, int r1) {
        for (int r = r0; r <= r1; r++)
            for (int w = -1; w <= 1; w++) {
                // c is a cardinal unit vector; (c[1], c[0]) is perpendicular to it, so w spreads
                // the bridge sideways.
                b.set(CX + c[0] * r + c[1] * w, Y, CZ + c[1] * r + c[0] * w,
                        w == 0 ? CommandDeck.FLOOR2 : CommandDeck.FLOOR);
            }
        for (int w : new int[]{-1, 1})
            for (int r = r0; r <= r1; r += 4)
                b.set(CX + c[0] * r + c[1] * w, Y, CZ + c[1] * r + c[0] * w, CommandDeck.LAMP);
        // Clears the three blocks above the far end, which opens the posts on the ring they join.
        b.clear(CX + c[0] * r1 - Math.abs(c[1]), Y + 1, CZ + c[1] * r1 - Math.abs(c[0]),
                CX + c[0] * r1 + Math.abs(c[1]), Y + 1, CZ + c[1] * r1 + Math.abs(c[0]));
    }

    private static void superlaser(Build b) {
        int Y = CORE_TOP;
        int SR = 40;
        // deck across the top of the core, open around the central column
        for (int dx = -CORE_R - 1; dx <= CORE_R + 1; dx++)
            for (int dz = -CORE_R - 1; dz <= CORE_R + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The deck has a hole of radius 7.6 around the column (radius 5) and reaches to
                // the shell at CORE_R + 1.35.
                if (d > CORE_R + 1.35 || d < 7.6) continue;
                // Within 10 of the axis it is panel; out to SR dark and light segments alternate
                // in 32 wedges.
                b.set(CX + dx, Y, CZ + dz,
                        d < 10 ? PANEL : ((int) Math.round(Math.atan2(dz, dx) * 16 / Math.PI) % 2 == 0 && d < SR
                                ? CommandDeck.DARK : CommandDeck.FLOOR));
            }
        // railing around the opening, and the chamber wall
        railRing(b, CX, CZ, Y + 1, 8);
        // A hollow chamber 40 high of radius 41, lamp bands every nine blocks, and a dome on top.
        b.cyl(CX, CZ, Y + 1, Y + 40, SR + 1, HULL, true);
        for (int y = Y + 4; y <= Y + 40; y += 9) ring(b, CX, CZ, y, SR + 0.5, SR + 1, CommandDeck.LAMP);
        // the dome
        b.dome(CX, Y + 40, CZ, SR + 1, HULL, true);
        for (int i = 0; i < 24; i++) { // ribs
            double ang = i * Math.PI / 12;
            line(b, CX + Math.cos(ang) * (SR + 0.5), Y + 40, CZ + Math.sin(ang) * (SR + 0.5),
                    CX + Math.cos(ang) * 6, Y + 80, CZ + Math.sin(ang) * 6, 0.5, CommandDeck.RIB);
        }
        // the central column continues up to its head
        b.cyl(CX, CZ, Y + 1, 212, 5, TILE, false);
        for (int y = Y + 1; y <= 212; y++) {
            for (int[] c : new int[][]{{5, 0}, {-5, 0}, {0, 5}, {0, -5}})
                b.set(CX + c[0], y, CZ + c[1], CommandDeck.LAMP);
        }
        b.cyl(CX, CZ, 213, 216, 7, PANEL, false); // column head
        ring(b, CX, CZ, 215, 7, 7, CommandDeck.LAMP);
        b.cyl(CX, CZ, 217, 218, 4, s(Blocks.VERDANT_FROGLIGHT), false);
        // eight kyber towers, each beamed to the focus and wired to the column head
        for (int i = 0; i < 8; i++) {
            // Towers every 45° at r 20, each beamed to FOCUS and wired from the column head at
            // 214.
            double ang = i * Math.PI / 4;
            int lx = CX + (int) Math.round(Math.cos(ang) * 20), lz = CZ + (int) Math.round(Math.sin(ang) * 20);
            b.cyl(lx, lz, Y + 1, Y + 3, 3.4, CommandDeck.DARK, false);
            ring(b, lx, lz, Y + 3, 3, 3.4, CommandDeck.LAMP);
            b.box(lx - 1, Y + 4, lz - 1, lx + 1, Y + 14, lz + 1, KYBER);
            b.box(lx, Y + 4, lz, lx, Y + 16, lz, s(Blocks.VERDANT_FROGLIGHT));
            b.set(lx, Y + 17, lz, KYBER);
            // beam to the focus
            line(b, lx, Y + 18, lz, FOCUS.getX(), FOCUS.getY(), FOCUS.getZ(), 0.7, KYBER);
            line(b, lx, Y + 18, lz, FOCUS.getX(), FOCUS.getY(), FOCUS.getZ(), 0.0, s(Blocks.VERDANT_FROGLIGHT));
            // conduit from the column head down to the tower base
            line(b, CX + Math.cos(ang) * 7, 214, CZ + Math.sin(ang) * 7, lx, Y + 3, lz, 0.6, BLUE);
        }
        // the focusing crystal
        b.dome(FOCUS.getX(), FOCUS.getY() - 3, FOCUS.getZ(), 4, KYBER, false);
        b.cyl(FOCUS.getX(), FOCUS.getZ(), FOCUS.getY() - 3, FOCUS.getY() + 1, 2,
                s(Blocks.VERDANT_FROGLIGHT), false);
        // beam up from the focus to the dome
        line(b, CX, FOCUS.getY() + 2, CZ, CX, Y + 82, CZ, 1.2, KYBER);
        line(b, CX, FOCUS.getY() + 2, CZ, CX, Y + 82, CZ, 0.0, s(Blocks.VERDANT_FROGLIGHT));
        // firing deck ring with consoles; the south side is left for the stairs
        ring(b, CX, CZ, FIRE_Y, 32, SR - 0.4, CommandDeck.FLOOR);
        railRing(b, CX, CZ, FIRE_Y + 1, 32);
        for (int i = 0; i < 28; i++) {
            double ang = i * Math.PI / 14 + Math.PI / 28;
            // Skips the consoles within 0.25 rad of 90°; that is +z, the south side, where the
            // stairs are.
            if (Math.abs(ang - Math.PI / 2) < 0.25) continue;
            int sx = CX + (int) Math.round(Math.cos(ang) * 38), sz = CZ + (int) Math.round(Math.sin(ang) * 38);
            station(b, sx, FIRE_Y + 1, sz, Math.abs(Math.cos(ang)) > Math.abs(Math.sin(ang))
                    ? (Math.cos(ang) > 0 ? Direction.EAST : Direction.WEST)
                    : (Math.sin(ang) > 0 ? Direction.SOUTH : Direction.NORTH));
        }
        // stairs up to the firing deck on its south side
        for (int k = 1; k <= 6; k++) {
            for (int x = 958; x <= 962; x++) {
                b.set(x, Y + k, 625 + k, stair(Blocks.POLISHED_BLACKSTONE_STAIRS, Direction.SOUTH, false));
                for (int y = Y + 1; y < Y + k; y++) b.set(x, y, 625 + k, CommandDeck.DARK);
            }
        }
        // the ignition station
        b.clear(958, Y + 7, 631, 962, Y + 8, 633);
        b.box(958, Y + 7, IGNITION.getZ() + 1, 962, Y + 9, IGNITION.getZ() + 1, PANEL);
        b.box(958, Y + 10, IGNITION.getZ() + 1, 962, Y + 10, IGNITION.getZ() + 1,
                s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));
        b.box(959, Y + 8, IGNITION.getZ() + 1, 961, Y + 9, IGNITION.getZ() + 1, KYBER);
        // The lever mount is set first so the wall lever has a block to hang on.
        b.set(IGNITION.getX(), IGNITION.getY(), IGNITION.getZ() + 1, PANEL); // lever mount
        b.set(IGNITION.getX(), IGNITION.getY(), IGNITION.getZ(), lever(Direction.NORTH));
        sign(b, 958, Y + 8, IGNITION.getZ(), Direction.NORTH, "PRIMARY", "IGNITION");
        sign(b, 962, Y + 8, IGNITION.getZ(), Direction.NORTH, "TARGETING", "MODULE");
        b.chest(965, Y + 7, IGNITION.getZ(), Direction.NORTH, new ItemStack(ModItems.KYBER_CRYSTAL.get(), 3),
                new ItemStack(ModItems.CREDIT_CASE.get()),
                new ItemStack(ModItems.POWER_CELL.get(), 16));
    }

    // ───────────────────────────────────────────────────────────────────────
    //  The crew
    // ───────────────────────────────────────────────────────────────────────

    private static Mob at(ServerLevel level, EntityType<? extends Mob> type,
                           int x, int y, int z, int wander, RandomSource rng) {
        // The result may be null; both callers and named() check for it.
        Mob m = DeathStar.guard(level, type, new BlockPos(x, y, z), wander, rng);
        // The tag marks every mob spawned from this file.
        if (m != null) m.addTag("swm_deathstar_interior");
        return m;
    }

    private static void at(ServerLevel level, EntityType<? extends Mob> type,
                            int x, int y, int z, int wander, int n, RandomSource rng) {
        for (int i = 0; i < n; i++) at(level, type, x, y, z, wander, rng);
    }

    private static void named(Mob m, String name) {
        if (m != null) { m.setCustomName(Component.literal(name)); m.setCustomNameVisible(true); }
    }

    private static void crew(ServerLevel level, RandomSource rng) {
        EntityType<StormtrooperEntity> trooper = ModEntities.STORMTROOPER.get();
        EntityType<ImperialCrewEntity> officer = ModEntities.IMPERIAL_OFFICER.get();
        EntityType<ImperialCrewEntity> engineer = ModEntities.IMPERIAL_ENGINEER.get();
        EntityType<ImperialTrooperEntity> deathTrooper = ModEntities.DEATH_TROOPER.get();
        EntityType<ImperialTrooperEntity> commander = ModEntities.TROOPER_COMMANDER.get();
        // One above the main deck floor; other groups use the floor height + 1 of their own level.
        int y = F + 1;
        // checkpoint and hangar control
        at(level, trooper, 716, y, CZ, 5, 2, rng);
        at(level, officer, 712, y, 593, 2, rng);
        named(at(level, trooper, 706, y, 572, 2, rng), "TK-421");
        at(level, officer, 710, y, 580, 3, rng);
        // life support / comms / data centre / barracks
        at(level, engineer, 740, y, 584, 5, 2, rng);
        at(level, officer, 769, y, 586, 4, rng);
        at(level, engineer, 769, y, 578, 6, 2, rng);
        at(level, engineer, 741, y, 618, 5, rng);
        at(level, trooper, 771, y, 619, 6, 4, rng);
        at(level, commander, 771, y, 610, 3, rng);
        // east corridor patrols and the concourse
        for (int px = 740; px <= 790; px += 25) at(level, trooper, px, y, CZ, 2, rng);
        at(level, trooper, 818, y, CZ, 8, 4, rng);
        at(level, deathTrooper, 818, y, 590, 4, rng);
        at(level, officer, 830, y, CZ, 3, rng);
        // detention
        at(level, trooper, 818, y, 520, 2, 2, rng);
        named(at(level, officer, 818, y, 454, 3, rng), "Detention Officer");
        at(level, trooper, 818, y, 462, 6, 3, rng);
        at(level, ModEntities.PURGE_TROOPER.get(), 806, y, 452, 3, rng);
        at(level, trooper, 818, y, 410, 2, 2, rng);
        at(level, ModEntities.LEIA.get(),
                CELL_2187.getX(), CELL_2187.getY(), CELL_2187.getZ(), 1, rng);
        // south corridor and the tractor beam
        at(level, trooper, 818, y, 660, 2, 2, rng);
        at(level, trooper, 818, y, 720, 2, 2, rng);
        at(level, trooper, 818, y, 770, 2, rng);
        at(level, engineer, 818, y, 776, 2, rng);
        // core bridge
        at(level, trooper, 890, y, CZ, 2, rng);
        at(level, engineer, 912, y, 610, 3, 2, rng);
        // lower galleries
        at(level, trooper, 1008, y, CZ, 3, rng);
        at(level, trooper, CX, y, 648, 3, rng);
        at(level, engineer, CX, 64, 552, 4, 2, rng);
        at(level, engineer, 1008, 64, CZ, 4, rng);
        // reactor ring
        at(level, engineer, CX, 104, 574, 1, 3, rng);
        named(at(level, officer, CX, 104, 626, 1, rng), "Chief Engineer");
        at(level, deathTrooper, 934, 104, CZ, 1, 2, rng);
        // upper galleries
        at(level, trooper, 912, 144, CZ, 3, 2, rng);
        at(level, trooper, CX, 184, 552, 3, 2, rng);
        // the superlaser decks
        at(level, engineer, CX, 207, 564, 5, 4, rng);
        named(at(level, commander, CX, 207, 634, 2, rng), "Superlaser Commander");
        at(level, officer, 996, 207, CZ, 3, rng);
        at(level, deathTrooper, 930, 201, CZ, 4, 2, rng);
    }
}
