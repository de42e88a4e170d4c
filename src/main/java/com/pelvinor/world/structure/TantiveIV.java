package com.pelvinor.world.structure;

import com.pelvinor.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Rebel cruiser built along +X at a fixed spot in the space dimension. */
public final class TantiveIV {
    private TantiveIV() {}

    public static final BlockPos ORIGIN = new BlockPos(3600, 200, 3600);
    public static final int LENGTH = 60;

    public static final BlockPos START = new BlockPos(14, 1, 0);
    public static final BlockPos DOOR = new BlockPos(0, 1, 0);
    public static final BlockPos POD = new BlockPos(63, 1, 0);

    /**
     * Reaches 10 blocks before ORIGIN and LENGTH + 14 past it, so with LENGTH 60 it spans x 3590
     * to 3674, covering the front room and the stern pod.
     */
    private static final AABB INSIDE =
            new AABB(
                    ORIGIN.getX() - 10, ORIGIN.getY() - 2, ORIGIN.getZ() - 10,
                    ORIGIN.getX() + LENGTH + 14, ORIGIN.getY() + 10, ORIGIN.getZ() + 10);

    public static boolean aboard(Player player) {
        return player.level().dimension().equals(ModDimensions.SPACE)
                && INSIDE.contains(player.position());
    }

    /**
     * Bottom centre of the block, so START (14, 1, 0) gives (3614.5, 201, 3600.5).
     */
    public static Vec3 at(BlockPos rel) {
        return Vec3.atBottomCenterOf(ORIGIN.offset(rel));
    }

    public static void ensure(ServerLevel space) {
        StructureState state = StructureState.get(space);
        // Building runs once per world, gated by this flag in the saved extra tag; the flag is
        // saved only because setDirty marks the state.
        if (!state.extra.getBoolean("TantiveIV_v2")) {
            build(new Build(space, ORIGIN));
            state.extra.putBoolean("TantiveIV_v2", true);
            state.setDirty();
        }
        // the door at x=0 is sealed again every time, also in already built worlds
        // Runs on every call after the one-time build, so the door wall at x=0 is solid iron again
        // even after breach opened it.
        new Build(space, ORIGIN).box(0, 1, -2, 0, 4, 2, Blocks.IRON_BLOCK);
    }

    /** Opens the door wall at x=0. */
    public static void breach(ServerLevel space) {
        // Clears the same x=0 box that ensure fills with iron, so the two calls toggle one and the
        // same wall.
        new Build(space, ORIGIN).box(0, 1, -2, 0, 4, 2, Blocks.AIR);
    }

