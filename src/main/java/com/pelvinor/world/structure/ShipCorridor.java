/*
 * Defines five fixed boarding corridors in the space dimension, each with a blast-door origin, a
 * length and a block palette. `ensure` builds a corridor's geometry only on its first run, keyed
 * by a flag saved in `StructureState`, and then re-closes its blast door. `breach` and `exitDoor`
 * swap the two door slabs between iron and air. `contains` and `aboardAny` test whether a player
 * is inside a corridor's bounding box. Every `Build` call takes offsets from the origin, with X
 * running along the corridor and Z across it.
 */
package com.pelvinor.world.structure;

import static com.pelvinor.world.structure.Build.s;

import com.pelvinor.registry.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Five boarding corridors in the space dimension, one per ship class, each with its own
 * palette. Origin is the blast door; the corridor runs +X to an exit hall at the far end.
 */
public final class ShipCorridor {
    /** Hull, ribs, deck, floor stripe, ceiling lights and the exit marker. */
    public record Palette(BlockState hull, BlockState rib, BlockState deck, BlockState line,
                          BlockState light, BlockState exit) {}

    /**
     * Appended to the saved build flag key, and compared in `build` to choose the federation or
     * invisible_hand extras.
     */
    public final String id;
    public final BlockPos origin; // blast door position
    /**
     * X offset of the last open corridor column: the exit door slab sits at `length + 1` and the
     * exit hall spans `length + 1` to `length + 18`.
     */
    public final int length;
    private final Palette pal;

    private ShipCorridor(String id, BlockPos origin, int length, Palette pal) {
        this.id = id;
        this.origin = origin;
        this.length = length;
        this.pal = pal;
    }

