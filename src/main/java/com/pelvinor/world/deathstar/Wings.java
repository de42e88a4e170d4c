package com.pelvinor.world.deathstar;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.structure.Build;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

/**
 * The command-deck wings: a spine running east and west from the core, with rooms
 * opening off its north and south walls and the crew that mans them.
 */
final class Wings {

    /** North wall of the spine. */
    private static final int ZN = -91;
    /** South wall of the spine. */
    private static final int ZS = -85;

    private Wings() {}

    static void build(ServerLevel l, BlockPos o) {
        PelviNor.LOGGER.info("Building the Death Star command deck wings");
        // Load the chunks the wings cover before building.
        for (int cx = -8; cx <= 8; cx++) {
            for (int cz = -9; cz <= -2; cz++) {
                l.getChunk((o.getX() >> 4) + cx, (o.getZ() >> 4) + cz);
            }
        }
        Build b = new Build(l, o);
        // The spine: one long shell on each side of the core.
        b.room(4, 0, ZN, 104, 6, ZS,
                CommandDeck.WALL, CommandDeck.FLOOR, CommandDeck.CEIL);
        b.room(-104, 0, ZN, -4, 6, ZS,
                CommandDeck.WALL, CommandDeck.FLOOR, CommandDeck.CEIL);
        // Open the gap between the two halves.
        b.clear(-4, 1, ZN + 1, 4, 5, ZS - 1);
        // Ribs on both walls, a ceiling lamp and a floor lane every four blocks.
        for (int x = 8; x <= 100; x += 4) {
            // Each rib position is mirrored across x=0, so both halves get the same pattern from
            // x=±8 to x=±100.
            for (int sx : new int[] { 1, -1 }) {
                b.box(sx * x, 1, ZN, sx * x, 5, ZN, CommandDeck.RIB);
                b.box(sx * x, 1, ZS, sx * x, 5, ZS, CommandDeck.RIB);
                b.set(sx * x, 6, ZN + 3, CommandDeck.LAMP);
                // The lane covers only the floor inside the walls, from ZN+1 to ZS-1.
                b.box(sx * x, 0, ZN + 1, sx * x, 0, ZS - 1, CommandDeck.FLOOR2);   // walk lane
            }
        }
        // Dark end walls with red lights in the corners.
        b.box(104, 1, ZN + 1, 104, 5, ZS - 1, CommandDeck.DARK);
        b.box(-104, 1, ZN + 1, -104, 5, ZS - 1, CommandDeck.DARK);
        for (int sx : new int[] { 1, -1 }) {
            // The red lights stand at ±103, one block inside the dark end walls at ±104.
            b.set(sx * 103, 3, ZN + 1, CommandDeck.RED);
            b.set(sx * 103, 3, ZS - 1, CommandDeck.RED);
        }

        // A fixed seed keeps each crew member's randomised placement the same on every build.
        RandomSource r = RandomSource.create(11L);
        // These rooms are built in ascending x along each wall so that neighbouring rooms on one
        // side do not overlap: north-east 24-48, 52-68, 72-102; south-east 32-50, 54-72, 76-100;
        // north-west -82..-56 and -52..-22; south-west -100..-68 and -64..-40.
        mess(b, 24, 48);
        medbay(b, 52, 68);
        launchBay(b, l, o, 72, 102);
        quarters(b, 32, 50);
        workshop(b, 54, 72);
        compactor(b, 76, 100);
        turbolaser(b, -52, -22);
        tractor(b, -82, -56);
        interrogation(b, -64, -40);
        archive(b, -100, -68);
        // The crew are placed last, after every room exists, so they stand in finished rooms
        // rather than in blocks filled in after them.
        crew(l, r);
    }

    // One room off the spine: a doorway from the spine, lamps in the ceiling, red lights by the door.
    private static void room(Build b, int x0, int x1, boolean north, int depth, int h) {
        // A north room spans from depth blocks north of the spine's north wall up to that wall, a
        // south room from the south wall to depth blocks south, so the shared wall is the one the
        // doorway is cut in.
        int za = north ? ZN - depth : ZS;
        int zb = north ? ZN : ZS + depth;
        b.room(x0, 0, za, x1, h, zb, CommandDeck.WALL, CommandDeck.FLOOR, CommandDeck.CEIL);
        int door = north ? ZN : ZS;
        int mx = (x0 + x1) / 2;
        // The doorway is three blocks wide and three tall, centred on the room's midpoint; with
        // x0=24, x1=48 it runs from x=35 to x=37.
        b.clear(mx - 1, 1, door, mx + 1, 3, door);
        // Lamps sit on a five-block grid starting three blocks in from the corner, and only inside
        // the room's bounds, since both loops stop before the far wall.
        for (int x = x0 + 3; x < x1; x += 5) {
            for (int z = za + 3; z < zb; z += 5) {
                b.set(x, h, z, CommandDeck.LAMP);
            }
        }
        b.set(mx - 2, 4, door, CommandDeck.RED);
        b.set(mx + 2, 4, door, CommandDeck.RED);
    }

