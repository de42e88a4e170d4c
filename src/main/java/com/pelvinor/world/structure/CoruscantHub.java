package com.pelvinor.world.structure;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.quest.Missions;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.world.PlanetActivities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/**
* The Coruscant arrival hub: a landing platform with the cantina mission kiosk,
    * the duel arena console and an activity post, a lantern-lined boulevard, and
    * the Jedi Temple beyond it.
    *
    * <p>Built once per world; the temple and undercity positions are kept in the
    * structure state.
    */
public final class CoruscantHub {
    private CoruscantHub() {}

    // local layout relative to the platform centre: the arena to the NW and the
    // cantina kiosk to the NE
    private static final BlockPos BUNDLED_PLATFORM = new BlockPos(215, 0, 1110);

    private static final int PLATFORM_DY = 0;
    private static final int KIOSK_DX = 9, KIOSK_DZ = -11;
    private static final int ARENA_DX = -11, ARENA_DZ = -9;
    /**
     * The temple origin is 96 blocks from the platform centre, 60 for the boulevard end plus 36.
     */
    private static final int TEMPLE_DZ = 96;        // from the platform centre to the temple

    /** Builds the whole Coruscant hub. Returns the spot just above the platform deck. */
    public static BlockPos build(ServerLevel level, StructureState state, BlockPos oldArrival, boolean bundled) {
        // bundled worlds use the fixed platform spot; otherwise the hub goes
        // 120 blocks north of the old arrival
        BlockPos centre = bundled ? BUNDLED_PLATFORM : oldArrival.offset(0, PLATFORM_DY, -120);
        // Only x and z of the centre are used; the deck sits on the first free block found at that
        // column.
        BlockPos ground = Build.surface(level, centre.getX(), centre.getZ());
        PelviNor.LOGGER.info("Building the Coruscant arrival hub at {}", ground);
        Build at = new Build(level, ground);

        // the landing platform: a polished deepslate deck
        at.foundation(-15, -15, 15, 15, Build.s(Blocks.POLISHED_DEEPSLATE));
        at.box(-15, 0, -15, 15, 0, 15, Build.s(Blocks.POLISHED_DEEPSLATE));
        // Clears 16 blocks of headroom over the whole deck so terrain cannot bury it.
        at.clear(-15, 1, -15, 15, 16, 15);
        SetPieces.pad(at, 0, 0, 10, Build.s(Blocks.POLISHED_DEEPSLATE));
        // a ring of eight lantern posts and a low wall around the rim
        for (int i = 0; i < 8; i++) {
            // The extra π/8 shifts the eight posts off the axes; at radius 13 they sit inside the
            // rim wall at ±15.
            double ang = i * Math.PI / 4 + Math.PI / 8;
            int px = (int) Math.round(Math.cos(ang) * 13), pz = (int) Math.round(Math.sin(ang) * 13);
            at.box(px, 1, pz, px, 3, pz, Build.s(Blocks.POLISHED_BLACKSTONE_WALL));
            at.set(px, 4, pz, Blocks.SEA_LANTERN);
        }
        for (int i = -15; i <= 15; i++)
            for (int[] side : new int[][]{{i, -15}, {-15, i}, {15, i}, {i, 15}})
                at.set(side[0], 1, side[1], Blocks.POLISHED_BLACKSTONE_WALL);

        // the cantina mission kiosk
        Expansions.kiosk(new Build(level, ground.offset(KIOSK_DX, 1, KIOSK_DZ)), Missions.Board.CANTINA);
        // the duel arena console on a gold pad
        Build duelZone = new Build(level, ground.offset(ARENA_DX, 1, ARENA_DZ));
        // The gold pad sits one block under the console, level with the platform deck.
        duelZone.box(-1, -1, -1, 1, -1, 1, Build.s(Blocks.GOLD_BLOCK));
        duelZone.set(0, 0, 0, ModBlocks.ARENA_CONSOLE.get());
        // an activity post, if Coruscant has activities
        if (PlanetActivities.title("coruscant") != null) {
            Build post = new Build(level, ground.offset(11, 1, 9));
            post.box(-1, -1, -1, 1, -1, 1, Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS));
            post.set(0, 0, 0, ModBlocks.ACTIVITY_POST.get());
        }

        // the boulevard from the platform toward the Temple
        int rampStartZ = 15, rampEndZ = 60;
        at.foundation(-3, rampStartZ, 3, rampEndZ, Build.s(Blocks.POLISHED_DEEPSLATE));
        for (int z = rampStartZ; z <= rampEndZ; z++) {
            at.box(-3, 0, z, 3, 0, z, Build.s(Blocks.POLISHED_DEEPSLATE));
            at.box(-2, 0, z, 2, 0, z, Build.s(Blocks.POLISHED_BLACKSTONE));
            at.clear(-3, 1, z, 3, 6, z);
            // With z running from 15 to 60, posts stand at z = 18, 24, ..., 60.
            if (z % 6 == 0) { // lantern posts every six blocks
                at.set(-3, 1, z, Blocks.POLISHED_BLACKSTONE_WALL); at.set(-3, 2, z, Blocks.SEA_LANTERN);
                at.set(3, 1, z, Blocks.POLISHED_BLACKSTONE_WALL); at.set(3, 2, z, Blocks.SEA_LANTERN);
            }
        }

        // the Jedi Temple beyond the boulevard, with Obi-Wan and Ahsoka
        BlockPos templeOrigin = ground.offset(0, 0, TEMPLE_DZ);
        Build temple = new Build(level, templeOrigin);
        Expansions.jediTemple(temple);
        temple.spawn(ModEntities.OBI_WAN.get(), -4, 1, -16, 0);
        temple.spawn(ModEntities.AHSOKA.get(), 4, 1, -16, 0);
        // the temple mission kiosk near the end of the boulevard
        Expansions.kiosk(new Build(level, ground.offset(6, 1, rampEndZ - 3)), Missions.Board.TEMPLE);

        state.extra.putBoolean("CoruscantHub", true);
        state.extra.putInt("TempleX", templeOrigin.getX());
        // The stored Y is one above the temple origin, the level a player stands at.
        state.extra.putInt("TempleY", templeOrigin.getY() + 1);
        // on the boulevard, just short of its far end
        state.extra.putInt("TempleZ", ground.getZ() + rampEndZ - 6);
        // The old arrival point is kept as the undercity position, so it stays reachable after the
        // hub replaces it.
        state.extra.putInt("UndercityX", oldArrival.getX());
        state.extra.putInt("UndercityY", oldArrival.getY());
        state.extra.putInt("UndercityZ", oldArrival.getZ());
        // Marking the state dirty makes the flag and positions persist with the world.
        state.setDirty();
        return ground.above(); // arriving players land on the platform
    }

    /** The stored temple approach position, or null before the hub is built. */
    public static BlockPos temple(ServerLevel level) {
        CompoundTag d = StructureState.get(level).extra;
        // Both the built flag and the coordinates are required; if either is missing, null is
        // returned.
        return d.getBoolean("CoruscantHub") && d.contains("TempleX")
                ? new BlockPos(d.getInt("TempleX"), d.getInt("TempleY"), d.getInt("TempleZ")) : null;
    }

    /**
     * The stored undercity position, the old arrival point, or null before the hub is built.
     */
    public static BlockPos undercity(ServerLevel level) {
        CompoundTag d = StructureState.get(level).extra;
        return d.getBoolean("CoruscantHub") && d.contains("UndercityX")
                ? new BlockPos(d.getInt("UndercityX"), d.getInt("UndercityY"), d.getInt("UndercityZ")) : null;
    }
}
