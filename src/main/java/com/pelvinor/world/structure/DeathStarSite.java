package com.pelvinor.world.structure;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Death Star: a hull sphere with an equatorial trench and a dish, five decks around a
 * central shaft, a hangar, barracks, a row of cells, a flooded pit and the Emperor's throne
 * room on top, plus a small landing pad near the arrival point.
 */
public final class DeathStarSite {

    private DeathStarSite() {}

    /** Hull radius of the station. */
    static final int R = 56;

    public static void place(ServerLevel level, BlockPos arrival, BlockPos offsetFromArrival) {
        // The station centre is arrival plus the offset; the pad below is placed relative to
        // arrival itself, not to the centre.
        BlockPos center = arrival.offset(offsetFromArrival);
        sphere(level, center);

        // ---- The landing pad near the arrival point, over firm ground ----------------
        BlockPos pad = Build.surface(level, arrival.getX() + 10, arrival.getZ() - 10);
        Build b = new Build(level, pad);
        b.foundation(-2, -2, 2, 2, Build.s(Blocks.STONE));
        b.box(-2, -1, -2, 2, -1, 2, Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-1, -1, -1, 1, -1, 1, Build.s(Blocks.SEA_LANTERN));
        b.clear(-2, 0, -2, 2, 3, 2);
        for (int[] pole : new int[][] {{-2, -2}, {2, -2}, {-2, 2}, {2, 2}}) {
            b.set(pole[0], 0, pole[1], Blocks.IRON_BARS);
            b.set(pole[0], 1, pole[1], Build.s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));
        }