    /** z that lies d blocks north of the spine's north wall. */
    private static int n(int d) { return ZN - d; }
    /** z that lies d blocks south of the spine's south wall. */
    private static int so(int d) { return ZS + d; }

    // -- north rooms, east side --------------------------------------------

    private static void mess(Build b, int x0, int x1) {
        room(b, x0, x1, true, 22, 5);
        // Tables run every four blocks from n(18) to n(4), each with a bench row one block to
        // either side, so neighbouring rows never share a bench line.
        for (int z = n(18); z <= n(4); z += 4) {
            b.box(x0 + 3, 1, z, x1 - 3, 1, z, Blocks.POLISHED_ANDESITE_SLAB);
            for (int x = x0 + 3; x <= x1 - 3; x += 2) {
                b.set(x, 1, z - 1, Blocks.SMOOTH_STONE_SLAB);
                b.set(x, 1, z + 1, Blocks.SMOOTH_STONE_SLAB);
            }
        }
        // The kitchen line sits at n(21), one block inside the far wall of the 22-deep room.
        b.box(x0 + 1, 1, n(21), x1 - 1, 1, n(21), Blocks.SMOKER);
        b.box(x0 + 1, 2, n(21), x1 - 1, 2, n(21), Blocks.IRON_TRAPDOOR);
        b.chest(x1 - 1, 1, n(10), net.minecraft.core.Direction.WEST,
                new ItemStack(Items.COOKED_BEEF, 12), new ItemStack(Items.BREAD, 16),
                new ItemStack(ModItems.BACTA_PATCH.get(), 2));
    }

    private static void medbay(Build b, int x0, int x1) {
        room(b, x0, x1, true, 18, 5);
        for (int z = n(16); z <= n(4); z += 4) {
            b.set(x0 + 2, 1, z, Blocks.WHITE_BED);
            b.set(x1 - 2, 1, z, Blocks.WHITE_BED);
            b.set(x0 + 3, 1, z, Blocks.BREWING_STAND);
        }
        int cx = (x0 + x1) / 2;
        b.box(cx - 1, 1, n(12), cx + 1, 4, n(10), Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        b.box(cx, 1, n(11), cx, 3, n(11), Blocks.WATER);           // the bacta tank
        b.chest(cx, 1, n(16), net.minecraft.core.Direction.SOUTH,
                new ItemStack(ModItems.BACTA_PATCH.get(), 8), new ItemStack(Items.GOLDEN_APPLE, 2));
    }

    private static void launchBay(Build b, ServerLevel l, BlockPos o, int x0, int x1) {
        room(b, x0, x1, true, 44, 14);
        // The glass far wall is set one block inside the room's far wall at n(44).
        b.box(x0 + 1, 1, n(43), x1 - 1, 13, n(43), Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS)); // glass far wall
        for (int x = x0 + 4; x < x1; x += 6) {         // landing lights along the floor
            b.box(x, 0, n(40), x, 0, n(4), Build.s(Blocks.SEA_LANTERN));
        }
        // Catwalk along the wall by the door.
        b.box(x0 + 1, 7, n(3), x1 - 1, 7, n(1), Build.s(Blocks.SMOOTH_STONE_SLAB).setValue(SlabBlock.TYPE, SlabType.TOP));
        // Launch consoles on the catwalk, with a railing over the ships.
        for (int x = x0 + 3; x < x1; x += 4) {
            CommandDeck.console(b, x, 8, n(2));
        }
        // The railing runs along the catwalk's outer edge at n(3), on the same level as the
        // consoles.
        b.box(x0 + 1, 8, n(3), x1 - 1, 8, n(3), Blocks.IRON_BARS);
        // Ladder up the end wall to the catwalk.
        b.box(x1 - 1, 1, n(1), x1 - 1, 7, n(1),
                Build.s(Blocks.LADDER).setValue(net.minecraft.world.level.block.LadderBlock.FACING, net.minecraft.core.Direction.WEST));
        // Three TIE fighters and one interceptor.
        for (int k = 0; k < 3; k++) {
            // Fighters stand seven blocks apart at x0+7, x0+14 and x0+21, all facing yaw 0.
            DeathStar.parkShip(l, ModEntities.TIE_FIGHTER.get(),
                    Vec3.atBottomCenterOf(o.offset(x0 + 7 + k * 7, 1, n(24))), 0f);
        }
        DeathStar.parkShip(l, ModEntities.TIE_INTERCEPTOR.get(),
                Vec3.atBottomCenterOf(o.offset(x0 + 7, 1, n(34))), 0f);
        b.chest(x0 + 1, 1, n(2), net.minecraft.core.Direction.EAST,
                new ItemStack(ModItems.POWER_CELL.get(), 16), new ItemStack(ModItems.DURASTEEL_INGOT.get(), 6));
    }

