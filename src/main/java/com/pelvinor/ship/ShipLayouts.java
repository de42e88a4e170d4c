package com.pelvinor.ship;

import static com.pelvinor.world.structure.Build.s;

import com.pelvinor.block.ShipHatchBlock;
import com.pelvinor.block.ShipSeatBlock;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.world.structure.Build;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

/** Hand-authored ship interiors. */
public enum ShipLayouts {
    /** X-wing: fighter cabin with a pilot and two gunner seats. */
    XWING(new Vec3(0, 1, -3), 0,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, new Vec3(0, 0.75, 0.7), null),
            new StarshipEntity.Seat(StarshipEntity.Role.GUNNER, new Vec3(-0.45, 0.75, -0.35), new Vec3(-3.3, 1.1, 2.8)),
            new StarshipEntity.Seat(StarshipEntity.Role.GUNNER, new Vec3(0.45, 0.75, -0.35), new Vec3(3.3, 1.1, 2.8))),

    /** Millennium Falcon: multi-room freighter entered through the +X hatch. */
    FALCON(new Vec3(14, 1, -4), 90,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, new Vec3(-1.6, 1.15, 3.1), null),
            new StarshipEntity.Seat(StarshipEntity.Role.COPILOT, new Vec3(-2.3, 1.15, 2.7), null),
            new StarshipEntity.Seat(StarshipEntity.Role.GUNNER, new Vec3(0, 1.9, 0), new Vec3(0, 2.4, 0)),
            new StarshipEntity.Seat(StarshipEntity.Role.GUNNER, new Vec3(0, 0.1, 0), new Vec3(0, -0.5, 0))),

    /** Y-wing: pilot cockpit with a ladder up to the gunner turret. */
    YWING(new Vec3(0, 1, -5), 0,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, new Vec3(0, 0.6, 1.3), null),
            new StarshipEntity.Seat(StarshipEntity.Role.GUNNER, new Vec3(0, 0.7, 0.5), new Vec3(0, 1.2, 1.5))),

    /** Slave I: fighter cabin with a pilot and one gunner, plus an aft hold. */
    SLAVE_ONE(new Vec3(0, 1, -10), 0,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, new Vec3(0, 2.6, 1.0), null),
            new StarshipEntity.Seat(StarshipEntity.Role.GUNNER, new Vec3(0.5, 2.6, 0.4), new Vec3(0, -1, 2.2))),

    /** Snowspeeder: pilot and rear gunner seated back to back. */
    SNOWSPEEDER(new Vec3(2, 1, 0), 270,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, new Vec3(0, 0.55, 0.5), null),
            new StarshipEntity.Seat(StarshipEntity.Role.GUNNER, new Vec3(0, 0.55, -0.35), new Vec3(0, 0.6, -1.9))),

    /** A-wing: pilot only. */
    AWING(new Vec3(0, 1, -2), 0,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, null, null)),

    /** N-1 starfighter: pilot only. */
    N1(new Vec3(0, 1, -3), 0,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, null, null)),

    /** TIE: a round sphere hull — the cockpit occupies the whole interior. */
    TIE(new Vec3(0, 1, -2), 0,
            new StarshipEntity.Seat(StarshipEntity.Role.PILOT, null, null));

    public final Vec3 entry;
    public final float entryYaw;
    public final StarshipEntity.Seat[] seats;

    ShipLayouts(Vec3 entry, float entryYaw, StarshipEntity.Seat... seats) {
        this.entry = entry;
        this.entryYaw = entryYaw;
        this.seats = seats;
    }

    public void build(Build b) {
        switch (this) {
            case XWING -> fighter(b, s(Blocks.WHITE_CONCRETE), s(Blocks.RED_CONCRETE), 2, true);
            case FALCON -> falcon(b);
            case YWING -> yWing(b);
            case SLAVE_ONE -> slaveOne(b);
            case SNOWSPEEDER -> snowspeeder(b);
            case AWING -> aWing(b);
            case N1 -> n1(b);
            // A new constant without a case here is not a compile error, because a switch
            // statement over an enum need not cover every value. Such a layout would build
            // nothing.
            case TIE -> tie(b);
        }
    }

    static void seat(Build b, int x, int y, int z, Direction facing, StarshipEntity.Role role) {
        b.set(x, y, z, ModBlocks.SHIP_SEAT.get().defaultBlockState()
                .setValue(ShipSeatBlock.FACING, facing)
                .setValue(ShipSeatBlock.STATION, switch (role) {
                    case PILOT -> ShipSeatBlock.Station.PILOT;
                    case COPILOT -> ShipSeatBlock.Station.COPILOT;
                    case GUNNER -> ShipSeatBlock.Station.GUNNER;
                }));
    }

    /** Two-block-high hatch (floor the player stands on + head space). */
    static void hatch(Build b, int x, int floorY, int z, Direction facing) {
        // Both cells get the same state, so the opening is two blocks tall starting at floorY.
        BlockState h = ModBlocks.SHIP_HATCH.get().defaultBlockState().setValue(ShipHatchBlock.FACING, facing);
        b.set(x, floorY, z, h);
        b.set(x, floorY + 1, z, h);
    }

    /** Console row: andesite base topped with alternating daylight detectors and pressure plates. */
    static void console(Build b, int x0, int x1, int y, int z) {
        for (int x = x0; x <= x1; x++) {
            b.set(x, y, z, Blocks.POLISHED_ANDESITE);
            // The parity test also works for negative x, since -1 % 2 is -1 and not 0. For x0 = -2
            // and x1 = 2, detectors go at -2, 0 and 2, with plates at -1 and 1.
            b.set(x, y + 1, z, x % 2 == 0 ? s(Blocks.DAYLIGHT_DETECTOR)
                    : s(Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE));
        }
    }

    /** Stair of the given material facing a direction (cabin/cockpit trim). */
    static BlockState stair(Block b, Direction facing) {
        // The block must have StairBlock.FACING. Passing a block without that property makes
        // setValue throw.
        return b.defaultBlockState().setValue(net.minecraft.world.level.block.StairBlock.FACING, facing);
    }

    /** Generic fighter cabin shared by the X-wing and Slave I. */
    private static void fighter(Build b, BlockState hull, BlockState stripe, int gunners, boolean astromech) {
        BlockState glass = s(Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.room(-3, 0, -5, 3, 4, 5, hull, s(Blocks.LIGHT_GRAY_CONCRETE), hull);
        b.box(-3, 2, -5, -3, 2, 5, stripe);
        b.box(3, 2, -5, 3, 2, 5, stripe);
        // Canopy glazing over, in front of and beside the cockpit.
        b.box(-2, 4, 1, 2, 4, 5, glass);
        b.box(-2, 1, 5, 2, 3, 5, glass);
        b.box(-3, 3, 1, -3, 3, 4, glass);
        b.box(3, 3, 1, 3, 3, 4, glass);
        b.set(0, 4, -3, Blocks.SEA_LANTERN);
        b.set(0, 4, 0, Blocks.SEA_LANTERN);
        console(b, -2, 2, 1, 4);
        // Pilot seat behind the console.
        seat(b, 0, 1, 3, Direction.SOUTH, StarshipEntity.Role.PILOT);
        if (gunners >= 2) {
            // Two gunner seats side by side.
            seat(b, -1, 1, 1, Direction.SOUTH, StarshipEntity.Role.GUNNER);
            seat(b, 1, 1, 1, Direction.SOUTH, StarshipEntity.Role.GUNNER);
        } else {
            seat(b, 0, 1, 1, Direction.SOUTH, StarshipEntity.Role.GUNNER);
        }
        if (astromech) {
            b.set(-2, 1, -2, Blocks.WHITE_CONCRETE);
            b.set(-2, 2, -2, Blocks.LIGHT_BLUE_STAINED_GLASS);
            b.set(-2, 3, -2, Blocks.BLUE_STAINED_GLASS);
        }
        // Aft storage.
        b.set(2, 1, -3, Blocks.BARREL);
        b.set(2, 1, -4, Blocks.BARREL);
        b.set(2, 2, -4, Blocks.LANTERN);
        fighterDetail(b, hull);
        // The hatch is placed last so it replaces the cabin's rear wall cells at z = -5.
        hatch(b, 0, 1, -5, Direction.SOUTH);
    }

    /** Small interior details so fighters do not look unfinished. */
    private static void fighterDetail(Build b, BlockState hull) {
        BlockState strut = s(Blocks.LIGHT_GRAY_CONCRETE), panel = s(Blocks.CHISELED_COPPER);
        // Canopy frame: a vertical strut in the nose glazing and a spine along the roof.
        for (int y = 1; y <= 3; y++) b.set(0, y, 5, strut);
        for (int z = 1; z <= 5; z++) b.set(0, 4, z, strut);
        b.box(-2, 3, 5, 2, 3, 5, strut);
        // Overhead panel row with lit lamps down the middle.
        for (int x = -1; x <= 1; x++) for (int z = 2; z <= 3; z++)
            b.set(x, 3, z, x == 0 ? Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true) : panel);
        // Andesite columns against the side walls.
        for (int z : new int[]{-4, 0}) for (int sx : new int[]{-1, 1}) {
            // sx * 2 puts the columns at x = -2 and x = 2, one block inside the side walls at ±3.
            // They are placed at z = -4 and z = 0.
            b.box(sx * 2, 1, z, sx * 2, 3, z, s(Blocks.POLISHED_ANDESITE));
        }
        // Floor lights at three depths.
        for (int z = -3; z <= 3; z += 3) for (int sx : new int[]{-1, 1}) b.set(sx * 2, 0, z, Blocks.SEA_LANTERN);
        // Side consoles with detectors and levers.
        for (int sx : new int[]{-1, 1}) for (int z = 2; z <= 3; z++) {
            b.set(sx * 2, 1, z, Blocks.POLISHED_ANDESITE);
            b.set(sx * 2, 2, z, z == 2 ? s(Blocks.DAYLIGHT_DETECTOR) : s(Blocks.LEVER));
        }
        b.set(0, 3, 4, Blocks.CYAN_STAINED_GLASS);
        // Gun-bank hardware.
        b.set(-2, 1, -3, Blocks.IRON_BLOCK);
        b.set(-2, 1, -1, Blocks.IRON_BLOCK);
        b.set(-2, 2, -1, Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE);
        b.box(-3, 1, 2, -3, 1, 3, Blocks.IRON_BARS);
        b.box(3, 1, 2, 3, 1, 3, Blocks.IRON_BARS);
        b.box(-1, 0, -4, 1, 0, -4, Blocks.POLISHED_ANDESITE); // floor liner aft
    }

    /** Y-wing: cockpit with a ladder up to the gunner turret. */
    private static void yWing(Build b) {
        BlockState hull = s(Blocks.LIGHT_GRAY_CONCRETE), glass = s(Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.room(-2, 0, -7, 2, 4, 6, hull, s(Blocks.GRAY_CONCRETE), hull);
        b.box(-2, 1, -7, -2, 3, 6, s(Blocks.CUT_COPPER));
        b.box(2, 1, -7, 2, 3, 6, s(Blocks.CUT_COPPER));
        for (int z = -6; z <= 5; z += 2) { b.set(-1, 3, z, Blocks.CHAIN); b.set(1, 3, z, Blocks.CHAIN); }
        b.box(-1, 1, 6, 1, 3, 6, glass);
        b.box(-1, 4, 3, 1, 4, 5, glass);
        b.set(0, 4, -3, Blocks.OCHRE_FROGLIGHT);
        b.set(0, 4, 0, Blocks.OCHRE_FROGLIGHT);
        console(b, -1, 1, 1, 5);
        seat(b, 0, 1, 3, Direction.SOUTH, StarshipEntity.Role.PILOT);
        // Glass turret bubble above the cabin.
        b.box(-2, 4, -3, 2, 7, 2, glass);
        // This clears the inside of the glass box placed just above, leaving a one-block glass
        // skin. The floor at y = 4 is then laid back over the cleared bottom layer.
        b.clear(-1, 5, -2, 1, 6, 1);
        b.box(-1, 4, -2, 1, 4, 1, Blocks.POLISHED_ANDESITE); // turret floor; ladder climbs through it
        seat(b, 0, 5, 1, Direction.SOUTH, StarshipEntity.Role.GUNNER);
        // This andesite column at z = -1 is the wall the north-facing ladder at z = -2 rests
        // against. The andesite block set at (0, 4, -1) below extends that support to the turret
        // floor level.
        for (int y = 1; y <= 3; y++) b.set(0, y, -1, Blocks.POLISHED_ANDESITE);
        for (int y = 1; y <= 4; y++) b.set(0, y, -2, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
        b.set(0, 4, -1, Blocks.POLISHED_ANDESITE);
        b.set(0, 4, -2, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
        b.set(-1, 1, -5, Blocks.BARREL);
        hatch(b, 0, 1, -7, Direction.SOUTH);
    }

    /** Snowspeeder: back-to-back seats and a tow-cable rack. */
    private static void snowspeeder(Build b) {
        BlockState hull = s(Blocks.WHITE_CONCRETE);
        BlockState glass = s(Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.room(-3, 0, -5, 3, 4, 5, hull, s(Blocks.SNOW_BLOCK), hull);
        b.box(-3, 2, -5, -3, 2, 5, Blocks.ORANGE_CONCRETE);
        b.box(3, 2, -5, 3, 2, 5, Blocks.ORANGE_CONCRETE);
        b.box(-2, 1, 5, 2, 3, 5, glass);
        b.box(-2, 4, 2, 2, 4, 5, glass);
        b.box(-2, 1, -5, 2, 3, -5, glass); // tail transparisteel
        b.set(0, 4, 0, Blocks.SEA_LANTERN);
        console(b, -2, 2, 1, 4);
        seat(b, 0, 1, 2, Direction.SOUTH, StarshipEntity.Role.PILOT);    // pilot faces the bow
        seat(b, 0, 1, -2, Direction.NORTH, StarshipEntity.Role.GUNNER);  // gunner faces the stern
        b.set(-1, 1, -4, Blocks.TRIPWIRE_HOOK.defaultBlockState().setValue(net.minecraft.world.level.block.TripWireHookBlock.FACING, Direction.NORTH));
        b.set(1, 1, -4, Blocks.CHAIN);
        b.set(-2, 1, 0, Blocks.POWDER_SNOW_CAULDRON);
        hatch(b, 3, 1, 0, Direction.WEST); // access hatch in the side wall
    }

    /** A-wing: single-seat cabin with a red floor and stripes. */
    private static void aWing(Build b) {
        BlockState hull = s(Blocks.WHITE_CONCRETE), glass = s(Blocks.GLASS);
        b.room(-2, 0, -3, 2, 3, 3, hull, s(Blocks.RED_CONCRETE), glass);
        b.box(-2, 1, -3, -2, 1, 3, Blocks.RED_CONCRETE);
        b.box(2, 1, -3, 2, 1, 3, Blocks.RED_CONCRETE);
        b.box(-2, 2, -1, -2, 2, 3, glass);
        b.box(2, 2, -1, 2, 2, 3, glass);
        b.box(-1, 1, 3, 1, 2, 3, glass); // nose glazing
        b.set(0, 0, 0, Blocks.SEA_LANTERN);
        console(b, -1, 1, 1, 2);
        seat(b, 0, 1, 1, Direction.SOUTH, StarshipEntity.Role.PILOT);
        hatch(b, 0, 1, -3, Direction.SOUTH);
    }

    /** N-1: yellow cabin with gold trim and a chrome roof. */
    private static void n1(Build b) {
        BlockState hull = s(Blocks.YELLOW_CONCRETE), chrome = s(Blocks.IRON_BLOCK);
        BlockState glass = s(Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.room(-3, 0, -5, 3, 4, 5, hull, s(Blocks.QUARTZ_BLOCK), chrome);
        b.box(-3, 2, -5, -3, 2, 5, Blocks.GOLD_BLOCK);
        b.box(3, 2, -5, 3, 2, 5, Blocks.GOLD_BLOCK);
        b.box(-2, 4, 1, 2, 4, 5, glass);
        b.box(-2, 1, 5, 2, 3, 5, glass);
        b.set(0, 4, -2, Blocks.SEA_LANTERN);
        console(b, -2, 2, 1, 4);
        seat(b, 0, 1, 2, Direction.SOUTH, StarshipEntity.Role.PILOT);
        b.set(0, 1, -2, Blocks.WHITE_CONCRETE); b.set(0, 2, -2, Blocks.RED_STAINED_GLASS); b.set(0, 3, -2, Blocks.RED_STAINED_GLASS);
        b.set(-2, 1, -4, Blocks.BARREL);
        hatch(b, 0, 1, -5, Direction.SOUTH);
    }

    /** TIE: radius-4 sphere hull around a single pilot seat. */
    private static void tie(Build b) {
        BlockState hull = s(Blocks.POLISHED_BLACKSTONE), frame = s(Blocks.GRAY_CONCRETE);
        BlockState glass = s(Blocks.GRAY_STAINED_GLASS);
        int r = 4;
        // Every cell within r + 0.4 (4.4 for r = 4) is written. The shell, where d is over 3.3,
        // becomes hull, and the core becomes air. The +3 on y puts the centre at y = 3, so the
        // sphere spans y -1 to 7. The floor, viewport and fittings below must come after this
        // loop, or it would overwrite them.
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            double d = Math.sqrt(x * x + y * y + z * z);
            if (d > r + 0.4) continue;
            b.set(x, y + 3, z, d > r - 0.7 ? hull : s(Blocks.AIR));
        }
        // Floor platform.
        b.box(-3, 0, -3, 3, 0, 3, Blocks.POLISHED_BLACKSTONE_BRICKS);
        // Front viewport with a cross-shaped frame.
        for (int x = -2; x <= 2; x++) for (int y = 1; y <= 5; y++) {
            // These corners fall outside the sphere. At (2, 1, 4) the offset from the centre is
            // (2, -2, 4), so d is about 4.9. Skipping them keeps the viewport from poking out past
            // the hull.
            if (Math.abs(x) == 2 && (y == 1 || y == 5)) continue;
            // The viewport lies on the z = 4 plane, replacing hull there. Column x = 0 and row y =
            // 3 form the cross frame.
            b.set(x, y, 4, (x == 0 || y == 3) ? frame : glass);
        }
        b.set(0, 6, 0, Blocks.SEA_LANTERN);
        console(b, -1, 1, 1, 2);
        seat(b, 0, 1, 0, Direction.SOUTH, StarshipEntity.Role.PILOT);
        hatch(b, 0, 1, -4, Direction.SOUTH);
    }

    /** Slave I: fighter cabin in black and green with an aft hold. */
    private static void slaveOne(Build b) {
        BlockState hull = s(Blocks.POLISHED_BLACKSTONE), trim = s(Blocks.GREEN_TERRACOTTA);
        // One gunner means a single centred gunner seat. Without the astromech, that wall slot
        // stays clear.
        fighter(b, hull, trim, 1, false);
        // Aft hold behind the cabin.
        b.room(-4, 0, -12, 4, 5, -5, hull, s(Blocks.POLISHED_BLACKSTONE_BRICKS), hull);
        b.clear(-1, 1, -5, 1, 3, -5);
        b.set(0, 5, -9, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
        b.set(0, 6, -9, Blocks.REDSTONE_BLOCK);
        b.set(3, 1, -11, Blocks.GRAY_GLAZED_TERRACOTTA);
        b.set(3, 2, -11, Blocks.GRAY_GLAZED_TERRACOTTA);
        b.chest(-3, 1, -11, Direction.EAST, new ItemStack(Items.IRON_INGOT, 8), new ItemStack(Items.GOLD_NUGGET, 12));
        b.set(-3, 1, -8, Blocks.BARREL);
        b.set(-3, 1, -7, Blocks.CRAFTING_TABLE);
        // This replaces the cabin hatch, which was removed above, with a hatch at the hold's outer
        // wall.
        hatch(b, 0, 1, -12, Direction.SOUTH);
    }

    /** Millennium Falcon: central hold, turret shaft, cockpit, lounge, quarters, engine room and cargo hold. */
    private static void falcon(Build b) {
        BlockState wall = s(Blocks.LIGHT_GRAY_CONCRETE), rib = s(Blocks.POLISHED_ANDESITE);
        BlockState deck = s(Blocks.GRAY_CONCRETE), roof = s(Blocks.SMOOTH_STONE);
        BlockState glass = s(Blocks.LIGHT_BLUE_STAINED_GLASS);
        BlockState light = s(Blocks.SEA_LANTERN), warm = s(Blocks.OCHRE_FROGLIGHT);

        // Central hold.
        b.room(-8, 0, -8, 8, 5, 8, wall, deck, roof);
        // The step of 3 places ribs at -7, -4, -1, 2 and 5, so no rib lands on a corner at ±8.
        for (int i = -7; i <= 7; i += 3) {
            b.box(i, 1, -8, i, 4, -8, rib); b.box(i, 1, 8, i, 4, 8, rib);
            b.box(-8, 1, i, -8, 4, i, rib); b.box(8, 1, i, 8, 4, i, rib);
        }
        for (int x = -6; x <= 6; x += 4) for (int z = -6; z <= 6; z += 4) b.set(x, 5, z, warm);

        for (int x = -7; x <= 7; x++) { // floor grating
            b.set(x, 0, -6, Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP));
            b.set(x, 0, 6, Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP));
        }

        // Central room around the turret shaft.
        b.room(-3, 0, -3, 3, 5, 3, wall, deck, roof);
        b.clear(-1, 1, -3, 1, 3, -3);

        // Dorsal and ventral turret rooms joined by a ladder.
        b.room(-3, 5, -3, 3, 9, 3, wall, wall, glass);
        b.room(-3, -5, -3, 3, 0, 3, wall, glass, deck);
        // The ladder is placed after both turret rooms, so it runs through the y = 0 and y = 5
        // slabs that they laid. The wall at z = 3 supports it.
        for (int y = -4; y <= 6; y++) b.set(0, y, 2, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
        b.set(2, 5, -2, light); b.set(-2, 0, -2, light);
        seat(b, 0, 6, -1, Direction.NORTH, StarshipEntity.Role.GUNNER);   // dorsal turret, in the glass cap
        seat(b, 0, -4, -1, Direction.NORTH, StarshipEntity.Role.GUNNER);  // ventral turret, in the bulb
        console(b, -1, 1, 6, -2);  // dorsal turret console
        console(b, -1, 1, -4, -2); // ventral turret console

        // Corridor to the cockpit.
        b.room(4, 0, 8, 7, 4, 14, wall, deck, roof);
        // Every connecting room follows the same pattern: build the room, then clear a doorway in
        // the wall it shares with its neighbour. Swapping the order would seal the doorway again.
        b.clear(5, 1, 8, 6, 3, 8);
        b.set(5, 4, 11, light);
        b.room(2, 0, 14, 10, 4, 20, rib, deck, glass);
        b.box(3, 1, 20, 9, 3, 20, glass);
        b.box(2, 3, 15, 2, 3, 19, glass);
        b.box(10, 3, 15, 10, 3, 19, glass);
        b.clear(5, 1, 14, 6, 3, 14);

        // Cockpit: twin chairs facing the glazing, consoles along the sills.
        console(b, 3, 9, 1, 19);
        seat(b, 5, 1, 17, Direction.SOUTH, StarshipEntity.Role.PILOT);
        seat(b, 7, 1, 17, Direction.SOUTH, StarshipEntity.Role.COPILOT);
        b.set(4, 1, 15, stair(Blocks.SMOOTH_QUARTZ_STAIRS, Direction.NORTH));
        b.set(8, 1, 15, stair(Blocks.SMOOTH_QUARTZ_STAIRS, Direction.NORTH));

        // Lounge with stair seating around a table.
        b.room(-15, 0, 0, -8, 4, 8, wall, deck, roof);
        b.clear(-8, 1, 3, -8, 3, 5);
        b.set(-12, 1, 4, Blocks.POLISHED_ANDESITE); b.set(-12, 2, 4, Blocks.CYAN_STAINED_GLASS);
        b.set(-11, 1, 4, Blocks.POLISHED_ANDESITE); b.set(-11, 2, 4, Blocks.CYAN_STAINED_GLASS);
        for (int z = 2; z <= 6; z++) b.set(-14, 1, z, stair(Blocks.SMOOTH_SANDSTONE_STAIRS, Direction.WEST));
        for (int x = -13; x <= -10; x++) {
            b.set(x, 1, 7, stair(Blocks.SMOOTH_SANDSTONE_STAIRS, Direction.SOUTH));
            b.set(x, 1, 1, stair(Blocks.SMOOTH_SANDSTONE_STAIRS, Direction.NORTH));
        }
        // Carpet only fills cells still empty at y = 1, so this loop must run after the stairs and
        // table. Otherwise it would overwrite them or be overwritten by them.
        for (int x = -14; x <= -9; x++) for (int z = 1; z <= 7; z++)
            if (b.get(x, 1, z).isAir()) b.set(x, 1, z, Blocks.BROWN_CARPET);

        b.set(-12, 4, 4, light);

        b.room(-15, 0, -8, -8, 4, 0, wall, deck, roof);
        b.clear(-8, 1, -5, -8, 3, -3);
        for (int z = -7; z <= -1; z += 2) { // upholstered berths
            b.set(-14, 1, z, Blocks.SMOOTH_STONE_SLAB);
            b.set(-14, 2, z, Blocks.WHITE_CARPET);
            b.set(-14, 3, z, Blocks.SMOOTH_STONE_SLAB.defaultBlockState().setValue(net.minecraft.world.level.block.SlabBlock.TYPE, net.minecraft.world.level.block.state.properties.SlabType.TOP));
        }
        b.set(-10, 1, -7, Blocks.BARREL); b.set(-11, 1, -7, Blocks.BARREL);
        b.set(-12, 4, -4, warm);

        // Engine room with a glowing core column.
        b.room(-5, 0, -15, 5, 5, -8, rib, s(Blocks.IRON_BLOCK), roof);
        b.clear(-1, 1, -8, 1, 3, -8);
        // This is the glowing core column. The four glass columns that follow enclose it on each
        // side.
        b.box(0, 1, -12, 0, 4, -12, light);
        b.box(-1, 1, -12, -1, 4, -12, glass);
        b.box(1, 1, -12, 1, 4, -12, glass);
        b.box(0, 1, -13, 0, 4, -13, glass);
        b.box(0, 1, -11, 0, 4, -11, glass);
        for (int x = -4; x <= 4; x += 2) b.box(x, 1, -14, x, 4, -14, Blocks.CHAIN);
        b.box(-4, 1, -10, -4, 2, -9, Blocks.IRON_BARS);
        b.box(4, 1, -10, 4, 2, -9, Blocks.IRON_BARS);

        // Cargo hold with storage and workstations.
        b.room(8, 0, -10, 17, 6, 2, wall, deck, roof);
        b.clear(8, 1, -5, 8, 3, -3);
        for (int x = 10; x <= 15; x += 5) for (int z = -8; z <= 0; z += 4) b.set(x, 6, z, light);
        b.chest(16, 1, -9, Direction.WEST, new ItemStack(Items.BREAD, 6));
        b.chest(16, 1, -8, Direction.WEST);
        b.chest(16, 1, 0, Direction.WEST);
        b.chest(16, 1, 1, Direction.WEST);
        b.set(10, 1, 1, Blocks.CRAFTING_TABLE);
        b.set(11, 1, 1, Blocks.FURNACE.defaultBlockState().setValue(FurnaceBlock.FACING, Direction.NORTH));
        b.set(12, 1, 1, Blocks.SMITHING_TABLE);
        b.set(9, 1, -9, Blocks.BARREL); b.set(9, 2, -9, Blocks.BARREL); b.set(10, 1, -9, Blocks.BARREL);
        // Smuggler's compartments: hidden chests under floor trapdoors.
        for (int x = 12; x <= 13; x++) {
            // Each hidden chest sits below deck level at y = -1. A top-half trapdoor at deck level
            // covers it, and concrete underneath closes the pocket. Only the x = 12 chest gets
            // contents.
            b.chest(x, -1, -2, Direction.NORTH, x == 12 ? new ItemStack(Items.EMERALD, 3) : ItemStack.EMPTY);
            b.set(x, 0, -2, Blocks.SPRUCE_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP));
            b.set(x, -2, -2, Blocks.GRAY_CONCRETE);
        }

        // Pipe rail around the central hold ceiling and floor lights along its walls.
        var rail = Blocks.POLISHED_ANDESITE_SLAB.defaultBlockState()
                .setValue(net.minecraft.world.level.block.SlabBlock.TYPE, net.minecraft.world.level.block.state.properties.SlabType.TOP);
        for (int x = -7; x <= 7; x++) { b.set(x, 4, -7, rail); b.set(x, 4, 7, rail); }
        for (int z = -6; z <= 6; z++) { b.set(-7, 4, z, rail); b.set(7, 4, z, rail); }
        for (int i = -6; i <= 6; i += 3) {
            b.set(i, 0, -7, light); b.set(i, 0, 7, light);
            b.set(-7, 0, i, light); b.set(7, 0, i, light);
        }
        // Cockpit ceiling panels alternating copper and lit lamps.
        for (int x = 3; x <= 9; x++) for (int z = 16; z <= 19; z += 3)
            b.set(x, 3, z, x % 2 == 1 ? s(Blocks.CHISELED_COPPER)
                    : Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
        b.set(6, 1, 17, Blocks.POLISHED_ANDESITE); b.set(6, 2, 17, Blocks.LEVER);
        b.set(6, 1, 18, Blocks.POLISHED_ANDESITE); b.set(6, 2, 18, Blocks.DAYLIGHT_DETECTOR);
        b.box(3, 0, 15, 9, 0, 15, Blocks.SEA_LANTERN); // cockpit floor lights
        b.set(-12, 3, 4, Blocks.END_ROD); // lamp above the lounge table
        // Lanterns in the lounge and quarters.
        b.set(-13, 1, 4, Blocks.LANTERN); b.set(-10, 1, 4, Blocks.LANTERN);
        for (int z = -7; z <= -1; z += 2) b.set(-13, 1, z, Blocks.LANTERN);
        b.box(-3, 0, -12, 3, 0, -12, Blocks.SEA_LANTERN);

        // Engine-room lamps, hold barrels and a checkered floor by the hatch.
        b.set(-3, 1, -12, Blocks.SHROOMLIGHT); b.set(3, 1, -12, Blocks.SHROOMLIGHT);
        b.box(13, 1, -9, 14, 2, -9, Blocks.BARREL);
        b.box(15, 1, -9, 15, 1, -8, Blocks.BARREL);
        for (int z = -6; z <= -2; z++) for (int x = 14; x <= 16; x++)
            b.set(x, 0, z, (x + z) % 2 == 0 ? s(Blocks.YELLOW_CONCRETE) : s(Blocks.BLACK_CONCRETE));
        b.set(16, 3, -4, Blocks.SEA_LANTERN);

        hatch(b, 17, 1, -4, Direction.WEST);
    }
}