        // Positions are stored so later code can find the pad on the ground and the ship spot in
        // the hangar, which sits at centre (42, 1, -6).
        StructureState state = StructureState.get(level);
        state.extra.put("PadGround", NbtUtils.writeBlockPos(pad));
        state.extra.put("PadShip", NbtUtils.writeBlockPos(center.offset(42, 1, -6)));
        state.extra.putBoolean("DeathStar", true);
        state.extra.putBoolean("DeathStarClassic", true);
        state.setDirty();
    }

    // =================================================================================
    // The sphere: hull shell, dish, decks, shaft, rooms
    // =================================================================================

    public static void sphere(ServerLevel level, BlockPos c) {
        PelviNor.LOGGER.info("Building the Death Star over {} at {}", level.dimension().location(), c);
        Build b = new Build(level, c);
        // Seeding from the centre position makes the hull pattern, pit debris and citizens repeat
        // identically for the same centre.
        RandomSource rng = RandomSource.create(c.asLong());
        hull(b, rng);
        decks(b, rng);
    }

    private static void hull(Build b, RandomSource rng) {
        BlockState plate = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState panel = Build.s(Blocks.GRAY_CONCRETE);
        BlockState vent = Build.s(Blocks.GRAY_TERRACOTTA);
        BlockState light = Build.s(Blocks.SEA_LANTERN);
        Vec3 dishDir = new Vec3(0.45, 0.55, -0.7).normalize();
        Vec3 dishC = dishDir.scale(65.0);

        // --- solid hull shell + an equatorial trench line -----------------------------
        for (int x = -R; x <= R; x++) {
            for (int y = -R; y <= R; y++) {
                for (int z = -R; z <= R; z++) {
                    // Shell test per block: a block is kept when innerR < dist <= outerR, giving a
                    // two-block-thick skin.
                    double dist = Math.sqrt(x * x + y * y + z * z);
                    boolean trench = Math.abs(y) <= 2;
                    // Within two blocks of the equator the shell is pulled in by four, which cuts
                    // the trench; e.g. at y=0 the skin spans 50 < dist <= 52.
                    double outerR = trench ? R - 4.0 : R;
                    double innerR = outerR - 2.0;
                    if (dist > outerR || dist <= innerR) continue;
                    Vec3 p = new Vec3(x, y, z);
                    // The dish centre lies 65 out along dishDir, beyond the hull, so this
                    // 17-radius ball carves a shallow bowl into the surface.
                    if (p.distanceTo(dishC) < 17.0) continue; // leave the dish socket open
                    // A fixed spatial hash picks the block type, so the pattern depends only on
                    // position and not on rng.
                    int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
                    BlockState block;
                    if (trench) {
                        block = (h & 7) == 0 ? light : vent;
                    } else {
                        // panelled plating with vent patches and occasional lights
                        boolean grid = (x / 5 + y / 5 + z / 5 & 1) == 0;
                        block = (h & 31) == 0 ? light : grid ? plate : (h & 3) == 0 ? vent : panel;
                    }
                    b.set(x, y, z, block);
                }
            }
        }

        // --- trench bands just above and below the equator ----------------------------
        for (int deg = 0; deg < 720; deg++) {
            // Half-degree steps (720 per turn) keep the rounded ring free of gaps at radius 56.
            double rad = deg * Math.PI / 360.0;
            // The bands run from the trench floor (R - 4) out to the full radius, walling the
            // trench at y=3 and y=-3.
            for (int rr = R - 4; rr <= R; rr++) {
                b.set((int) Math.round(Math.cos(rad) * rr), 3, (int) Math.round(Math.sin(rad) * rr), vent);
                b.set((int) Math.round(Math.cos(rad) * rr), -3, (int) Math.round(Math.sin(rad) * rr), vent);
            }
        }

        // --- the dish: a collar around the socket, a ring of lenses around the focus,
        //     and a beacon at the focus with an emerald block behind it -----------------
        for (int x = -R; x <= R; x++)
            for (int y = 0; y <= R; y++)
                for (int z = -R; z <= R; z++) {
                    Vec3 p = new Vec3(x, y, z);
                    double toDish = p.distanceTo(dishC);
                    double toC = p.length();
                    // Only points in the 1.2-thick shell around the socket that also lie inside
                    // the hull radius form the collar.
                    if (toDish >= 17.0 && toDish < 18.2 && toC <= R)
                        b.set(x, y, z, (x + z & 3) == 0 ? panel : Build.s(Blocks.BLACK_CONCRETE));
                }
        Vec3 out = dishDir.scale(48.0);
        // The lenses sit on a radius-9 circle at 48 along dishDir, in the plane perpendicular to
        // it.
        for (int k = 0; k < 8; k++) { // lens ring
            Vec3 up = new Vec3(0, 1, 0);
            // dishDir has a vertical part but is not vertical, so the cross product with up is
            // non-zero and the basis is valid.
            Vec3 uu = dishDir.cross(up).normalize();
            Vec3 vv = uu.cross(dishDir).normalize();
            double ang = k * Math.PI / 4;
            Vec3 lens = out.add(uu.scale(Math.cos(ang) * 9)).add(vv.scale(Math.sin(ang) * 9));
            b.set((int) lens.x, (int) lens.y, (int) lens.z, Blocks.LIME_STAINED_GLASS);
        }
        b.set((int) out.x, (int) out.y, (int) out.z, Blocks.BEACON);
        // One step back along dishDir from the beacon, inside the hull, lies the emerald block.
        b.set((int) (out.x - dishDir.x), (int) (out.y - dishDir.y), (int) (out.z - dishDir.z), Blocks.EMERALD_BLOCK);
    }

    private static void decks(Build b, RandomSource rng) {
        BlockState deck = Build.s(Blocks.POLISHED_DEEPSLATE);
        BlockState wall = Build.s(Blocks.GRAY_CONCRETE);
        BlockState dark = Build.s(Blocks.BLACK_CONCRETE);
        BlockState light = Build.s(Blocks.SEA_LANTERN);

        int[] decks = {-32, -16, 0, 16, 32};
        for (int y0 : decks) {
            // deck floor, sized to the sphere's width at this height
            int half = (int) Math.sqrt(R * R - y0 * y0) - 5;
            b.cyl(0, 0, y0, y0, half, deck, false);
            // ceiling lights and a ring wall with openings
            for (int a = 0; a < 16; a++) {
                double ang = a * Math.PI / 8;
                b.set((int) (Math.cos(ang) * half * 0.6), y0 + 6, (int) (Math.sin(ang) * half * 0.6), light);
            }
            b.cyl(0, 0, y0 + 1, y0 + 5, half * 0.7, wall, true);
            b.cyl(0, 0, y0 + 1, y0 + 5, half * 0.7 - 3, wall, true);     // double wall
            for (int a = 0; a < 4; a++) {
                double ang = a * Math.PI / 2 + 0.3;
                // The 3x3 clear at radius 0.68 cuts the outer wall (0.7); a second one at the
                // inner wall's radius (0.7 - 3) cuts that wall.
                int px = (int) (Math.cos(ang) * half * 0.68), pz = (int) (Math.sin(ang) * half * 0.68);
                b.clear(px - 1, y0 + 1, pz - 1, px + 1, y0 + 3, pz + 1);  // openings
                int ix = (int) (Math.cos(ang) * (half * 0.7 - 3)), iz = (int) (Math.sin(ang) * (half * 0.7 - 3));
                b.clear(ix - 1, y0 + 1, iz - 1, ix + 1, y0 + 3, iz + 1);
            }
        }

        // --- THE SHAFT: hollow core from bottom to top, reactor at the bottom ----------
        b.cyl(0, 0, -44, 44, 7, Build.s(Blocks.AIR), false);
        b.cyl(0, 0, -44, 44, 8, Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS), true);
        b.cyl(0, 0, -46, -45, 7, Build.s(Blocks.GLOWSTONE), false);            // glowing shaft floor
        b.cyl(0, 0, -44, -40, 2, Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS), false); // glass reactor core
        b.set(0, -44, 0, Blocks.BEACON);
        b.box(-1, -45, -1, 1, -45, 1, Build.s(Blocks.IRON_BLOCK));
        b.box(-8, 0, -1, 8, 0, 1, dark);     // bridge across the shaft at the equator deck
        for (int y0 : decks) { // ladders up the shaft wall between decks
            // Each deck's ladder reaches 15 below it, joining the deck beneath; the guard keeps
            // the lowest ones above the shaft floor.
            for (int y = y0 - 15; y <= y0 + 1; y++) if (y >= -44)
                b.set(0, y, -7, Build.s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.SOUTH));
        }
        // These clears cut a doorway in the shaft wall at z=-8 on each deck, next to the ladder at
        // z=-7.
        for (int y0 : decks) b.clear(-1, y0 + 1, -8, 1, y0 + 3, -8);

        // --- the hangar (+X) on the equator deck, troop barracks below -----------------
        b.room(34, 0, -12, 51, 10, 12, wall, deck, wall);                     // hangar bay
        // The far wall is opened out to x=57, past the hull, and glassed at x=52.
        b.clear(51, 1, -10, 57, 9, 10); b.box(52, 1, -10, 52, 9, 10, Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS));
        for (int z = -10; z <= 10; z += 5) { b.set(36, 9, z, light); b.set(48, 9, z, light); }
        b.box(41, 0, -7, 43, 0, -5, light); // parking guides
        b.clear(34, 1, -2, 34, 3, 2);
        b.spawn(ModEntities.TIE_FIGHTER.get(), 46, 2, 4, 90);
        b.spawn(ModEntities.TIE_INTERCEPTOR.get(), 39, 2, 6, 90);
        for (int i = 0; i < 4; i++) b.spawn(ModEntities.STORMTROOPER.get(), 38 + i * 3, 1, 0, -90);
        // barracks: a row of beds, a stormtrooper for each, and a supply chest
        for (int i = 0; i < 6; i++) {
            b.set(-20 + i * 3, -15, 20, Blocks.RED_BED);
            b.spawn(ModEntities.STORMTROOPER.get(), -20 + i * 3, -15, 16, 0);
        }
        b.chest(-22, -15, 18, Direction.EAST,
                new ItemStack(ModItems.BLASTER_RIFLE.get(), 2), new ItemStack(ModItems.STORMTROOPER_CHESTPLATE.get()),
                new ItemStack(ModItems.CREDIT_STICK.get(), 4));

        // --- cells (y=16): prisoners behind bars, Padmé in the fourth -------------------
        for (int i = 0; i < 6; i++) {
            int tx = -18 + i * 6;
            b.room(tx, 16, 18, tx + 4, 20, 23, wall, deck, dark);
            b.box(tx + 1, 17, 18, tx + 3, 19, 18, Build.s(Blocks.IRON_BARS)); // barred front
            if (i == 3) b.spawn(ModEntities.PADME.get(), tx + 2, 17, 21, 180);
            else Settlements.citizen(b.level, b.o.offset(tx + 2, 17, 21), b.level.dimension().location().getPath(), null, rng);
        }
        b.spawn(ModEntities.STORMTROOPER.get(), -6, 17, 14, 0);   // cell guards
        b.spawn(ModEntities.STORMTROOPER.get(), 4, 17, 14, 0);
        // flooded pit at y=-32, strewn with bars and chains
        b.room(12, -32, 12, 26, -26, 22, Build.s(Blocks.IRON_BLOCK), Build.s(Blocks.IRON_BLOCK), Build.s(Blocks.IRON_BLOCK));
        b.box(13, -31, 13, 25, -31, 21, Build.s(Blocks.WATER));
        for (int i = 0; i < 14; i++) b.set(13 + rng.nextInt(13), -30 + rng.nextInt(2), 13 + rng.nextInt(9),
                rng.nextBoolean() ? Blocks.IRON_BARS : Blocks.CHAIN);
        // This opening in the x=12 wall is the only way into the pit.
        b.clear(12, -31, 16, 12, -29, 17); // entrance into the pit
        b.chest(24, -30, 20, Direction.WEST, new ItemStack(Items.IRON_INGOT, 8), new ItemStack(ModItems.DURASTEEL_INGOT.get(), 6),
                new ItemStack(ModItems.CREDIT_CHIP.get(), 6));

        // --- the throne room (y=40) on top of the shaft ---------------------------------
        int throneY = 40;
        b.cyl(0, 0, throneY, throneY, 14, dark, false);
        b.cyl(0, 0, throneY + 1, throneY + 10, 14, dark, true);            // tower walls
        b.cyl(0, 0, throneY + 11, throneY + 11, 14, dark, false);
        for (int deg = -30; deg <= 30; deg++) { // curved viewport into space
            double ang = Math.toRadians(deg * 2.2) + Math.PI / 2;
            for (int y = throneY + 2; y <= throneY + 9; y++)
                b.set((int) Math.round(Math.cos(ang) * 14), y, (int) Math.round(Math.sin(ang) * 14), Blocks.GRAY_STAINED_GLASS);
        }
        // red carpet up to a blackstone dais and throne
        for (int z = -10; z <= 8; z++) b.set(0, throneY, z, Blocks.RED_CARPET);
        b.box(-2, throneY + 1, 9, 2, throneY + 1, 11, Build.s(Blocks.POLISHED_BLACKSTONE_STAIRS).setValue(StairBlock.FACING, Direction.NORTH)); // dais
        b.set(0, throneY + 2, 11, Build.s(Blocks.POLISHED_BLACKSTONE_STAIRS).setValue(StairBlock.FACING, Direction.NORTH)); // throne
        b.box(-6, throneY + 1, 4, -6, throneY + 5, 4, Build.s(Blocks.POLISHED_BLACKSTONE_WALL));
        b.box(6, throneY + 1, 4, 6, throneY + 5, 4, Build.s(Blocks.POLISHED_BLACKSTONE_WALL));
        b.set(-6, throneY + 6, 4, Blocks.REDSTONE_BLOCK); b.set(6, throneY + 6, 4, Blocks.REDSTONE_BLOCK); // pillar caps
        // ladder from the top deck up into the throne room
        for (int y = 33; y <= throneY; y++)
            b.set(0, y, -7, Build.s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.SOUTH));
        // This clears the throne room floor where the ladder comes up at z=-7.
        b.clear(-1, throneY, -8, 1, throneY, -6);
        // loot: Palpatine's lightsaber, holocron shards, credit cases and a nether star
        b.chest(3, throneY + 1, 11, Direction.WEST,
                new ItemStack(ModItems.PALPATINE_LIGHTSABER.get()), new ItemStack(ModItems.HOLOCRON_SHARD.get(), 2),
                new ItemStack(ModItems.CREDIT_CASE.get(), 4), new ItemStack(Items.NETHER_STAR));
        // Palpatine is spawned on the throne block, one above the dais.
        b.spawn(ModEntities.PALPATINE.get(), 0, throneY + 3, 11, 180);
        b.spawn(ModEntities.DARTH_VADER.get(), 3, throneY + 1, 6, 180);
        b.spawn(ModEntities.STORMTROOPER.get(), -5, throneY + 1, 0, 180);
        b.spawn(ModEntities.STORMTROOPER.get(), 5, throneY + 1, 0, 180);
    }
}