    // -- south rooms, east side --------------------------------------------

    private static void quarters(Build b, int x0, int x1) {
        room(b, x0, x1, false, 16, 5);
        // Each cabin is five blocks wide, and its partition is at x+4; the loop stops while x+4 is
        // still inside the room.
        for (int x = x0 + 1; x < x1 - 3; x += 5) {
            b.box(x + 4, 1, so(9), x + 4, 4, so(15), CommandDeck.WALL);  // privacy partition
            b.set(x + 1, 1, so(14), Blocks.GRAY_BED);
            b.set(x + 3, 1, so(14), Blocks.BOOKSHELF);
            b.set(x + 2, 1, so(10), Blocks.LECTERN);
        }
        // A corridor wall with a door to each cabin.
        b.box(x0 + 1, 1, so(8), x1 - 1, 4, so(8), CommandDeck.WALL);
        // Cabin doors at x0+3 and every five blocks afterwards line up with the cabins laid out
        // above.
        for (int x = x0 + 3; x < x1 - 1; x += 5) {
            b.clear(x, 1, so(8), x, 2, so(8));
        }
        b.chest(x0 + 2, 1, so(12), net.minecraft.core.Direction.EAST,
                new ItemStack(ModItems.CREDIT_CASE.get()), new ItemStack(ModItems.CREDIT_STICK.get(), 3),
                new ItemStack(Items.DIAMOND, 2));
    }

    private static void workshop(Build b, int x0, int x1) {
        room(b, x0, x1, false, 16, 6);
        for (int x = x0 + 2; x < x1 - 1; x += 3) {
            b.set(x, 1, so(14), Blocks.ANVIL);
            b.set(x, 1, so(15), Blocks.SMITHING_TABLE);
            b.set(x + 1, 1, so(15), Blocks.BLAST_FURNACE);
        }
        for (int x = x0 + 3; x < x1 - 2; x += 5) {    // racks with hoppers and hanging chains
            b.box(x, 1, so(6), x + 1, 1, so(7), Blocks.IRON_BLOCK);
            b.set(x, 2, so(6), Blocks.HOPPER);
            b.box(x, 5, so(6), x, 5, so(7), Blocks.CHAIN);
        }
        b.chest(x1 - 1, 1, so(4), net.minecraft.core.Direction.WEST,
                new ItemStack(ModItems.DURASTEEL_INGOT.get(), 10), new ItemStack(ModItems.POWER_CELL.get(), 8),
                new ItemStack(Items.REDSTONE, 24));
    }

    /**
     * The trash compactor: a flooded floor between two iron walls, strewn with junk.
     */
    private static void compactor(Build b, int x0, int x1) {
        room(b, x0, x1, false, 14, 7);
        // Flooded floor.
        b.box(x0 + 1, 1, so(3), x1 - 1, 1, so(13), Blocks.WATER);
        b.box(x0 + 1, 0, so(1), x1 - 1, 0, so(2), Blocks.IRON_BLOCK);   // iron floor by the door
        // A railing with a gap in the middle.
        b.box(x0 + 1, 1, so(2), x1 - 1, 1, so(2), Blocks.IRON_BARS);
        b.clear((x0 + x1) / 2, 1, so(2), (x0 + x1) / 2, 2, so(2));
        // The press walls.
        b.box(x0 + 1, 1, so(3), x0 + 1, 6, so(13), Blocks.IRON_BLOCK);
        b.box(x1 - 1, 1, so(3), x1 - 1, 6, so(13), Blocks.IRON_BLOCK);
        // Scattered junk from a fixed seed.
        RandomSource r = RandomSource.create(3L);
        for (int k = 0; k < 40; k++) {
            // Junk stays inside the press walls: x runs from x0+2 to x1-2, because
            // nextInt(x1-x0-3) gives 0 to x1-x0-4; height is 2 or 3, and z runs from so(3) to
            // so(12).
            b.set(x0 + 2 + r.nextInt(x1 - x0 - 3), 2 + r.nextInt(2), so(3 + r.nextInt(10)),
                    r.nextInt(3) == 0 ? Build.s(Blocks.CHAIN)
                    : (r.nextBoolean() ? Build.s(Blocks.IRON_BARS) : Build.s(Blocks.COBBLED_DEEPSLATE)));
        }
        b.chest(x1 - 2, 2, so(12), net.minecraft.core.Direction.WEST,
                new ItemStack(Items.IRON_INGOT, 12), new ItemStack(ModItems.CREDIT_CHIP.get(), 8),
                new ItemStack(ModItems.THERMAL_DETONATOR.get()));
    }