    private static void build(Build b) {
        BlockState hull = Build.s(Blocks.WHITE_CONCRETE);
        BlockState rib = Build.s(Blocks.QUARTZ_PILLAR);
        BlockState deck = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState dark = Build.s(Blocks.GRAY_CONCRETE);

        // ===== room in front of the door =====
        b.box(-8, -1, -5, 0, 7, 5, hull);
        b.clear(-7, 1, -3, -1, 5, 3);          // hollow interior
        b.box(-7, 0, -3, -1, 0, 3, deck);      // floor platform
        b.set(-2, 5, 0, Blocks.REDSTONE_LAMP.defaultBlockState()
                .setValue(RedstoneLampBlock.LIT, true)); // room light

        // ===== main hull shell =====
        b.box(0, -1, -6, 72, 8, 6, hull);
        // Steps run in order and later ones overwrite earlier ones, so the corridor is carved
        // after the shell and the deck is laid after the carving.
        b.clear(0, 1, -4, 60, 6, 4);           // main corridor
        b.clear(60, 1, -5, 70, 6, 5);          // stern bay
        b.box(0, 0, -4, 70, 0, 4, deck);       // deck floor
        b.box(0, 0, -1, 60, 0, 1, dark);       // centre guide stripe

        // ===== ribs every 5 blocks =====
        for (int sx = 0; sx <= LENGTH; sx += 5) {
            b.box(sx, 1, -4, sx, 6, -4, rib);
            b.box(sx, 1, 4, sx, 6, 4, rib);
            b.box(sx, 6, -4, sx, 6, 4, rib);
            b.box(sx + 1, 7, -2, sx + 3, 7, 2, Build.s(Blocks.SEA_LANTERN)); // ceiling light
            // Skips the final rib at sx = 60, whose section would reach past LENGTH into the stern
            // bay.
            if (sx + 4 < LENGTH) {
                // Even sections (sx 0, 10, 20 ...) get viewports and odd ones get wall lamps.
                if ((sx / 5) % 2 == 0) {
                    // viewports on alternating sections
                    b.box(sx + 1, 2, -6, sx + 4, 4, -5, Build.s(Blocks.BLACK_STAINED_GLASS));
                    b.box(sx + 1, 2, 5, sx + 4, 4, 6, Build.s(Blocks.BLACK_STAINED_GLASS));
                } else {
                    b.set(sx + 2, 2, -4, Blocks.REDSTONE_LAMP.defaultBlockState()
                            .setValue(RedstoneLampBlock.LIT, true));  // wall lamps
                    b.set(sx + 2, 2, 4, Blocks.REDSTONE_LAMP.defaultBlockState()
                            .setValue(RedstoneLampBlock.LIT, true));
                }
            }
        }
        b.box(0, 1, -4, LENGTH, 1, -4, Build.s(Blocks.SMOOTH_STONE_SLAB)); // slab trim along the walls
        b.box(0, 1, 4, LENGTH, 1, 4, Build.s(Blocks.SMOOTH_STONE_SLAB));

        // ===== cargo clutter down the deck =====
        int[][] crates = {{12, -2}, {13, -2}, {20, 2}, {29, -2}, {35, 2}, {36, 2}};
        for (int[] c : crates) {
            b.set(c[0], 1, c[1], Blocks.BARREL);
            // Only crates at even x are stacked two high: 12, 20 and 36.
            if (c[0] % 2 == 0) b.set(c[0], 2, c[1], Blocks.BARREL);
        }
        b.box(25, 1, -4, 25, 2, -2, rib);      // partial bulkhead
        b.box(25, 1, 2, 25, 2, 4, rib);

        // ===== iron frame around the door at x=0 =====
        b.box(0, 5, -3, 0, 5, 3, Build.s(Blocks.IRON_BLOCK));   // lintel
        b.box(0, 1, -3, 0, 5, -3, Build.s(Blocks.IRON_BLOCK)); // jambs
        b.box(0, 1, 3, 0, 5, 3, Build.s(Blocks.IRON_BLOCK));

        // ===== escape pod at the stern =====
        b.box(65, 1, -3, 69, 5, 3, Build.s(Blocks.IRON_BLOCK));
        b.box(65, 2, -1, 65, 3, 1, Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS)); // pod window
        // Cut after the pod box, so it opens the pod wall at x 65 and clears the lower window rows
        // at y 2 and 3 that were just placed.
        b.clear(64, 1, -1, 66, 3, 1);          // corridor into the pod
        b.box(62, 0, -2, 64, 0, 2, Build.s(Blocks.YELLOW_CONCRETE)); // launch pad
        b.set(63, 0, 0, Blocks.SEA_LANTERN);
        b.box(61, 2, -6, 64, 5, -6, Build.s(Blocks.BLACK_STAINED_GLASS)); // side windows
        b.box(61, 2, 6, 64, 5, 6, Build.s(Blocks.BLACK_STAINED_GLASS));
        for (int pz : new int[]{-4, 4}) {
            b.set(63, 5, pz, Blocks.REDSTONE_LAMP.defaultBlockState()
                    .setValue(RedstoneLampBlock.LIT, true));
        }
        // floor lever beside the launch pad
        b.set(61, 1, 4, Build.s(Blocks.LEVER).setValue(LeverBlock.FACE, AttachFace.FLOOR)
                .setValue(LeverBlock.FACING, Direction.WEST));
    }
}