    /**
     * All origins share X 3600 and Y 200 and are 300 apart on Z. Each bounding box reaches only
     * ±12 on Z, so no two corridors overlap.
     */
    public static final ShipCorridor FEDERATION = new ShipCorridor("federation",
            new BlockPos(3600, 200, 3900), 56, new Palette(
            Build.s(Blocks.GRAY_CONCRETE), Build.s(Blocks.CYAN_TERRACOTTA),
            Build.s(Blocks.POLISHED_ANDESITE), Build.s(Blocks.ORANGE_TERRACOTTA),
            Build.s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true),
            Build.s(Blocks.YELLOW_CONCRETE)));
    public static final ShipCorridor INVISIBLE_HAND = new ShipCorridor("invisible_hand",
            new BlockPos(3600, 200, 4200), 64, new Palette(
            Build.s(Blocks.LIGHT_GRAY_CONCRETE), Build.s(Blocks.RED_TERRACOTTA),
            Build.s(Blocks.POLISHED_BLACKSTONE), Build.s(Blocks.RED_CONCRETE),
            Build.s(Blocks.SEA_LANTERN), Build.s(Blocks.RED_CONCRETE)));
    public static final ShipCorridor PROFUNDITY = new ShipCorridor("profundity",
            new BlockPos(3600, 200, 4500), 40, new Palette(
            Build.s(Blocks.WHITE_CONCRETE), Build.s(Blocks.LIGHT_GRAY_CONCRETE),
            Build.s(Blocks.SMOOTH_QUARTZ), Build.s(Blocks.LIGHT_BLUE_CONCRETE),
            Build.s(Blocks.SEA_LANTERN), Build.s(Blocks.LIGHT_BLUE_CONCRETE)));
    public static final ShipCorridor STAR_FORGE = new ShipCorridor("star_forge",
            new BlockPos(3600, 200, 4800), 56, new Palette(
            Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS), Build.s(Blocks.CRIMSON_HYPHAE),
            Build.s(Blocks.POLISHED_BLACKSTONE), Build.s(Blocks.RED_CONCRETE),
            Build.s(Blocks.SHROOMLIGHT), Build.s(Blocks.CRYING_OBSIDIAN)));
    public static final ShipCorridor OBSERVATORY = new ShipCorridor("observatory",
            new BlockPos(3600, 200, 5100), 48, new Palette(
            Build.s(Blocks.GRAY_CONCRETE), Build.s(Blocks.BLACK_CONCRETE),
            Build.s(Blocks.POLISHED_DEEPSLATE), Build.s(Blocks.LIGHT_GRAY_CONCRETE),
            Build.s(Blocks.SEA_LANTERN), Build.s(Blocks.BLACK_CONCRETE)));
    /**
     * `aboardAny` checks only the corridors listed here.
     */
    public static final List<ShipCorridor> ALL = List.of(FEDERATION, INVISIBLE_HAND, PROFUNDITY, STAR_FORGE, OBSERVATORY);

    /**
     * Eight blocks in from the door, which puts the point at the middle of the wide bay (X 1 to
     * 13). `door()` is the first block inside the door slab.
     */
    public Vec3 start() { return Vec3.atBottomCenterOf(origin.offset(8, 1, 0)); }
    public Vec3 door() { return Vec3.atBottomCenterOf(origin.offset(1, 1, 0)); }
    /** Centre of the exit hall at the far end of the corridor. */
    public Vec3 exit() { return Vec3.atBottomCenterOf(origin.offset(length + 6, 1, 0)); }
    /**
     * Spans X from -12 to `length + 22`, which covers the stub (from -10) and the exit hall (to
     * `length + 18`) with a margin. For FEDERATION (length 56) this is world X 3588 to 3678 and Z
     * 3888 to 3912.
     */
    private AABB inside() {
        return new AABB(origin.getX() - 12, origin.getY() - 2, origin.getZ() - 12,
                origin.getX() + length + 22, origin.getY() + 12, origin.getZ() + 12);
    }

    public boolean contains(Player p) {
        // The dimension check comes first, so a player at the same coordinates in another
        // dimension does not count.
        return p.level().dimension().equals(ModDimensions.SPACE) && inside().contains(p.position());
    }

    /** True if the player is aboard Tantive IV or inside any corridor. */
    public static boolean aboardAny(Player p) {
        // Tantive IV is tested before any corridor. The first match returns at once.
        if (TantiveIV.aboard(p)) return true;
        for (ShipCorridor c : ALL) if (c.contains(p)) return true;
        return false;
    }

    /** Build once, then re-stamp the iron blast door on every call. */
    public void ensure(ServerLevel space) {
        // The build flags live in the `extra` tag of the state for this level.
        StructureState st = StructureState.get(space);
        // Versioned flag: the corridor is built only once per id.
        if (!st.extra.getBoolean("Corridor_v3_" + id)) {
            // `build` runs only while the flag is false.
            build(new Build(space, origin));
            st.extra.putBoolean("Corridor_v3_" + id, true);
            // Marking the state dirty makes the new flag persist, so the next `ensure` skips the
            // build.
            st.setDirty();
        }
        // The door slab is 1 block thick on X, 5 high (Y 1–5) and 5 wide (Z -2 to 2). Because it
        // is re-stamped on every call, a door opened by `breach` closes again the next time
        // `ensure` runs.
        new Build(space, origin).box(0, 1, -2, 0, 5, 2, s(Blocks.IRON_BLOCK));
    }

    /** Opens the blast door. */
    public void breach(ServerLevel space) {
        // Covers exactly the same box as the door in `ensure`.
        new Build(space, origin).box(0, 1, -2, 0, 5, 2, s(Blocks.AIR));
    }

    /** Opens or closes the door between the corridor and the exit hall. */
    public void exitDoor(ServerLevel space, boolean open) {
        // Uses the same footprint as the doorway that `build` clears into the exit hall, so that
        // doorway is left open until this is called with false.
        new Build(space, origin).box(length + 1, 1, -2, length + 1, 5, 2, s(open ? Blocks.AIR : Blocks.IRON_BLOCK));
    }

    /**
     * Later calls overwrite earlier ones. Each section places a solid hull box first and then
     * clears its interior and lays its deck, so reordering these steps would fill or expose rooms.
     */
    private void build(Build b) {
        // The middle X of the bay (1 to 13). It positions the side lanterns and the federation
        // cylinders.
        int sx = 7;

        // ── Stub behind the blast door ──────────────────────────────────────
        b.box(-10, -1, -6, 0, 8, 6, pal.hull());
        b.clear(-9, 1, -5, -1, 6, 5);
        b.box(-9, 0, -5, -1, 0, 5, pal.deck());
        b.box(-9, 0, 0, -1, 0, 0, pal.line());
        b.box(-9, 2, -5, -9, 5, 5, s(Blocks.BLACK_STAINED_GLASS));
        b.box(-6, 1, -3, -5, 1, -2, pal.rib());
        b.set(-6, 2, -2, Blocks.SEA_LANTERN);
        b.box(-6, 1, 2, -5, 1, 3, pal.rib());
        b.set(-6, 2, 2, Blocks.SEA_LANTERN);
        b.set(-2, 6, 0, s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));
        // Main hull shell, ±6 on Z. The next box overwrites its first 15 columns to widen them to
        // ±9.
        b.box(0, -1, -6, length + 2, 8, 6, pal.hull());
        // Wider bay just inside the door.
        b.box(0, -1, -9, 14, 8, 9, pal.hull());
        b.clear(1, 1, -8, 13, 7, 8);
        b.box(1, 0, -8, 13, 0, 8, pal.deck());
        // The corridor is 9 wide (Z ±4) and runs from X 1 to `length`. The X 0 column is left
        // solid to frame the door, and `length + 1` stays solid until the exit hall doorway is
        // cleared.
        b.clear(1, 1, -4, length, 6, 4);
        b.box(0, 0, -4, length + 2, 0, 4, pal.deck());
        b.box(0, 0, -1, length, 0, 1, pal.line());
        // Ribs framing the bay windows.
        for (int x = 2; x <= 12; x += 5) {
            b.box(x, 1, -8, x, 7, -8, pal.rib());
            b.box(x, 1, 8, x, 7, 8, pal.rib());
            b.box(x, 7, -8, x, 7, 8, pal.rib());
        }
        b.box(3, 2, -9, 11, 6, -9, s(Blocks.BLACK_STAINED_GLASS));
        b.box(3, 2, 9, 11, 6, 9, s(Blocks.BLACK_STAINED_GLASS));
        b.box(4, 1, -6, 10, 1, -4, s(Blocks.POLISHED_BLACKSTONE));
        b.set(sx, 1, -5, Blocks.SEA_LANTERN);
        b.set(sx, 2, -5, Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.box(4, 1, 4, 10, 1, 6, s(Blocks.POLISHED_BLACKSTONE));
        b.set(sx, 1, 5, Blocks.SEA_LANTERN);
        // Set at Y 8, the hull's top layer, because the bay is only cleared up to Y 7.
        b.box(4, 8, -3, 10, 8, 3, pal.light());

        // Federation-only extras in the bay.
        if ("federation".equals(id)) {
            // These blocks sit outside the bay hull (Z ±9): the sandstone on the -Z side and the
            // cylinders on the +Z side.
            b.box(1, 0, -20, 13, 6, -16, s(Blocks.SMOOTH_SANDSTONE));
            b.box(3, 3, -16, 11, 3, -16, s(Blocks.SEA_LANTERN));
            b.cyl(sx, 24, 1, 5, 4.0, s(Blocks.GREEN_TERRACOTTA), false);
            b.cyl(sx, 24, 2, 4, 4.2, s(Blocks.LIGHT_BLUE_STAINED_GLASS), true);
        }

        // ── Corridor: ribs, ceiling lights, side windows ─────────────────────
        for (int x = 18; x <= length; x += 6) {
            b.box(x, 1, -4, x, 6, -4, pal.rib());
            b.box(x, 1, 4, x, 6, 4, pal.rib());
            b.box(x, 6, -4, x, 6, 4, pal.rib());
            b.box(x + 2, 7, -2, x + 4, 7, 2, pal.light());
            // For length 56, the rib at X 54 gives 58 ≥ 56 and is skipped, while the one at X 48
            // gets windows at 49–53. For length 40, the rib at X 36 is skipped.
            if (x + 4 >= length) continue; // no windows in the last bay
            // Z -6 to -5 and 5 to 6 are the hull wall left outside the ±4 clear, so this glass
            // cuts through it.
            b.box(x + 1, 2, -6, x + 5, 4, -5, s(Blocks.BLACK_STAINED_GLASS));
            b.box(x + 1, 2, 5, x + 5, 4, 6, s(Blocks.BLACK_STAINED_GLASS));
        }
        // Cover blocks on alternating sides, each with a trapdoor.
        int[][] cover = {{16, -2}, {20, 2}, {26, -2}, {32, 2}, {38, -2}, {46, 2}};
        // Entries at or past `length` are skipped. PROFUNDITY (length 40) keeps five covers and
        // drops the one at X 46.
        for (int[] c : cover) {
            if (c[0] >= length) continue;
            b.box(c[0], 1, c[1], c[0] + 1, 2, c[1], pal.rib());
            // The trapdoor goes one block toward the centre line. {20, 2} puts it at Z 1, and {16,
            // -2} puts it at Z -1.
            b.set(c[0], 2, c[1] > 0 ? c[1] - 1 : c[1] + 1, Blocks.IRON_TRAPDOOR);
        }
        // These three boxes frame the door plane at X 0 and leave only the Z -2 to 2, Y 1–5
        // opening that the door slab fills.
        b.box(0, 1, -4, 0, 6, -3, s(Blocks.IRON_BLOCK));
        b.box(0, 1, 3, 0, 6, 4, s(Blocks.IRON_BLOCK));
        b.box(0, 6, -4, 0, 6, 4, s(Blocks.IRON_BLOCK));
        b.set(1, 5, -3, s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));
        b.set(1, 5, 3, s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));

        // ── Exit hall at the far end ─────────────────────────────────────────
        b.box(length + 1, -1, -9, length + 18, 10, 9, pal.hull());
        b.clear(length + 2, 1, -8, length + 17, 9, 8);
        b.box(length + 2, 0, -8, length + 17, 0, 8, pal.deck());
        // Opens the doorway in that dividing wall, so a freshly built corridor has its exit door
        // open.
        b.clear(length + 1, 1, -2, length + 1, 5, 2);
        b.box(length + 18, 2, -6, length + 18, 8, 6, s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        b.box(length + 4, 2, -9, length + 15, 7, -9, s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        b.box(length + 4, 2, 9, length + 15, 7, 9, s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        b.box(length + 4, 10, -5, length + 15, 10, 5, pal.light());
        // The exit-coloured pad spans `length + 4` to `length + 8`, centred on `length + 6`, where
        // `exit()` points. The next line replaces its centre block with a lantern.
        b.box(length + 4, 0, -2, length + 8, 0, 2, pal.exit());
        b.set(length + 6, 0, 0, Blocks.SEA_LANTERN);
        if ("federation".equals(id)) {
            b.box(length + 9, 1, -4, length + 15, 4, 4, s(Blocks.SMOOTH_SANDSTONE));
            b.box(length + 8, 1, -2, length + 8, 1, 2, s(Blocks.SMOOTH_SANDSTONE_SLAB));
            b.box(length + 10, 2, -3, length + 14, 3, 3, s(Blocks.ORANGE_TERRACOTTA));
            b.set(length + 9, 3, -2, Blocks.SEA_LANTERN);
            b.set(length + 9, 3, 2, Blocks.SEA_LANTERN);
            b.set(length + 4, 1, -6, Blocks.BARREL);
            b.set(length + 5, 1, -6, Blocks.BARREL);
            b.set(length + 4, 1, 6, Blocks.BARREL);
            b.set(length + 5, 1, 6, Blocks.BARREL);
        } else if ("invisible_hand".equals(id)) {
            b.box(length + 8, 1, -3, length + 12, 1, 3, s(Blocks.POLISHED_BLACKSTONE_SLAB));
            b.set(length + 10, 2, 2, Blocks.POLISHED_BLACKSTONE_STAIRS);
        }

    }
}