    // -- north rooms, west side --------------------------------------------

    private static void turbolaser(Build b, int x0, int x1) {
        room(b, x0, x1, true, 24, 10);
        int cx = (x0 + x1) / 2;
        b.box(x0 + 1, 2, n(23), x1 - 1, 8, n(23), Build.s(Blocks.BLACK_STAINED_GLASS));   // viewport
        b.cyl(cx, n(14), 1, 3, 4.0, Build.s(Blocks.GRAY_CONCRETE), false);       // the battery column
        b.box(cx - 1, 4, n(22), cx + 1, 5, n(12), Build.s(Blocks.POLISHED_DEEPSLATE));   // the barrel
        b.set(cx - 1, 5, n(22), Blocks.REDSTONE_BLOCK);                                  // muzzle glow
        b.set(cx + 1, 5, n(22), Blocks.REDSTONE_BLOCK);
        b.set(cx, 4, n(13), Blocks.POLISHED_BLACKSTONE_STAIRS);
        // Gunner rows down both walls.
        for (int z = n(20); z <= n(4); z += 4) {
            CommandDeck.console(b, x0 + 2, 1, z);
            CommandDeck.console(b, x1 - 2, 1, z);
        }
        b.chest(x0 + 1, 1, n(2), net.minecraft.core.Direction.EAST,
                new ItemStack(ModItems.POWER_CELL.get(), 20), new ItemStack(ModItems.BLASTER_RIFLE.get()));
    }

    private static void tractor(Build b, int x0, int x1) {
        room(b, x0, x1, true, 26, 16);
        int cx = (x0 + x1) / 2;
        int cz = n(14);
        // A shaft below the room, with a dark bottom.
        b.box(x0 + 1, -12, n(25), x1 - 1, 0, n(1), Build.s(Blocks.AIR));
        // The dark base sits one block below the cleared shaft.
        b.box(x0 + 1, -13, n(25), x1 - 1, -13, n(1), CommandDeck.DARK);
        // A strip of floor left by the door.
        b.box(x0 + 1, 0, n(3), x1 - 1, 0, n(1), CommandDeck.FLOOR);
        // The projector column, from the bottom of the shaft up to the ceiling.
        b.box(cx - 1, -12, cz - 1, cx + 1, 14, cz + 1, Build.s(Blocks.GRAY_CONCRETE));
        b.box(cx - 2, 0, cz, cx + 2, 0, cz, Build.s(Blocks.IRON_BLOCK));   // the collar, flush with the floor
        b.box(cx, 0, n(3), cx, 0, cz, Build.s(Blocks.IRON_BLOCK));           // bridge to the collar
        b.set(cx - 2, 1, cz, Blocks.LEVER);
        b.set(cx + 2, 1, cz, Blocks.LEVER);
        // Lanterns on both sides of the column at y=-10, -6, -2, 2, 6 and 10.
        for (int y = -10; y <= 12; y += 4) {
            b.set(cx - 2, y, cz, Build.s(Blocks.SEA_LANTERN));
            b.set(cx + 2, y, cz, Build.s(Blocks.SEA_LANTERN));
        }
        b.set(cx, 15, cz, CommandDeck.RED);
    }

    // -- south rooms, west side --------------------------------------------

