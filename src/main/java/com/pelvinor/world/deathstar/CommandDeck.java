/*
 * Builds and garrisons a fixed command-deck complex in the DEATH_STAR dimension, stage by stage.
 * Each server player's tick handler calls ensure every 40 ticks while that player is in the
 * dimension. ensure reads a stage number and a vault flag from the level's StructureState extra
 * tag and runs only the stages not yet recorded: build (rooms, lifts, garrison) for stage 1, then
 * Wings for stage 2. All geometry goes through a Build anchored at O, so every coordinate passed
 * to the room helpers is an offset from O. The helpers then populate the rooms with spawned
 * guards.
 */
package com.pelvinor.world.deathstar;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.DroidVault;
import com.pelvinor.world.structure.StructureState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "pelvinor")
public final class CommandDeck {
    private CommandDeck() {}

    /** Central chamber floor centre; everything is offset from here. */
    public static final BlockPos O = new BlockPos(2400, 90, 2400);

    /**
     * Latest stage number, stored under "CommandDeck"; a level already recorded at 1 gets only the
     * Wings stage on a later call, and a new stage needs its own `have < n` step in ensure.
     */
    private static final int VERSION = 2;

    // Shorthand
    static final BlockState WALL = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
    static final BlockState RIB = Build.s(Blocks.GRAY_CONCRETE);
    static final BlockState DARK = Build.s(Blocks.BLACK_CONCRETE);
    static final BlockState FLOOR = Build.s(Blocks.POLISHED_BLACKSTONE);
    static final BlockState FLOOR2 = Build.s(Blocks.GRAY_CONCRETE);
    static final BlockState CEIL = Build.s(Blocks.SMOOTH_STONE);
    static final BlockState LAMP = Build.s(Blocks.SEA_LANTERN);
    /**
     * The lamp state is set with LIT true, so it is placed already lit.
     */
    static final BlockState RED = Build.s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true);

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Skips client-side players and runs at most once per 40 ticks per player, which keeps the
        // StructureState lookup off most ticks.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 40 != 0) return;
        if (!player.level().dimension().equals(ModDimensions.DEATH_STAR)) return;
        ensure(player.serverLevel());
    }

    /** Builds the deck the first time a player reaches it. */
    public static void ensure(ServerLevel deathStar) {
        // The extra tag holds two keys: the int "CommandDeck" (last stage built) and the boolean
        // "DroidVault".
        StructureState state = StructureState.get(deathStar);
        // The vault runs only once stage 1 is recorded and only once per level. The flag is saved
        // before building, so a failed vault build is never retried. Because this check comes
        // before the stage update, a fresh level (stage 0) skips the vault on its first call and
        // gets it on the next call 40 ticks later.
        if (state.extra.getInt("CommandDeck") >= 1 && !state.extra.getBoolean("DroidVault")) {
            state.extra.putBoolean("DroidVault", true);
            state.setDirty();
            Build b = new Build(deathStar, O);
            // The vault sits at offset (8, 0, -2) from O, just outside the central chamber's east
            // wall at x = 7, and is stocked with the six stacks below.
            DroidVault.build(b, 8, 0, -2, Direction.WEST,
                    new ItemStack(ModItems.CREDIT_CASE.get(), 2),
                    new ItemStack(ModItems.KYBER_CRYSTAL.get(), 3),
                    new ItemStack(ModItems.BLASTER_SCOPE.get()),
                    new ItemStack(ModItems.BLASTER_OVERCHARGER.get()),
                    new ItemStack(ModItems.HOLOCRON_SHARD.get()),
                    new ItemStack(ModItems.BESKAR_INGOT.get(), 3));
            b.clear(7, 1, 0, 7, 2, 0);      // opening in the chamber's east wall
        }
        // Traces: have 0 runs build and then Wings; have 1 runs only Wings; have 2 or more returns
        // here.
        int have = state.extra.getInt("CommandDeck");
        if (have >= VERSION) return;
        // The new stage is stored before building, so an exception below still leaves the level
        // marked as done and the stage is not retried.
        state.extra.putInt("CommandDeck", VERSION);
        state.setDirty();
        // An exception from either stage is only logged; if build throws, Wings is skipped for
        // good.
        try {
            if (have < 1) build(deathStar);
            if (have < 2) Wings.build(deathStar, O);
        } catch (Exception ex) {
            PelviNor.LOGGER.error("Command Deck build failed", ex);
        }
    }

    private static void build(ServerLevel level) {
        PelviNor.LOGGER.info("Building the Death Star command deck at {}", O);
        // Loads a 7 by 11 chunk area around O's chunk before any writes. With O at 2400, the chunk
        // index is 150, so x chunks run 147..153 (blocks 2352..2463) and z chunks run 142..152
        // (blocks 2272..2447); this covers the bridge's far wall at z -126 (block 2274).
        for (int cx = -3; cx <= 3; cx++)
            for (int cz = -8; cz <= 2; cz++)
                level.getChunk((O.getX() >> 4) + cx, (O.getZ() >> 4) + cz);
        Build b = new Build(level, O);

        // ===== Central chamber (x ±7, z ±7, y 0..7) =====
        b.room(-7, 0, -7, 7, 7, 7, WALL, FLOOR, CEIL);
        // Adds ribs only to the chamber's north and south walls.
        ribs(b, -7, 7, -7, 7);
        // Places the lift block inside the chamber near its south wall, at offset (0, 1, 4).
        b.set(0, 1, 4, ModBlocks.IMPERIAL_LIFT.get().defaultBlockState());
        b.box(-1, 6, -1, 1, 6, 1, LAMP);

        // ===== Corridor to the bridge (x ±4, z -7..-100, y 0..6) =====
        b.room(-4, 0, -100, 4, 6, -7, WALL, FLOOR, CEIL);
        b.clear(-3, 1, -7, 3, 5, -7);       // doorway out of the chamber
        // Runs from z -98 to -10 in steps of 4, giving 23 rib pairs, each with a ceiling lamp and
        // a paved floor strip.
        for (int z = -98; z <= -8; z += 4) {
            b.box(-4, 1, z, -4, 5, z, RIB);
            b.box(4, 1, z, 4, 5, z, RIB);
            b.set(0, 6, z, LAMP);
            b.box(-3, 0, z, 3, 0, z, FLOOR2);   // lane paving
        }
        // Drawn after the ribs, so each rib loses its y = 3 block to the strip.
        b.box(-4, 3, -99, -4, 3, -8, DARK);     // data strips along the walls
        b.box(4, 3, -99, 4, 3, -8, DARK);

        // ===== Side rooms along the corridor (west row / east row) =====
        barracks(b, -24, -16, -4, -30);            // west near
        armoury(b, 4, -16, 22, -30);               // east near
        conference(b, -24, -34, -4, -48);          // west far
        superlaser(b, 4, -34, 30, -56);            // east far
        reactor(b, -30, -52, -4, -72);             // west reactor
        detention(b, 4, -60, 24, -76);             // east detention block

        // ===== Bridge (x ±18, z -100..-126, y -3..11) =====
        bridge(b);

        // ===== Lifts =====
        RandomSource rng = RandomSource.create(7L);
        BlockPos hallLift = DeathStar.floor(level, DeathStar.MAIN_HALL, 5, rng);
        BlockPos hangarLift = DeathStar.floor(level, DeathStar.HANGAR_HALL, 5, rng);
        StructureState state = StructureState.get(level);
        // A null position means no lift is placed; only the hall lift position is saved, under
        // "LiftHall".
        if (hallLift != null) {
            level.setBlock(hallLift, ModBlocks.IMPERIAL_LIFT.get().defaultBlockState(), 3);
            state.extra.put("LiftHall", NbtUtils.writeBlockPos(hallLift));
        }
        if (hangarLift != null)
            level.setBlock(hangarLift, ModBlocks.IMPERIAL_LIFT.get().defaultBlockState(), 3);
        state.setDirty();

        populate(level, rng);
    }

    // ---------- helpers ----------

    private static void ribs(Build b, int x0, int x1, int z0, int z1) {
        // Places ribs at every third x starting two in from x0. For the chamber's -7..7 this gives
        // x = -5, -2, 1, 4.
        for (int x = x0 + 2; x < x1; x += 3) {
            b.box(x, 1, z0, x, 6, z0, RIB);
            b.box(x, 1, z1, x, 6, z1, RIB);
        }
    }

    /** Side room: a box off the corridor, opened on the side facing x=0. */
    private static void side(Build b, int ix, int zNear, int ox, int zFar, int h) {
        // Corner order is normalised with min and max, so callers may pass x and z bounds in
        // either order.
        b.room(Math.min(ix, ox), 0, Math.min(zNear, zFar), Math.max(ix, ox), h, Math.max(zNear, zFar), WALL, FLOOR, CEIL);
        // The door goes on the x face nearer the corridor: -4 for the west rooms and 4 for the
        // east rooms. It is three blocks wide, centred on zMid, and spans y 1..3.
        int door = ix < 0 ? Math.max(ix, ox) : Math.min(ix, ox);
        int zMid = (zNear + zFar) / 2;
        b.clear(door, 1, zMid - 1, door, 3, zMid + 1);
        // Puts lamps in the top layer y = h along the room's middle z, every fourth x starting two
        // in from the lower bound.
        for (int x = Math.min(ix, ox) + 2; x < Math.max(ix, ox); x += 4)
            b.set(x, h, zMid, LAMP);
    }

    /** A console stand: polished-andesite pedestal topped with a daylight detector or a glass pane. */
    static void console(Build b, int x, int y, int z) {
        b.set(x, y, z, Blocks.POLISHED_ANDESITE);
        // Java's % keeps the sign, so an odd negative sum gives -1 and still takes the pane
        // branch. For example, x -3 and z -110 sum to -113, and -113 % 2 is -1, so that console
        // gets a pane.
        b.set(x, y + 1, z, (x + z) % 2 == 0
                ? Build.s(Blocks.DAYLIGHT_DETECTOR) : Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS_PANE));
    }

    // ---------- rooms ----------

    /** Barracks: rows of stacked bunks. */
    private static void barracks(Build b, int ix, int zNear, int ox, int zFar) {
        side(b, ix, zNear, ox, zFar, 5);
        // For the barracks span z -30..-16, bunks land at z -29, -26, -23, -20, -17. Each bunk is
        // a bottom slab and carpet, then a top slab and carpet, against x = ix + 1, with a barrel
        // four blocks further in.
        for (int z = Math.min(zNear, zFar) + 1; z < Math.max(zNear, zFar); z += 3) {
            b.set(ix + 1, 1, z, Blocks.SMOOTH_STONE_SLAB);
            b.set(ix + 1, 2, z, Blocks.WHITE_CARPET);
            b.set(ix + 1, 3, z, Blocks.SMOOTH_STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
            b.set(ix + 1, 4, z, Blocks.WHITE_CARPET);
            b.set(ix + 5, 1, z, Blocks.BARREL);
        }
    }

    /** Armoury: iron-bar racks + two stocked chests. */
    private static void armoury(Build b, int ix, int zNear, int ox, int zFar) {
        side(b, ix, zNear, ox, zFar, 5);
        // Racks run along both end walls, one in from each. For x 4..22 they sit at x = 6, 9, 12,
        // 15, 18, 21.
        for (int x = ix + 2; x < ox; x += 3) {
            b.box(x, 1, Math.min(zNear, zFar) + 1, x, 3, Math.min(zNear, zFar) + 1, Blocks.IRON_BARS);
            b.box(x, 1, Math.max(zNear, zFar) - 1, x, 3, Math.max(zNear, zFar) - 1, Blocks.IRON_BARS);
        }
        // Both chests are two in from the outer wall. The first is at the room's middle z and the
        // second two blocks further, facing WEST toward the door.
        b.chest(ox - 2, 1, (zNear + zFar) / 2, Direction.WEST,
                new ItemStack(ModItems.POWER_CELL.get(), 12),
                new ItemStack(ModItems.BLASTER_RIFLE.get()),
                new ItemStack(ModItems.THERMAL_DETONATOR.get(), 2));
        b.chest(ox - 2, 1, (zNear + zFar) / 2 + 2, Direction.WEST,
                new ItemStack(ModItems.STORMTROOPER_HELMET.get()),
                new ItemStack(ModItems.STORMTROOPER_CHESTPLATE.get()),
                new ItemStack(ModItems.BLASTER_SCOPE.get()));
    }

    /** Conference: round command table with a light-blue hologram block. */
    private static void conference(Build b, int ix, int zNear, int ox, int zFar) {
        side(b, ix, zNear, ox, zFar, 5);
        // For the given bounds the centre is (-14, -41), the spot populate later uses for the
        // officers.
        int cx = (ix + ox) / 2, cz = (zNear + zFar) / 2;
        b.cyl(cx, cz, 1, 1, 3.5, Build.s(Blocks.POLISHED_BLACKSTONE), false);   // table top
        b.set(cx, 2, cz, Blocks.LIGHT_BLUE_STAINED_GLASS);                       // hologram projector
        // Places eight stairs at radius 5, every 45 degrees. Rounding puts the diagonals at
        // offsets of about ±4 in each axis (5 × 0.707 ≈ 3.54, which rounds to 4).
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            b.set(cx + (int) Math.round(Math.cos(a) * 5), 1, cz + (int) Math.round(Math.sin(a) * 5),
                    Blocks.POLISHED_BLACKSTONE_STAIRS);
        }
    }

    /** Tactical view into the superlaser: the beam, its aperture, rows of consoles. */
    private static void superlaser(Build b, int ix, int zNear, int ox, int zFar) {
        side(b, ix, zNear, ox, zFar, 9);
        // The centre is shifted 2 toward the outer wall: (4 + 30) / 2 + 2 = 19, and cz = -45.
        int cx = (ix + ox) / 2 + 2, cz = (zNear + zFar) / 2;
        b.cyl(cx, cz, 1, 8, 2.5, Build.s(Blocks.LIME_STAINED_GLASS), false);    // beam
        // Drawn after the glass beam, so the core replaces its centre.
        b.cyl(cx, cz, 1, 8, 1.2, Build.s(Blocks.VERDANT_FROGLIGHT), false);     // beam core
        b.cyl(cx, cz, 0, 0, 4.5, Build.s(Blocks.GREEN_CONCRETE), false);        // aperture
        // Places console columns at x = 6 and x = 28, on z -54, -52, ..., -36: ten each.
        for (int z = Math.min(zNear, zFar) + 2; z < Math.max(zNear, zFar) - 1; z += 2) {
            console(b, ix + 2, 1, z);
            console(b, ox - 2, 1, z);
        }
        b.set(cx, 9, cz, RED);
    }

    /** Reactor wing: the containment cylinder, glowing core, chains down the pit. */
    private static void reactor(Build b, int ix, int zNear, int ox, int zFar) {
        side(b, ix, zNear, ox, zFar, 7);
        // The centre is (-17, -62), and the pit reaches down to y = -25.
        int cx = (ix + ox) / 2, cz = (zNear + zFar) / 2;
        int floor = -25;
        b.cyl(cx, cz, floor, 0, 8.5, Build.s(Blocks.GRAY_CONCRETE), true);      // containment wall
        // The order matters: a solid cylinder, then an air cylinder one smaller, then the floor
        // disc redrawn at the bottom. The later lines then fill the core and glass column inside
        // that hollow.
        b.cyl(cx, cz, floor + 1, 0, 7.5, Build.s(Blocks.AIR), false);           // hollow
        b.cyl(cx, cz, floor, floor, 7.5, Build.s(Blocks.GRAY_CONCRETE), false); // containment floor
        b.cyl(cx, cz, floor + 1, floor + 5, 2.5, Build.s(Blocks.SHROOMLIGHT), false); // the core
        b.cyl(cx, cz, floor + 6, floor + 9, 1.5, Build.s(Blocks.ORANGE_STAINED_GLASS), false);
        // The catwalk spans x -25..-9 at the centre z, at floor level y 0.
        b.box(cx - 8, 0, cz, cx + 8, 0, cz, Blocks.IRON_BLOCK);                 // catwalk over the pit
        // Twelve chains at 30-degree steps hang from y 0 down to the pit floor.
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            b.box(cx + (int) Math.round(Math.cos(a) * 7.6), floor + 1, cz + (int) Math.round(Math.sin(a) * 7.6),
                    cx + (int) Math.round(Math.cos(a) * 7.6), 0, cz + (int) Math.round(Math.sin(a) * 7.6), Blocks.CHAIN);
        }
    }

    /** Detention block: a row of barred cells. */
    private static void detention(Build b, int ix, int zNear, int ox, int zFar) {
        side(b, ix, zNear, ox, zFar, 5);
        // For x 4..24, cells start at x = 7, 11, 15, 19: four cells, each four wide, against the
        // far wall z -76..-72. Each has a barred front at z -72 and a lit lamp inside.
        for (int x = ix + 3; x < ox - 2; x += 4) {
            b.room(x, 0, Math.min(zNear, zFar), x + 3, 4, Math.min(zNear, zFar) + 4, DARK, FLOOR, CEIL);
            b.box(x + 1, 1, Math.min(zNear, zFar) + 4, x + 2, 3, Math.min(zNear, zFar) + 4, Blocks.IRON_BARS);
            b.set(x + 1, 3, Math.min(zNear, zFar) + 1, RED);
        }
    }

    /** The bridge at the end of the corridor: glazed far wall, sunken console decks on both sides. */
    private static void bridge(Build b) {
        int zTop = -100, zBot = -126;
        // The bridge's z -100 wall is the corridor's far end, so the corridor opening is cleared
        // again here.
        b.room(-18, -3, zBot, 18, 11, zTop, WALL, FLOOR, CEIL);
        b.clear(-3, 1, zTop, 3, 5, zTop);
        // glazing on the far wall, framed by ribs
        for (int x = -17; x <= 17; x++)
            for (int y = -2; y <= 10; y++) {
                // Java's % gives 0 for negative multiples too, so ribs fall at x = ..., -8, -4, 0,
                // 4, ... and at y = 0, 5, 10; every other cell gets black glass.
                b.set(x, y, zBot, (x % 4 == 0 || y % 5 == 0) ? RIB : Build.s(Blocks.BLACK_STAINED_GLASS));
            }
        b.box(-17, -3, zBot + 1, 17, -3, zTop - 1, FLOOR);
        // A raised centre lane at y 0, x -3..3, runs down the middle.
        b.box(-3, 0, zBot + 1, 3, 0, zTop - 1, FLOOR2);
        // side decks: the floor is opened down to a lower level of consoles
        for (int side : new int[]{-1, 1}) {
            // The west deck spans x -17..-4 and the east deck x 4..17, leaving the lane between
            // them.
            int gx0 = side < 0 ? -17 : 4, gx1 = side < 0 ? -4 : 17;
            b.box(gx0, 0, zBot + 1, gx1, 0, zTop - 1, Build.s(Blocks.AIR));     // open deck
            // consoles on the lower deck, every 3 blocks
            for (int z = zBot + 3; z <= zTop - 3; z += 3)
                for (int x = gx0 + 1; x <= gx1 - 1; x += 3) console(b, x, -2, z);
            // Fills the x = ±4 column from y -2 to 0, forming the edge between the lane and each
            // lower deck.
            b.box(side < 0 ? -4 : 4, -2, zBot + 1, side < 0 ? -4 : 4, 0, zTop - 1, Blocks.POLISHED_ANDESITE);
        }
        // lamps down the middle
        for (int x = -16; x <= 16; x += 4) b.set(x, 11, (zTop + zBot) / 2, LAMP);
        // stair facing back toward the corridor
        b.set(0, 1, zBot + 3, Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState().setValue(StairBlock.FACING,
                Direction.SOUTH));
    }

    // ---------- garrison ----------

    static void place(ServerLevel level, EntityType<? extends net.minecraft.world.entity.Mob> type,
                              int ox, int oy, int oz, RandomSource rng) {
        // Mobs spawned through this helper get the "swm_deathstar_deck" tag; a null from guard
        // means nothing was placed, so no tag is set.
        Mob m = DeathStar.guard(level, type, O.offset(ox, oy, oz), 3, rng);
        if (m != null) m.addTag("swm_deathstar_deck");
    }

    private static void populate(ServerLevel level, RandomSource rng) {
        // Corridor patrols, barracks and armoury
        for (int z = -20; z >= -90; z -= 14)
            place(level, ModEntities.STORMTROOPER.get(), 0, 1, z, rng);
        for (int i = 0; i < 3; i++)
            place(level, ModEntities.STORMTROOPER.get(), -14, 1, -23, rng);
        place(level, ModEntities.INCINERATOR_TROOPER.get(), 13, 1, -23, rng);

        // Moff + officer in conference, superlaser crew, engineers in the reactor
        Mob moff = DeathStar.guard(level, ModEntities.IMPERIAL_OFFICER.get(), O.offset(-14, 1, -41), 2, rng);
        if (moff != null) { moff.setCustomName(Component.literal("Grand Moff Tarkin")); moff.setCustomNameVisible(true); }
        place(level, ModEntities.IMPERIAL_OFFICER.get(), -14, 1, -41, rng);
        for (int i = 0; i < 3; i++)
            place(level, ModEntities.IMPERIAL_ENGINEER.get(), 17, 1, -45, rng);
        place(level, ModEntities.DEATH_TROOPER.get(), 17, 1, -45, rng);
        place(level, ModEntities.IMPERIAL_ENGINEER.get(), -9, 1, -62, rng);
        for (int i = 0; i < 2; i++)
            place(level, ModEntities.PURGE_TROOPER.get(), -9, 1, -62, rng);

        // Detention block
        place(level, ModEntities.STORMTROOPER.get(), 14, 1, -68, rng);
        place(level, ModEntities.INCINERATOR_TROOPER.get(), 14, 1, -68, rng);

        // Bridge: command presence
        place(level, ModEntities.TROOPER_COMMANDER.get(), 0, 1, -118, rng);
        for (int i = 0; i < 2; i++)
            place(level, ModEntities.DEATH_TROOPER.get(), 0, 1, -110, rng);

        // Bridge officers, and engineers on the lower console decks
        for (int i = 0; i < 3; i++)
            place(level, ModEntities.IMPERIAL_OFFICER.get(), 0, 1, -115, rng);
        for (int i = 0; i < 4; i++)
            place(level, ModEntities.IMPERIAL_ENGINEER.get(), i < 2 ? -10 : 10, -2, -113, rng);

        // Guards elsewhere in the station
        DeathStar.guard(level, ModEntities.TROOPER_COMMANDER.get(), DeathStar.MAIN_HALL, 10, rng);
        DeathStar.guard(level, ModEntities.DEATH_TROOPER.get(), DeathStar.THRONE, 8, rng);
        DeathStar.guard(level, ModEntities.DEATH_TROOPER.get(), DeathStar.THRONE, 8, rng);
        DeathStar.guard(level, ModEntities.PURGE_TROOPER.get(), DeathStar.DETENTION, 8, rng);
        DeathStar.guard(level, ModEntities.INCINERATOR_TROOPER.get(), DeathStar.HANGAR, 16, rng);
        for (int i = 0; i < 3; i++)
            DeathStar.guard(level, ModEntities.IMPERIAL_ENGINEER.get(), DeathStar.HANGAR, 18, rng);
        DeathStar.guard(level, ModEntities.IMPERIAL_OFFICER.get(), DeathStar.HANGAR_HALL, 8, rng);
        DeathStar.guard(level, ModEntities.IMPERIAL_OFFICER.get(), DeathStar.LEVEL_127, 8, rng);
    }
}
