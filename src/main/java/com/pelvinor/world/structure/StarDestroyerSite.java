/*
 * Places a Star Destroyer above a planet, furnishes its interior, and links a ground pad to a pad
 * in the ship's hangar. `place` builds the ship at the arrival point plus an offset, builds the
 * interior relative to that ship origin, builds the pad near the arrival point, and saves both pad
 * positions in the level's `StructureState` under `PadGround` and `PadShip`. The player tick
 * handler reads those keys back and teleports a player standing on either pad to the other end.
 * The ground pad can instead hand off to `DeathStar`.
 */
package com.pelvinor.world.structure;

import static com.pelvinor.world.structure.Build.s;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.item.ArmorSets;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.deathstar.DeathStar;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A Star Destroyer hovering over a planet, with a furnished interior and a ground pad
 * whose tractor beam moves players between the surface and the ship's hangar.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class StarDestroyerSite {
    private StarDestroyerSite() {}

    public static void place(ServerLevel level, BlockPos arrival, BlockPos offset) {
        // The ship origin is `arrival` plus `offset`, while the ground pad is placed relative to
        // `arrival` alone.
        BlockPos at = arrival.offset(offset);
        PelviNor.LOGGER.info("Star Destroyer over {} at {}", level.dimension().location(), at);
        // Ground pad near the arrival point, found before the ship is built over that column.
        BlockPos pad = Build.surface(level, arrival.getX() + 10, arrival.getZ() + 10);
        SetPieces.starDestroyer(level, at);
        // The dimension path is passed to `interior`, which hands it to each citizen spawned in
        // the barracks cells.
        interior(new Build(level, at), level.dimension().location().getPath());
        Build g = new Build(level, pad);
        g.foundation(-2, -2, 2, 2, s(Blocks.STONE));
        // The pad floor is laid one block below the surface position `pad`, so `pad` itself is
        // where a player stands. The inner 3×3 is lit.
        g.box(-2, -1, -2, 2, -1, 2, s(Blocks.POLISHED_DEEPSLATE));
        g.box(-1, -1, -1, 1, -1, 1, s(Blocks.SEA_LANTERN));
        g.clear(-2, 0, -2, 2, 3, 2);
        for (int[] c : new int[][] {{-2,-2},{2,-2},{-2,2},{2,2}}) {
            g.set(c[0], 0, c[1], Blocks.IRON_BARS);
            g.set(c[0], 1, c[1], Blocks.REDSTONE_LAMP); // corner lamp posts
        }
        // Remember both ends of the tractor beam.
        StructureState st = StructureState.get(level);
        // These are single keys per level, so a second `place` on the same level replaces both
        // ends.
        st.extra.put("PadGround", NbtUtils.writeBlockPos(pad));
        // The ship end sits at ship offset (0, -7, 74), directly above the lit floor placed at Y
        // -8, Z 73–75 in the hangar.
        st.extra.put("PadShip", NbtUtils.writeBlockPos(at.offset(0, -7, 74)));
        st.setDirty();
    }

    /**
     * Hangar, main corridor, barracks, cantina, armory, core chamber and bridge.
     * Coordinates are relative to the ship origin.
     */
    private static void interior(Build b, String planet) {
        BlockState wall = s(Blocks.GRAY_CONCRETE);
        BlockState floor = s(Blocks.POLISHED_DEEPSLATE);
        BlockState trim = s(Blocks.BLACK_CONCRETE);
        BlockState light = s(Blocks.SEA_LANTERN);
        BlockState red = s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true);

        // ── Hangar bay ──────────────────────────────────────────────────────
        b.box(-1, -8, 73, 1, -8, 75, light); // lit floor under the ship-side pad
        b.spawn(ModEntities.TIE_FIGHTER.get(), -6, -6, 84, 0);
        b.spawn(ModEntities.TIE_FIGHTER.get(), 6, -6, 92, 0);
        // Ladder from the hangar up to the main corridor.
        for (int y = -7; y <= -1; y++) b.set(0, y, 99, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.NORTH));
        b.set( 0, -2, 99, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.NORTH));
        b.set( 0, -1, 99, Blocks.AIR);
        b.room(-2, -1, 60, 2, 4, 152, wall, floor, wall);
        // Places fixtures every 4 blocks from Z 62 to 150, 23 positions in all.
        for (int z = 62; z <= 150; z += 4) {
            b.set(0, 4, z, light); b.set(-2, 2, z, trim); b.set(2, 2, z, trim); // overhead + bulkheads
        }
        // Hatch from the ladder into the corridor.
        b.clear(0, -1, 99, 0, 0, 99);

        // ── Trooper barracks ────────────────────────────────────────────────
        b.room(3, -1, 68, 13, 3, 88, wall, floor, wall);
        // A doorway between the corridor's +X wall and the barracks.
        b.clear(2, 0, 77, 3, 2, 78);
        // Cells start at Z 70, 74, 78, 82 and 86, giving five cells with one citizen each.
        for (int z = 70; z <= 86; z += 4) {
            b.box(8, 0, z, 12, 2, z, s(Blocks.IRON_BARS)); // cell panel
            b.box(8, 0, z + 1, 8, 2, z + 2, s(Blocks.IRON_BARS));
            b.set(12, 2, z + 1, red);
            Settlements.citizen(b.level, b.o.offset(10, 0, z + 1), planet, null, b.level.random); // a citizen in each cell
        }
        b.spawn(ModEntities.STORMTROOPER.get(), 5, 0, 76, 90);
        b.spawn(ModEntities.STORMTROOPER.get(), 5, 0, 82, 90);

        // ── Cantina ─────────────────────────────────────────────────────────
        b.room(-14, -1, 90, -3, 3, 110, wall, floor, wall);
        // A doorway on the -X side, opposite the hatch at Z 99.
        b.clear(-3, 0, 99, -2, 2, 101);
        // Tables at Z 93, 98 and 103. The next step, 108, is past the limit of 107.
        for (int z = 93; z <= 107; z += 5) {
            b.box(-12, 0, z, -6, 0, z, s(Blocks.POLISHED_BLACKSTONE_SLAB));
            b.set(-9, 3, z, light);
        }
        b.set(-13, 0, 108, Blocks.SMOKER);
        b.set(-13, 0, 107, Blocks.BARREL);
        // Troopers stand at X -11, -9, -7 and -5, paired with Z 95, 98, 101 and 104.
        for (int k = 0; k < 4; k++) b.spawn(ModEntities.STORMTROOPER.get(), -11 + k * 2, 0, 95 + k * 3, 0);

        // ── Armory ──────────────────────────────────────────────────────────
        b.room(3, -1, 112, 12, 3, 126, wall, floor, wall);
        b.clear(2, 0, 118, 3, 2, 120);
        b.box(11, 0, 113, 11, 2, 125, s(Blocks.IRON_BARS));
        b.chest(10, 0, 115, Direction.WEST, new ItemStack(ModItems.BLASTER_RIFLE.get()),
                new ItemStack(ModItems.HEAVY_BLASTER.get()), new ItemStack(ModItems.THERMAL_DETONATOR.get(), 4));
        b.chest(10, 0, 118, Direction.WEST, new ItemStack(ModItems.STORMTROOPER_HELMET.get()),
                new ItemStack(ModItems.STORMTROOPER_CHESTPLATE.get()), new ItemStack(ModItems.CREDIT_STICK.get(), 3));
        b.chest(10, 0, 121, Direction.WEST, new ItemStack(ArmorSets.piece("death_trooper", 0)),
                new ItemStack(ModItems.BACTA_PATCH.get(), 4), new ItemStack(ModItems.CREDIT_CASE.get()));
        b.spawn(ModEntities.STORMTROOPER.get(), 6, 0, 120, -90);

        // ── Core chamber ────────────────────────────────────────────────────
        b.room(-12, -1, 128, 12, 5, 150, s(Blocks.POLISHED_BLACKSTONE_BRICKS), floor, wall);
        // This chamber overlaps the main corridor (which ends at Z 152), so a 5-wide passage is
        // cleared back through it.
        b.clear(-2, 0, 128, 2, 3, 150);
        // Hollow glass cylinder around a beacon column.
        b.cyl(0, 139, 0, 4, 3.0, s(Blocks.LIGHT_BLUE_STAINED_GLASS), true);
        b.cyl(0, 139, 0, 4, 1.5, s(Blocks.BEACON), false);
        b.box(-1, -1, 138, 1, -1, 140, s(Blocks.IRON_BLOCK));  // iron base under the beacon
        b.set(0, -1, 139, Blocks.IRON_BLOCK);
        for (int z = 130; z <= 148; z += 6) { b.set(-11, 3, z, red); b.set(11, 3, z, red); }
        b.spawn(ModEntities.BATTLE_DROID.get(), -8, 0, 134, 0);

        // ── Bridge: ladder shaft up to the command deck ──────────────────────
        for (int y = 0; y <= 42; y++) {
            b.clear(-1, y, 153, 1, y, 155);
            b.set(0, y, 155, s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.NORTH));
        }
        // Cuts through the corridor's end wall into the base of the shaft.
        b.clear(-1, 0, 151, 1, 2, 153);
        b.room(-13, 42, 158, 13, 47, 167, wall, s(Blocks.BLACK_CONCRETE), wall);
        b.box(-12, 44, 158, 12, 46, 158, s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        // Clears a passage from the top of the shaft through the centre of the window wall.
        b.clear(-1, 43, 153, 1, 44, 158);
        // Control banks stand at X -10, -6, -2, 2, 6 and 10, each 3 wide with a lectern in the
        // middle.
        for (int x = -10; x <= 10; x += 4) {
            b.box(x - 1, 42, 160, x + 1, 42, 160, s(Blocks.CYAN_CONCRETE)); // control banks
            b.set(x, 43, 160, Blocks.LECTERN);
        }
        b.box(-3, 42, 163, 3, 42, 166, s(Blocks.RED_CARPET));
        b.chest(0, 43, 166, Direction.NORTH, new ItemStack(ModItems.HOLOCRON_SHARD.get()),
                new ItemStack(ModItems.KYBER_CRYSTAL.get(), 3), new ItemStack(ModItems.CREDIT_CASE.get(), 2),
                new ItemStack(Items.DIAMOND, 4));
        b.spawn(ModEntities.SITH_BOSS.get(), 0, 43, 164, 180);
        // Escorts at X -8, 0 and 8, in the row in front of the boss.
        for (int k = 0; k < 3; k++) b.spawn(ModEntities.STORMTROOPER.get(), -8 + k * 8, 43, 162, 180);
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        // Only server players are checked, only every 10th tick, and not while riding something.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 10 != 0 || p.isPassenger()) return;
        // Reads the state of the player's current level, so the pads only work in the level where
        // `place` stored them.
        StructureState st = StructureState.get(p.serverLevel());
        if (!st.extra.contains("PadGround")) return;
        BlockPos ground = NbtUtils.readBlockPos(st.extra, "PadGround").orElse(null);
        BlockPos ship = NbtUtils.readBlockPos(st.extra, "PadShip").orElse(null);
        if (ground == null || ship == null) return;
        BlockPos here = p.blockPosition();
        BlockPos to = null;
        // Manhattan distance includes Y. For example, a player at ground + (1, 0, 1) has distance
        // 2 and triggers the beam, while ground + (2, 0, 1) does not.
        if (here.distManhattan(ground) <= 2 && Math.abs(here.getY() - ground.getY()) <= 1) {
            // The Death Star may claim the ground pad instead of the ship.
            if (DeathStar.padSendsHere(p.serverLevel())) { DeathStar.stepOnPad(p); return; }
            // Lands at Z 80 relative to the ship origin, a Manhattan distance of 6 from the ship
            // pad (radius 1), so the player is not sent straight back.
            to = ship.offset(0, 0, 6); // the bay
        } else if (here.distManhattan(ship) <= 1 && Math.abs(here.getY() - ship.getY()) <= 1) {
            // The landing spot is Manhattan distance 6 from the ground pad, outside its radius of
            // 2.
            to = ground.offset(3, 0, 3);
        }
        if (to == null) return;
        p.serverLevel().playSound(null, here, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.4f);
        p.serverLevel().sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1, p.getZ(), 40, 0.4, 1.2, 0.4, 0.05);
        // Adding 0.5 on X and Z centres the player on the block.
        p.teleportTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5);
        // The message is chosen by height alone: arriving above the starting Y gives the hangar
        // line, which assumes the ship end is higher than the ground pad.
        p.displayClientMessage(Component.literal(to.getY() > here.getY()
                ? "§bTractor beam engaged — you're pulled into the Star Destroyer's hangar."
                : "§bThe beam lowers you back to the surface."), true);
    }
}