    private static void interrogation(Build b, int x0, int x1) {
        room(b, x0, x1, false, 12, 5);
        int cx = (x0 + x1) / 2;
        // A dark wall with a doorway in front of the cell.
        b.box(x0 + 1, 1, so(4), x1 - 1, 4, so(4), CommandDeck.DARK);
        b.clear(cx, 1, so(4), cx, 2, so(4));
        b.set(cx, 1, so(9), Blocks.POLISHED_BLACKSTONE_STAIRS);
        // Cell: bars behind the chair, end rods on either side.
        b.box(cx - 1, 2, so(10), cx + 1, 3, so(10), Blocks.IRON_BARS);
        b.set(cx + 2, 2, so(8), Blocks.END_ROD);
        b.set(cx - 2, 2, so(8), Blocks.END_ROD);
        b.set(cx, 4, so(8), CommandDeck.RED);
    }

    private static void archive(Build b, int x0, int x1) {
        room(b, x0, x1, false, 18, 7);
        for (int x = x0 + 2; x < x1 - 1; x += 3) {   // shelving walls, glowing between
            // Shelves and glass alternate according to the parity of x; with a step of 3, the
            // parity flips from one wall to the next.
            b.box(x, 1, so(4), x, 5, so(16), (x & 1) == 0 ? Build.s(Blocks.BOOKSHELF) : Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        }
        b.box(x0 + 1, 3, so(2), x1 - 1, 3, so(2), Blocks.CYAN_STAINED_GLASS_PANE);
        b.chest(x1 - 1, 1, so(10), net.minecraft.core.Direction.WEST,
                new ItemStack(ModItems.HOLOCRON_SHARD.get()), new ItemStack(ModItems.CREDIT_CASE.get(), 2),
                new ItemStack(ModItems.KYBER_CRYSTAL.get()));
    }

    // -- the crew ----------------------------------------------------------

    /** Places count mobs of one type at the same post. */
    private static void at(ServerLevel l, net.minecraft.world.entity.EntityType<? extends Mob> t,
                           int x, int y, int z, int count, RandomSource r) {
        for (int i = 0; i < count; i++) {
            CommandDeck.place(l, t, x, y, z, r);
        }
    }

    private static void crew(ServerLevel l, RandomSource r) {
        EntityType<StormtrooperEntity> st = ModEntities.STORMTROOPER.get();
        EntityType<ImperialCrewEntity> eng = ModEntities.IMPERIAL_ENGINEER.get();
        EntityType<ImperialCrewEntity> off = ModEntities.IMPERIAL_OFFICER.get();
        // The spine: stormtroopers posted along both halves.
        for (int x = 14; x <= 98; x += 16) {
            CommandDeck.place(l, st, x, 1, ZN + 3, r);
            CommandDeck.place(l, st, -x, 1, ZN + 3, r);
        }
        // Mess hall.
        at(l, st, 36, 1, n(12), 5, r);
        CommandDeck.place(l, off, 36, 1, n(12), r);
        // Medbay.
        at(l, eng, 60, 1, n(8), 2, r);
        CommandDeck.place(l, off, 60, 1, n(8), r);
        // Launch bay: the ground crew, and a squad keeping order.
        at(l, eng, 86, 1, n(10), 4, r);
        at(l, st, 86, 1, n(20), 4, r);
        CommandDeck.place(l, ModEntities.TROOPER_COMMANDER.get(), 86, 1, n(6), r);
        // The officers stand on the catwalk at y=8, the same height as the launch consoles.
        at(l, off, 86, 8, n(2), 2, r);   // on the catwalk
        // Quarters.
        at(l, off, 41, 1, so(4), 2, r);
        CommandDeck.place(l, ModEntities.DEATH_TROOPER.get(), 41, 1, so(4), r);
        // Workshop.
        at(l, eng, 63, 1, so(10), 4, r);
        // Turbolaser.
        CommandDeck.place(l, ModEntities.PURGE_TROOPER.get(), -37, 1, n(6), r);
        at(l, eng, -37, 1, n(16), 2, r);
        CommandDeck.place(l, st, -37, 1, n(10), r);
        // Tractor beam.
        at(l, st, -69, 1, n(2), 2, r);
        // Interrogation.
        CommandDeck.place(l, ModEntities.DEATH_TROOPER.get(), -52, 1, so(7), r);
        CommandDeck.place(l, off, -52, 1, so(2), r);
        // Archive.
        at(l, off, -84, 1, so(8), 2, r);
        CommandDeck.place(l, ModEntities.INCINERATOR_TROOPER.get(), -84, 1, so(3), r);
        // A named officer in the mess hall.
        Mob tagge = DeathStar.guard(l, off, CommandDeck.O.offset(36, 1, n(10)), 2, r);
        if (tagge != null) {
            tagge.setCustomName(net.minecraft.network.chat.Component.literal("General Tagge"));
            tagge.setCustomNameVisible(true);
        }
    }
}
