/*
 * Builds the fixed arrival compounds for each dimension and a set of smaller random landmarks.
 * Every block goes through a Build helper, and the coordinates passed to it are offsets from the
 * origin it was created with. landingSite finds the ground in the spawn column and raises or fixes
 * its height per dimension. It then creates one Build at that point and hands it to the matching
 * per-dimension method, which draws the compound and returns the world position where the player
 * should stand. landmark works the same way for wild sites, choosing a structure from the
 * dimension and random draws and returning a display label. Shared pieces such as pad, bridge and
 * bigTree are reused by many compounds, while cantina, yavinTemple and the relative BlockPos
 * constants let other code find points inside structures from the stored arrival point.
 */
package com.pelvinor.world.structure;

import com.pelvinor.economy.Market;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.item.Blueprints;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.SlabType;

/** The big hand-tuned per-dimension compounds. */
public final class SetPieces {
    /**
     * Only static builders live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private SetPieces() {}

    /**
     * Shorthand used by every chest call below; each call makes a new stack, so no stack object is
     * shared between two chests.
     */
    private static ItemStack stack(ItemLike item, int count) { return new ItemStack(item, count); }

    /** Where a freshly-arrived player steps out into this dimension. */
    public static BlockPos landingSite(ServerLevel level, BlockPos spawn) {
        // The dimension key picks both the height rule and the compound. Space is handled first
        // because it needs no ground: the station is drawn around a fixed y of 150 above the spawn
        // column, and the position it returns is the arrival point.
        ResourceKey<Level> d = level.dimension();
        if (d.equals(ModDimensions.SPACE)) {
            Build b = new Build(level, new BlockPos(spawn.getX(), 150, spawn.getZ()));
            return spaceStation(b);
        }
        // find the ground, then lift the site to a minimum height where the
        // dimension needs it (sea, lava, clouds)
        BlockPos g = Build.surface(level, spawn.getX(), spawn.getZ());
        // Most lifts keep the surface when it is already high enough and raise it otherwise. On
        // Kamino a surface at y 63 becomes 92, while one at 100 stays at 100. Bespin alone ignores
        // the surface and always uses 110. The height must be settled before the Build below is
        // created, because the builder keeps this position as its origin.
        if (d.equals(ModDimensions.KAMINO)) g = new BlockPos(g.getX(), Math.max(g.getY(), 92), g.getZ());
        if (d.equals(ModDimensions.MUSTAFAR)) g = new BlockPos(g.getX(), Math.max(g.getY(), 44), g.getZ());
        if (d.equals(ModDimensions.BESPIN)) g = new BlockPos(g.getX(), 110, g.getZ());
        if (d.equals(ModDimensions.SCARIF)) g = new BlockPos(g.getX(), Math.max(g.getY(), 70), g.getZ());
        if (d.equals(ModDimensions.AHCH_TO)) g = new BlockPos(g.getX(), Math.max(g.getY(), 74), g.getZ());
        if (d.equals(ModDimensions.KEF_BIR)) g = new BlockPos(g.getX(), Math.max(g.getY(), 94), g.getZ());

        // One builder serves the whole compound. The chain returns the arrival point of the first
        // matching dimension; any dimension not listed falls through to null.
        Build b = new Build(level, g);
        if (d.equals(ModDimensions.TATOOINE)) return tatooine(b);
        if (d.equals(ModDimensions.HOTH)) return hoth(b);
        if (d.equals(ModDimensions.ENDOR)) return endor(b);
        if (d.equals(ModDimensions.MUSTAFAR)) return mustafar(b);
        if (d.equals(ModDimensions.DAGOBAH)) return dagobah(b);
        if (d.equals(ModDimensions.CORUSCANT)) return coruscant(b);
        if (d.equals(ModDimensions.KAMINO)) return kamino(b);
        if (d.equals(ModDimensions.NABOO)) return naboo(b);
        if (d.equals(ModDimensions.KASHYYYK)) return kashyyyk(b);
        if (d.equals(ModDimensions.JAKKU)) return jakku(b);
        if (d.equals(ModDimensions.YAVIN4)) return yavin4(b);
        if (d.equals(ModDimensions.BOGANO)) return bogano(b);
        if (d.equals(ModDimensions.KORRIBAN)) return korriban(b);
        if (d.equals(ModDimensions.EXEGOL)) return exegol(b);
        if (d.equals(ModDimensions.KEF_BIR)) return kef_bir(b);
        if (d.equals(ModDimensions.KIJIMI)) return kijimi(b);
        if (d.equals(ModDimensions.PASAANA)) return pasaana(b);
        if (d.equals(ModDimensions.CRAIT)) return crait(b);
        if (d.equals(ModDimensions.CANTONICA)) return cantonica(b);
        if (d.equals(ModDimensions.AHCH_TO)) return ahch_to(b);
        if (d.equals(ModDimensions.STARKILLER)) return starkiller(b);
        if (d.equals(ModDimensions.TAKODANA)) return takodana(b);
        if (d.equals(ModDimensions.VANDOR)) return vandor(b);
        if (d.equals(ModDimensions.CORELLIA)) return corellia(b);
        if (d.equals(ModDimensions.SCARIF)) return scarif(b);
        if (d.equals(ModDimensions.EADU)) return eadu(b);
        if (d.equals(ModDimensions.JEDHA)) return jedha(b);
        if (d.equals(ModDimensions.BESPIN)) return bespin(b);
        if (d.equals(ModDimensions.UTAPAU)) return utapau(b);
        if (d.equals(ModDimensions.GEONOSIS)) return geonosis(b);
        return null;
    }

    // shared helpers

    /** A concrete landing pad with guide lights. */
    static void pad(Build b, int cx, int cz, int r, BlockState top) {
        // The layers go from the widest shape inward, each overwriting the centre of the one
        // before. First a top disc of radius r, then 6 layers of air above it, then a gray disc of
        // r - 2, and finally a yellow centre of radius 1.5. The eight sea lanterns then replace
        // rim blocks at radius r - 1, every 45 degrees. With r = 7 the diagonal ones land at (4,
        // 4), since cos 45 times 6 rounds to 4.
        b.foundation(cx - r, cz - r, cx + r, cz + r, Build.s(Blocks.STONE));
        b.cyl(cx, cz, 0, 0, r, top, false);
        b.cyl(cx, cz, 1, 6, r, Build.s(Blocks.AIR), false);
        b.cyl(cx, cz, 0, 0, r - 2, Build.s(Blocks.GRAY_CONCRETE), false);
        b.cyl(cx, cz, 0, 0, 1.5, Build.s(Blocks.YELLOW_CONCRETE), false);
        for (int a = 0; a < 8; a++) {
            double t = a * Math.PI / 4;
            b.set(cx + (int) Math.round(Math.cos(t) * (r - 1)), 0,
                    cz + (int) Math.round(Math.sin(t) * (r - 1)), Blocks.SEA_LANTERN);
        }
    }

    /** Moisture vaporator - iron cage with a lightning rod. */
    static void vaporator(Build b, int x, int z) {
        // A one-column device: a sandstone base at 0, iron bars at heights 1, 2 and 4, an iron
        // block at 3 and a lightning rod at 5. The two trapdoors hang off the iron block's height
        // on the east and west sides.
        b.set(x, 0, z, Blocks.SMOOTH_SANDSTONE);
        for (int y = 1; y <= 4; y++) {
            b.set(x, y, z, y == 3 ? Build.s(Blocks.IRON_BLOCK) : Build.s(Blocks.IRON_BARS));
        }
        b.set(x, 5, z, Blocks.LIGHTNING_ROD);
        b.set(x + 1, 3, z, Blocks.IRON_TRAPDOOR);
        b.set(x - 1, 3, z, Blocks.IRON_TRAPDOOR);
    }

    /** Adobe hut on a foundation: walls, dome, door, interior. */
    static void adobeHut(Build b, int cx, int cz, int r, boolean light) {
        // Order matters here. The solid disc and the hollow wall ring come first; the dome then
        // sits on the wall top at y 3, and a slab caps its peak at 3 + r. The openings are cut
        // afterwards so nothing refills them: a two-high doorway through the north wall at cz - r,
        // side windows at y 2 on the east and west, and the block in front of the door.
        b.foundation(cx - r, cz - r, cx + r, cz + r, Build.s(Blocks.SANDSTONE));
        b.cyl(cx, cz, 0, 0, r, Build.s(Blocks.SMOOTH_SANDSTONE), false);
        b.cyl(cx, cz, 1, 3, r, Build.s(Blocks.SMOOTH_SANDSTONE), true);
        b.dome(cx, 3, cz, r, Build.s(Blocks.SMOOTH_SANDSTONE), true);
        b.set(cx, 3 + r, cz, Blocks.CUT_SANDSTONE_SLAB);
        b.clear(cx, 1, cz - r, cx, 2, cz - r + 1);
        b.set(cx - r, 2, cz, Blocks.AIR);
        b.set(cx + r, 2, cz, Blocks.AIR);
        b.set(cx, 1, cz - r - 1, Blocks.AIR);
        if (light) b.set(cx, 2 + r, cz, Blocks.LANTERN);
        // The seed mixes the hut centre, so the same hut position always furnishes the same way.
        // For the hut at (0, 20) the product is 0 and the seed is just 20. The furnished radius is
        // r - 1 so the contents stay inside the walls.
        Furnish.room(b, cx, 1, cz, r - 1, "tatooine", RandomSource.create(cx * 341873128712L ^ cz));
    }

    // Tatooine

    static BlockPos tatooine(Build b) {
        // landing site ----------------------------------------------------
        pad(b, 0, 0, 7, Build.s(Blocks.CUT_SANDSTONE));
        // The fighter spawns beside the centre of the 7-block pad at the origin. The hut of radius
        // 7 centred 20 blocks south spans z 13 to 27 and holds the counter, stools, chest and
        // Mandalorian placed next, all inside that footprint.
        b.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), 2, 1, 2, 30);
        adobeHut(b, 0, 20, 7, true);
        // bar counter
        b.box(-3, 1, 23, 3, 1, 23, Blocks.SMOOTH_SANDSTONE_SLAB);
        // The counter is a slab row at y 1 along z 23; the brewing stand and pot stand on it at y
        // 2.
        b.set(-2, 2, 23, Blocks.BREWING_STAND);
        b.set(2, 2, 23, Blocks.FLOWER_POT);
        // Two fence-and-carpet stools flank the room at x -4 and 4, just inside the door side of
        // the hut.
        for (int x0 : new int[]{-4, 4}) {
            b.set(x0, 1, 18, Blocks.OAK_FENCE);
            b.set(x0, 2, 18, Blocks.BROWN_CARPET);
        }
        // The chest sits at z 26, one block inside the hut's south wall at z 27.
        b.chest(0, 1, 26, Direction.NORTH, stack(ModItems.BLUE_MILK.get(), 4), stack(ModItems.RATION_PACK.get(), 3), stack(ModItems.CANTEEN.get(), 1));
        b.spawn(ModEntities.MANDALORIAN.get(), 3, 1, 21, 180);

        // Mos-Eisley-lite strip -------------------------------------------
        adobeHut(b, -16, 6, 4, true);
        // Smaller huts line the strip on both sides of the pad; only the one at (-14, -12) is left
        // without a lantern.
        adobeHut(b, 16, 8, 5, true);
        adobeHut(b, -14, -12, 3, false);
        // Five vaporators are scattered around the pad. Each call draws a complete device at its
        // own column, so entries can be added or removed independently.
        for (int[] v : new int[][]{{-8, -14}, {-4, -18}, {4, -16}, {9, -12}, {22, -4}}) {
            vaporator(b, v[0], v[1]);
        }
        // market awnings: fenced canvas stalls
        for (int x = -10; x <= 10; x += 5) {
            // There are five stalls at x -10, -5, 0, 5 and 10, each spanning z 11 to 13 on its own
            // sandstone foundation, with four fence posts 2 high at the corners.
            b.foundation(x - 1, 11, x + 1, 13, Build.s(Blocks.SANDSTONE));
            for (int[] p : new int[][]{{-1, 11}, {1, 11}, {-1, 13}, {1, 13}}) {
                b.box(x + p[0], 1, p[1], x + p[0], 2, p[1], Blocks.OAK_FENCE);
            }
            // The awning colour depends on (x / 5) % 2 with Java's signed remainder. x -10 gives
            // -2 % 2 = 0 and is orange. x -5 gives -1 and is white. x 0 is orange, x 5 is white
            // and x 10 is orange.
            b.box(x - 1, 3, 11, x + 1, 3, 13,
                    (x / 5) % 2 == 0 ? Blocks.ORANGE_WOOL : Blocks.WHITE_WOOL);
            b.set(x, 1, 12, Blocks.BARREL);
        }

        // sandcrawler parked out west of the huts
        sandcrawler(b, -34, 16);
        // The arrival point is one block above the builder origin, which is the centre of the
        // landing pad.
        return b.o.above();
    }

    /** The Sandcrawler - a rust giant on treads. */
    static void sandcrawler(Build b, int ox, int oz) {
        // Draws a hollow stepped hull on two full-length treads, relative to the builder origin
        // shifted by (ox, oz), with the bow toward -z.
        BlockState hull = Build.s(Blocks.ORANGE_TERRACOTTA);
        BlockState dark = Build.s(Blocks.BROWN_TERRACOTTA);
        BlockState tread = Build.s(Blocks.GRAY_TERRACOTTA);
        b.foundation(ox - 6, oz - 12, ox + 6, oz + 12, Build.s(Blocks.SAND));
        // treads the size of buses
        b.box(ox - 6, 0, oz - 12, ox - 4, 2, oz + 12, tread);
        b.box(ox + 4, 0, oz - 12, ox + 6, 2, oz + 12, tread);
        // ziggurat body stepped back as it climbs
        for (int y = 3; y <= 12; y++) {
            // Each layer from y 3 to 12 starts one block further aft: the front is at oz - 12 on y
            // 3 and at oz - 3 on y 12. The half-width stays 6 up to y 9 and then narrows by one
            // per layer, to 5, 4 and 3 at y 10, 11 and 12. Layers below 11 are hollowed one block
            // in from every side, so y 11 and 12 form a solid roof.
            int front = oz - 12 + (y - 3);
            int half = y < 10 ? 6 : 6 - (y - 9);
            b.box(ox - half, y, front, ox + half, y, oz + 12, hull);
            if (y < 11) b.box(ox - half + 1, y, front + 1, ox + half - 1, y, oz + 11, Build.s(Blocks.AIR));
        }
        // The dark deck at y 3 overwrites the hull floor from oz - 8 aft and gives a separate
        // interior floor; the window row sits high on the stepped bow at y 9.
        b.box(ox - 5, 3, oz - 8, ox + 5, 3, oz + 11, dark);
        b.box(ox - 4, 9, oz - 3, ox + 4, 9, oz - 3, Blocks.GLASS);
        // The door is cut after the hull and deck so nothing later refills it; it spans y 3 to 6
        // at oz - 10 to oz - 9. The ramp below steps down from y 2 to 0 as it moves out from oz -
        // 11 to oz - 13.
        b.box(ox - 1, 3, oz - 10, ox + 1, 6, oz - 9, Build.s(Blocks.AIR)); // people door
        // entry ramp down to the sand
        for (int z = 0; z < 3; z++) b.set(ox, 2 - z, oz - 11 - z,
                Build.s(Blocks.SMOOTH_SANDSTONE_STAIRS).setValue(StairBlock.FACING, Direction.SOUTH));
        // work deck inside
        b.set(ox + 3, 4, oz + 8, Blocks.CRAFTING_TABLE);
        // The fittings and the chest stand at y 4, directly on the dark deck at y 3, and the droid
        // spawns at mid-deck.
        b.set(ox - 3, 4, oz + 8, Blocks.ANVIL);
        b.chest(ox, 4, oz + 10, Direction.NORTH, stack(ModItems.DURASTEEL_INGOT.get(), 6),
                stack(ModItems.BLASTER_PISTOL.get(), 1), stack(ModItems.HYPERSPACE_BEACON.get(), 1),
                stack(net.minecraft.world.item.Items.REDSTONE, 12));
        b.spawn(ModEntities.R2D2.get(), ox, 4, oz + 4, 180);
    }


    // Hoth

    static BlockPos hoth(Build b) {
        // The three domes are laid outermost first, each carving into the one before: snow to
        // radius 17, packed ice to 15, then air to 14. This leaves a 2-block snow berm over a
        // 1-block ice shell; reversing the order would leave the base solid.
        BlockState ice = Build.s(Blocks.PACKED_ICE);
        BlockState snow = Build.s(Blocks.SNOW_BLOCK);
        BlockState floor = Build.s(Blocks.POLISHED_ANDESITE);
        // The ice foundation spans x -18 to 18 and z -14 to 26, enough to carry the dome centred
        // at z 8 with radius 17, which reaches z -9 to 25.
        b.foundation(-18, -14, 18, 26, ice);
        // base dome in a snow berm
        b.dome(0, 0, 8, 17, snow, false);
        // The floor disc of radius 14 at y 0 is laid after the air dome, replacing the bottom
        // layer that the carving emptied.
        b.dome(0, 0, 8, 15, ice, false);
        b.dome(0, 0, 8, 14, Build.s(Blocks.AIR), false);
        b.cyl(0, 8, 0, 0, 14, floor, false);
        // shield door
        b.clear(-6, 1, -10, 6, 8, -5);
        // The shield door opening cut just before this is 13 blocks wide and runs from z -10 to -5
        // through the dome's north side. The blue-ice lintel and the lanterns at y 9 frame its
        // top.
        b.box(-7, 9, -9, 7, 9, -6, Blocks.BLUE_ICE);
        for (int x = -6; x <= 6; x += 3) b.set(x, 9, -5, Blocks.SEA_LANTERN);
        // wall lights
        for (int z = -2; z <= 18; z += 5) {
            b.set(-12, 5, z, Blocks.SEA_LANTERN);
            b.set(12, 5, z, Blocks.SEA_LANTERN);
        }
        // hangar floor with a starfighter
        b.box(-4, 0, 0, 4, 0, 16, Blocks.YELLOW_CONCRETE);
        // The yellow rectangle is overwritten one block in with the floor, leaving only a 1-block
        // yellow border around the hangar stripe.
        b.box(-3, 0, 1, 3, 0, 15, floor);
        b.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), 0, 1, 6, 180);
        // command room
        b.room(6, 0, 14, 12, 5, 20, Build.s(Blocks.IRON_BLOCK), floor, Build.s(Blocks.IRON_BLOCK));
        // Both side rooms sit near the back of the dome at z 14 to 20. Each gets a 2-wide, 2-high
        // doorway cut into its north wall at z 14: this one at x 8 to 9, the infirmary's at x -9
        // to -8.
        b.clear(8, 1, 14, 9, 2, 14);
        b.box(7, 3, 20, 11, 3, 20, Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.set(8, 1, 19, Blocks.LECTERN);
        b.set(10, 1, 19, Blocks.CARTOGRAPHY_TABLE);
        b.set(9, 4, 17, Blocks.SEA_LANTERN);
        b.chest(11, 1, 16, Direction.WEST, stack(ModItems.CLONE_TROOPER_HELMET.get(), 1),
                stack(net.minecraft.world.item.Items.LEATHER_CHESTPLATE, 1),
                stack(net.minecraft.world.item.Items.LEATHER_LEGGINGS, 1),
                stack(ModItems.BACTA_PATCH.get(), 3), stack(ModItems.THERMAL_DETONATOR.get(), 4));
        // infirmary
        b.room(-12, 0, 14, -6, 5, 20, Build.s(Blocks.WHITE_CONCRETE),
                Build.s(Blocks.WHITE_CONCRETE), Build.s(Blocks.WHITE_CONCRETE));
        b.clear(-9, 1, 14, -8, 2, 14);
        b.set(-10, 1, 18, Blocks.WHITE_BED);
        b.set(-8, 1, 19, Blocks.BREWING_STAND);
        b.set(-9, 4, 17, Blocks.SEA_LANTERN);
        b.set(-11, 1, 16, Blocks.CAMPFIRE);
        // snow trench outside
        for (int x = -16; x <= 16; x++) {
            // Along z -16 the ground layer is removed and a snow ridge is raised one block further
            // out at z -17, giving a trench line in front of the door.
            b.set(x, 0, -16, Blocks.AIR);
            b.set(x, 1, -17, Blocks.SNOW_BLOCK);
        }
        // ion cannons at the ice perimeter
        for (int x : new int[]{-12, 12}) {
            b.box(x, 1, -18, x, 2, -18, Blocks.IRON_BLOCK);
            b.set(x, 3, -18, Blocks.DISPENSER);
            b.set(x, 3, -19, Blocks.LIGHTNING_ROD);
        }
        // campfire at the arrival point
        b.set(0, 1, -2, Blocks.CAMPFIRE);
        // The arrival point is the campfire position just inside the shield door, one above the
        // floor.
        return b.o.offset(0, 1, -2);
    }

    // Endor

    static BlockPos endor(Build b) {
        // four redwoods with platforms, huts and rope bridges to the first
        int[][] trees = {{0, 0}, {18, 6}, {-14, 12}, {4, 22}};
        // Every redwood is 26 tall with its platform at y 14. Bridges all start at tree 0, so k =
        // 0 gets none. Because bridge only fills air, it leaves any trunk, deck or hut it crosses
        // untouched.
        for (int[] t : trees) bigTree(b, t[0], t[1], 26);
        for (int k = 0; k < trees.length; k++) {
            int[] t = trees[k];
            // The plank disc of radius 6 replaces the trunk's cross-section at y 14. The fence
            // ring sits on its rim at 15, and the small log disc keeps the trunk solid in that
            // layer.
            b.cyl(t[0], t[1], 14, 14, 6, Build.s(Blocks.SPRUCE_PLANKS), false);
            b.cyl(t[0], t[1], 15, 15, 6, Build.s(Blocks.SPRUCE_FENCE), true);
            b.cyl(t[0], t[1], 15, 15, 1.5, Build.s(Blocks.SPRUCE_LOG), false);
            // hut on the platform
            int hx = t[0] + 3, hz = t[1] + 3;
            // Each hut stands 3 blocks east and south of its trunk. It has a hollow ring of radius
            // 2 from y 15 to 17 with a hay dome from 17, a doorway cleared on its north side at hz
            // - 2, and a campfire at its centre.
            b.cyl(hx, hz, 15, 17, 2, Build.s(Blocks.STRIPPED_SPRUCE_WOOD), true);
            b.dome(hx, 17, hz, 2.5, Build.s(Blocks.HAY_BLOCK), false);
            b.set(hx, 15, hz - 2, Blocks.AIR);
            b.set(hx, 16, hz - 2, Blocks.AIR);
            b.set(hx, 15, hz, Blocks.CAMPFIRE);
            b.set(t[0] - 6, 16, t[1], Blocks.LANTERN);
            b.set(t[0] + 6, 16, t[1], Blocks.LANTERN);
            // ladder from ground to platform
            for (int y = 1; y <= 14; y++) b.set(t[0], y, t[1] - 2,
                    Build.s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.NORTH));
            // The ladder runs up the north face of the trunk at z - 2 from y 1 to 14. Clearing y
            // 14 and 15 in that column opens a hole through the deck and the block above, so a
            // climber can step out onto the platform.
            b.set(t[0], 14, t[1] - 2, Blocks.AIR);
            b.set(t[0], 15, t[1] - 2, Blocks.AIR);
            if (k > 0) bridge(b, trees[0][0], trees[0][1], t[0], t[1], 14);
        }
        // The supply chest sits on tree 0's platform at y 15, next to the arrival point returned
        // below.
        b.chest(1, 15, 3, Direction.SOUTH, stack(Items.BOW, 1), stack(Items.ARROW, 32),
                stack(ModItems.BANTHA_STEAK.get(), 4), stack(Items.HONEY_BOTTLE, 3));

        // Imperial bunker south of the trees
        b.foundation(-10, -26, -2, -18, Build.s(Blocks.STONE));
        // The bunker is a 9 by 9 room at x -10 to -2 and z -26 to -18. Its door is cut in the
        // south wall at z -18 with an iron lintel above. The AT-ST and the troopers stand outside
        // that door at z -12 and -15.
        b.room(-10, 0, -26, -2, 5, -18, Build.s(Blocks.POLISHED_DEEPSLATE),
                Build.s(Blocks.DEEPSLATE_TILES), Build.s(Blocks.MOSSY_COBBLESTONE));
        b.clear(-7, 1, -18, -5, 3, -18);
        b.box(-8, 4, -18, -4, 4, -18, Blocks.IRON_BLOCK);
        b.set(-6, 3, -21, Blocks.REDSTONE_LAMP);
        b.chest(-6, 1, -25, Direction.SOUTH, stack(ModItems.STORMTROOPER_HELMET.get(), 1),
                stack(ModItems.BLASTER_RIFLE.get(), 1), stack(ModItems.THERMAL_DETONATOR.get(), 2));
        b.spawn(ModEntities.AT_ST.get(), -6, 1, -12, 180);
        b.spawn(ModEntities.STORMTROOPER.get(), -8, 1, -15, 180);
        b.spawn(ModEntities.STORMTROOPER.get(), -4, 1, -15, 180);

        // Arrival is on tree 0's deck, one above y 14 and four blocks south of the trunk.
        return b.o.offset(0, 15, 4);
    }

    /** An Ewok village: a central tree ringed by 3-5 more, each with a
     *  platform, huts, a ladder and a rope bridge back to the center;
     *  two villagers are spawned on every platform. */
    public static void ewokVillage(Build b, RandomSource r) {
        // Tree positions are collected first so that every later tree can bridge back to index 0.
        java.util.ArrayList<int[]> trees = new java.util.ArrayList<>();
        trees.add(new int[]{0, 0});                        // tree 0 stays the center
        // n is 4 to 6 trees in all: tree 0 at the centre and n - 1 around it. Ring tree k sits at
        // angle 2 pi k / (n - 1) plus up to 0.4 radians of jitter, 15 to 20 blocks out. With n = 4
        // the three ring trees land near 120, 240 and 360 degrees; the (int) casts truncate toward
        // zero.
        int n = 4 + r.nextInt(3);
        for (int k = 1; k < n; k++) {
            double t = (Math.PI * 2 * k / (n - 1)) + r.nextDouble() * 0.4;
            int d = 15 + r.nextInt(6);
            trees.add(new int[]{(int) (Math.cos(t) * d), (int) (Math.sin(t) * d)});
        }
        int centerPy = 0;
        // Each tree draws its height (22 to 29) and platform height (11 to 15) from r. The order
        // and number of r calls therefore fixes the whole layout for a given random source, and
        // inserting a draw shifts every later value.
        for (int k = 0; k < n; k++) {
            int[] t = trees.get(k);
            int h = 22 + r.nextInt(8);          // total tree height
            int py = 11 + r.nextInt(5);         // platform height
            // Only the centre tree's platform height is kept, because the supply chest after the
            // loop needs it.
            if (k == 0) centerPy = py;
            b.foundation(t[0] - 3, t[1] - 3, t[0] + 3, t[1] + 3, Build.s(Blocks.DIRT));
            bigTree(b, t[0], t[1], h);
            // platform ring
            b.cyl(t[0], t[1], py, py, 6, Build.s(Blocks.SPRUCE_PLANKS), false);
            b.cyl(t[0], t[1], py + 1, py + 1, 6, Build.s(Blocks.SPRUCE_FENCE), true);
            b.cyl(t[0], t[1], py, py + 1, 1.5, Build.s(Blocks.SPRUCE_LOG), false); // bole cuts the platform
            // 1-2 huts
            int huts = 1 + r.nextInt(2);
            // Each platform gets one or two huts. Hut hk lies on axis hk times pi plus up to one
            // radian of jitter, so a second hut lands roughly opposite the first, 3.5 blocks from
            // the trunk centre after rounding.
            for (int hk = 0; hk < huts; hk++) {
                double a = hk * Math.PI + r.nextDouble();  // random hut axis
                int hx = t[0] + (int) Math.round(Math.cos(a) * 3.5);
                int hz = t[1] + (int) Math.round(Math.sin(a) * 3.5);
                b.cyl(hx, hz, py + 1, py + 3, 2, Build.s(Blocks.STRIPPED_SPRUCE_WOOD), true);
                b.dome(hx, py + 3, hz, 2.5, Build.s(r.nextBoolean() ? Blocks.HAY_BLOCK : Blocks.MOSS_BLOCK), false);
                // The fence tops the dome at py + 6, three above the dome centre at py + 3.
                b.set(hx, py + 4 + 2, hz, Blocks.SPRUCE_FENCE);
                // A two-high doorway is cleared on each hut's north side at hz - 2, matching the
                // wall ring radius of 2.
                b.set(hx, py + 1, hz - 2, Blocks.AIR);
                b.set(hx, py + 2, hz - 2, Blocks.AIR);
                b.set(hx, py + 1, hz, r.nextBoolean() ? Blocks.CAMPFIRE : Blocks.BARREL);
            }
            b.set(t[0] - 6, py + 2, t[1], Blocks.LANTERN);
            b.set(t[0] + 6, py + 2, t[1], Blocks.LANTERN);
            // ladder from ground to platform
            for (int y = 1; y <= py; y++) b.set(t[0], y, t[1] - 2,
                    Build.s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.NORTH));
            // As in endor, the ladder reaches platform height and its top two positions are
            // cleared so the climber comes out through the deck. The bridge drawn next uses
            // min(py, 13), so platforms at 14 or 15 still get a bridge no higher than 13.
            b.set(t[0], py, t[1] - 2, Blocks.AIR);
            b.set(t[0], py + 1, t[1] - 2, Blocks.AIR);
            // bridge back to tree 0
            if (k > 0) bridge(b, trees.get(0)[0], trees.get(0)[1], t[0], t[1], Math.min(py, 13));
            // two villagers per tree; every other tree gets a trader
            for (int e = 0; e < 2; e++) {
                // Two citizens stand side by side, three blocks north of each trunk at py + 1;
                // their positions are absolute, built from b.o. The first citizen on trees 0, 2
                // and 4 gets a profession drawn from r, and every other citizen passes null.
                var c = Settlements.citizen(b.level, b.o.offset(t[0] + 2 + e, py + 1, t[1] - 3), "endor",
                        (e == 0 && (k % 2 == 0)) ? Market.Profession.values()[r.nextInt(Market.Profession.values().length)] : null, r);
                // The citizen call can return null, and then that villager is simply skipped.
                // Otherwise its species is set using r and it is kept within 6 blocks of its own
                // spawn block.
                if (c != null) { c.setSpecies(CitizenEntity.Species.EWOK, r); c.restrictTo(c.blockPosition(), 6); }
            }
        }
        // supplies at tree 0
        b.chest(1, centerPy + 1, 3, Direction.SOUTH, stack(Items.ARROW, 16),
                stack(Items.SWEET_BERRIES, 12), stack(ModItems.CREDIT_CHIP.get(), 3));
    }

    /** Endor redwood: thick trunk, buttress roots and a leafy crown. */
    static void bigTree(Build b, int x, int z, int h) {
        // The dirt pad under the trunk gives the roots ground to stand on. The trunk is a solid
        // cylinder of radius 2.2 from y 0 to h. The roots are 2 by 2 blocks, 2 high, set 3 to 4
        // blocks out along each of the four horizontal directions that from2DDataValue(0..3)
        // returns.
        b.foundation(x - 2, z - 2, x + 2, z + 2, Build.s(Blocks.DIRT));
        b.cyl(x, z, 0, h, 2.2, Build.s(Blocks.SPRUCE_LOG), false);
        for (int r = 0; r < 4; r++) {
            Direction d = Direction.from2DDataValue(r);      // buttress roots on all four sides
            b.box(x + d.getStepX() * 3, 0, z + d.getStepZ() * 3,
                    x + d.getStepX() * 4, 1, z + d.getStepZ() * 4, Blocks.SPRUCE_WOOD);
        }
        // one fat leafy crown at the top
        b.dome(x, h - 3, z, 7, Build.s(Blocks.SPRUCE_LEAVES)
                .setValue(LeavesBlock.PERSISTENT, true), false);
        // The crown is a dome centred at h - 3 with radius 7, thickened below by a leaf disc of
        // radius 6 from h - 6 to h - 4. Both use the persistent leaf state, so the game's leaf
        // decay does not remove blocks far from a log.
        b.cyl(x, z, h - 6, h - 4, 6, Build.s(Blocks.SPRUCE_LEAVES)
                .setValue(LeavesBlock.PERSISTENT, true), false);
    }

    /** Sagging rope-and-plank bridge between two platform stumps. */
    static void bridge(Build b, int x0, int z0, int x1, int z1, int y) {
        // Walks n + 1 points from (x0, z0) to (x1, z1), where n is the longer of the two axis
        // distances; the shorter axis follows by integer division. The sag is 1.5 times sin(pi k /
        // n), rounded: zero at both ends and 2 at the midpoint, since Math.round(1.5) is 2. For
        // the endor bridge to (18, 6), n is 18 and step 9 sits at (9, 3), two blocks below y.
        int n = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        for (int k = 0; k <= n; k++) {
            int x = x0 + (x1 - x0) * k / n, z = z0 + (z1 - z0) * k / n;
            double sag = Math.sin(Math.PI * k / n) * 1.5;
            int yy = y - (int) Math.round(sag);
            // Slabs and fences are written only into air, so the bridge never replaces a trunk,
            // deck or hut. The slabs are top halves, which keeps the walking surface at the top of
            // the block, and a fence post goes above every third step.
            if (b.get(x, yy, z).isAir()) b.set(x, yy, z,
                    Build.s(Blocks.SPRUCE_SLAB).setValue(SlabBlock.TYPE, SlabType.TOP));
            if (b.get(x, yy + 1, z).isAir() && k % 3 == 0) b.set(x, yy + 1, z, Blocks.SPRUCE_FENCE);
        }
    }

    // Mustafar

    static BlockPos mustafar(Build b) {
        // The shelf at the origin gets a 13 by 13 polished deck with air cleared to y 8. A 5-wide
        // walkway then runs south from z 7 to 20 toward the fortress centred at z 30.
        BlockState blackstone = Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS);
        BlockState obsidian = Build.s(Blocks.OBSIDIAN);
        BlockState cryingObsidian = Build.s(Blocks.CRYING_OBSIDIAN);
        // landing pad on a basalt shelf above the lava
        b.foundation(-6, -6, 6, 6, Build.s(Blocks.BASALT));
        b.box(-6, 0, -6, 6, 0, 6, Build.s(Blocks.POLISHED_BASALT));
        b.clear(-6, 1, -6, 6, 8, 6);
        // walkway over the lava to the fortress
        b.box(-2, 0, 7, 2, 0, 20, blackstone);
        b.box(-3, 1, 7, -3, 1, 20, Build.s(Blocks.POLISHED_BLACKSTONE_WALL));
        b.box(3, 1, 7, 3, 1, 20, Build.s(Blocks.POLISHED_BLACKSTONE_WALL));
        for (int z = 8; z <= 20; z += 4) {
            b.set(-3, 2, z, Blocks.SOUL_LANTERN);
            b.set(3, 2, z, Blocks.SOUL_LANTERN);
        }
        // Lava strips at y -1 run along both sides of the walkway from z 8 to 20, one layer below
        // its deck.
        b.box(-8, -1, 8, -3, -1, 20, Build.s(Blocks.LAVA));
        b.box(3, -1, 8, 8, -1, 20, Build.s(Blocks.LAVA));
        // fortress (center 0,30)
        int cz = 30;
        // The fortress foundation is 17 by 17 around (0, 30); the tower loop below then fills the
        // solid volume the hall is later carved from.
        b.foundation(-8, cz - 8, 8, cz + 8, blackstone);
        // tapering tower
        for (int y = 0; y <= 40; y++) {
            // The radius shrinks by one every 8 layers up to y 29: 8 for y 0 to 7, 7 for 8 to 15,
            // 6 for 16 to 23, and 5 for 24 to 29. It then holds at 5 up to y 40. Every ninth layer
            // (0, 9, 18, 27 and 36) is crying obsidian.
            int r = y < 30 ? 8 - (y / 8) : 5;
            b.box(-r, y, cz - r, r, y, cz + r, y % 9 == 0 ? cryingObsidian : obsidian);
        }
        // Above the tower, two 4-wide obsidian slabs rise from y 41 to 54 at x -5 to -2 and 2 to
        // 5, with a gap at x -1 to 1. The air line and the shroomlights at 44, 49 and 54 sit in
        // that gap on the centre row.
        for (int y = 41; y <= 54; y++) {
            b.box(-5, y, cz - 5, -2, y, cz + 5, obsidian);
            b.box(2, y, cz - 5, 5, y, cz + 5, obsidian);
        }
        b.box(-1, 41, cz, 1, 54, cz, Build.s(Blocks.AIR)); // spire slot
        for (int y = 44; y <= 54; y += 5) b.set(0, y, cz, Blocks.SHROOMLIGHT);
        // The hall is carved out of the solid tower, so the tower must be built first. Its
        // entrance is cleared through the north wall from cz - 8 to cz - 6, facing the walkway.
        b.room(-6, 0, cz - 6, 6, 9, cz + 6, obsidian, Build.s(Blocks.POLISHED_BLACKSTONE), obsidian);
        b.clear(-1, 1, cz - 8, 1, 4, cz - 6);
        // red carpet down the hall
        for (int z = cz - 5; z <= cz + 3; z++) b.set(0, 0, z, Blocks.RED_CONCRETE);
        // wall columns with lamps
        for (int z = cz - 4; z <= cz + 4; z += 4) {
            // Columns stand at cz - 4, cz and cz + 4 against both side walls. Each lamp sits
            // directly on a redstone block one below it at y 4.
            b.box(-5, 1, z, -5, 8, z, Build.s(Blocks.BLACKSTONE_WALL));
            b.box(5, 1, z, 5, 8, z, Build.s(Blocks.BLACKSTONE_WALL));
            b.set(-4, 5, z, Blocks.REDSTONE_LAMP);
            b.set(4, 5, z, Blocks.REDSTONE_LAMP);
            b.set(-4, 4, z, Blocks.REDSTONE_BLOCK); // powers the lamp
            b.set(4, 4, z, Blocks.REDSTONE_BLOCK);
        }
        // throne
        b.set(0, 1, cz + 5, Build.s(Blocks.POLISHED_BLACKSTONE_STAIRS)
                .setValue(StairBlock.FACING, Direction.SOUTH));
        // The throne is a stair at cz + 5 with crying obsidian above it and red glass panels on
        // both sides. The chest at x 4 and Vader at cz + 3 are placed afterwards so nothing
        // overwrites them.
        b.box(-1, 2, cz + 5, 1, 3, cz + 5, cryingObsidian);
        b.box(-3, 1, cz + 5, -2, 3, cz + 5, Build.s(Blocks.RED_STAINED_GLASS));
        b.box(2, 1, cz + 5, 3, 3, cz + 5, Build.s(Blocks.RED_STAINED_GLASS));
        // loot chest beside the throne
        b.chest(4, 1, cz + 5, Direction.WEST, stack(ModItems.RED_LIGHTSABER.get(), 1),
                stack(ModItems.KYBER_CRYSTAL.get(), 4),
                stack(ModItems.DURASTEEL_INGOT.get(), 8), stack(ModItems.BACTA_PATCH.get(), 3));
        b.spawn(ModEntities.DARTH_VADER.get(), 0, 1, cz + 3, 180);
        // Arrival is one above the pad centre at the origin.
        return b.o.above();
    }

    // Dagobah

    static BlockPos dagobah(Build b) {
        // The swamp floor is a 17 by 17 mud layer with air cleared to y 8. Yoda's hut is a hollow
        // dome of radius 4 centred at (4, 4), with its door cut at z 0 on the north and a window
        // at x 8 on the east. The root columns are placed after the dome so it does not cut into
        // them.
        BlockState mud = Build.s(Blocks.PACKED_MUD);
        BlockState root = Build.s(Blocks.MANGROVE_ROOTS);
        // Yoda's hut
        b.foundation(-10, -10, 10, 10, Build.s(Blocks.MUD));
        b.box(-8, 0, -8, 8, 0, 8, Build.s(Blocks.MUD));
        b.clear(-8, 1, -8, 8, 8, 8);
        b.dome(4, 0, 4, 4, mud, true);
        b.set(4, 1, 0, Blocks.AIR);
        b.set(4, 2, 0, Blocks.AIR);
        b.set(8, 2, 4, Blocks.AIR);
        b.set(4, 1, 5, Blocks.CAMPFIRE);
        b.set(3, 1, 6, Blocks.CAULDRON);
        b.set(5, 1, 6, Blocks.BARREL);
        for (int[] r : new int[][]{{0, 4}, {4, 8}, {8, 1}, {1, 1}}) b.box(r[0], 0, r[1], r[0], 2, r[1], root);
        b.chest(2, 1, 5, Direction.EAST, stack(ModItems.GREEN_LIGHTSABER.get(), 1),
                stack(ModItems.KYBER_CRYSTAL.get(), 3), stack(Items.GOLDEN_APPLE, 2),
                stack(ModItems.QUEST_BOOK.get(), 1));
        b.spawn(ModEntities.YODA.get(), 4, 1, 3, 180);

        // the cave tree
        int cx = -12, cz = 14;
        // The cave tree stands at (-12, 14): a solid trunk of radius 3 up to y 14. Four branches
        // reach 3 to 6 blocks out at height 11 + k / 2, so they climb from y 12 to 14.
        b.foundation(cx - 5, cz - 5, cx + 5, cz + 5, Build.s(Blocks.MUD));
        b.cyl(cx, cz, 0, 14, 3, Build.s(Blocks.MANGROVE_WOOD), false);
        for (int r = 0; r < 4; r++) {
            Direction d = Direction.from2DDataValue(r);
            for (int k = 3; k <= 6; k++) b.set(cx + d.getStepX() * k, 11 + k / 2, cz + d.getStepZ() * k,
                    Blocks.MANGROVE_WOOD);
        }
        // opening between the roots
        b.clear(cx - 1, 0, cz - 3, cx + 1, 3, cz + 1);
        // shaft down into the cave, with vines to climb
        b.box(cx - 1, -6, cz - 1, cx + 1, -1, cz + 1, Build.s(Blocks.AIR));
        for (int y = -6; y < 0; y++) b.set(cx, y, cz + 1, Build.s(Blocks.VINE)
                .setValue(VineBlock.SOUTH, true));
        b.box(cx - 3, -8, cz - 3, cx + 3, -7, cz + 3, Build.s(Blocks.SCULK));
        b.clear(cx - 2, -6, cz - 2, cx + 2, -2, cz + 2);
        // sculk shrieker on the cave floor
        b.set(cx, -6, cz, Blocks.SCULK_SHRIEKER);
        // Arrival is four blocks north of the hut, outside its door.
        return b.o.offset(0, 1, -4);
    }

    // Coruscant

    static BlockPos coruscant(Build b) {
        // The pad is at z -24, in front of the temple, and a short walkway joins it to the front
        // step from z -18 to -14.
        BlockState st = Build.s(Blocks.SMOOTH_SANDSTONE);
        BlockState trim = Build.s(Blocks.CUT_SANDSTONE);
        BlockState gold = Build.s(Blocks.GOLD_BLOCK);
        // arrival pad
        pad(b, 0, -24, 6, Build.s(Blocks.LIGHT_GRAY_CONCRETE));
        b.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), 0, 1, -24, 0);
        // walkway to the temple
        b.box(-2, 0, -18, 2, 0, -14, Build.s(Blocks.POLISHED_ANDESITE));
        // stepped temple base
        b.foundation(-18, -14, 18, 22, st);
        // The five solid steps are centred on z 4 with half-widths 18, 15, 12, 9 and 6 at heights
        // 0, 4, 8, 12 and 16. Each is 4 high with a cut-sandstone top layer, so the last step ends
        // at y 19 and the spires start at 20.
        for (int step = 0; step < 5; step++) {
            int r = 18 - step * 3, y = step * 4;
            b.box(-r, y, 4 - r, r, y + 3, 4 + r, st);
            b.box(-r, y + 3, 4 - r, r, y + 3, 4 + r, trim);
        }
        // The hall is carved out of the solid steps after they are laid. Its doorway runs through
        // the front from z -14 to -8, in line with the walkway.
        b.room(-12, 0, -8, 12, 11, 16, st, Build.s(Blocks.POLISHED_DIORITE), st);
        b.clear(-2, 1, -14, 2, 6, -8);
        // reception hall pillars
        for (int z = -6; z <= 14; z += 5) for (int x : new int[]{-8, 8}) {
            // Pillars stand at z -6, -1, 4, 9 and 14 on both sides, each with a glowstone block
            // replacing its top at y 10.
            b.box(x, 1, z, x, 10, z, Build.s(Blocks.QUARTZ_PILLAR));
            b.set(x, 10, z, Blocks.GLOWSTONE);
        }
        // archive: carpet, bookshelves, lectern and loot
        b.box(-1, 0, -7, 1, 0, 15, Build.s(Blocks.BLUE_CARPET));
        // The bookshelf wall runs across the back at z 15, 3 high. The lectern, table, chest and
        // Jedi are placed in front of it.
        b.box(-11, 1, 15, 11, 3, 15, Build.s(Blocks.BOOKSHELF));
        b.set(0, 1, 13, Blocks.LECTERN);
        b.set(-3, 1, 13, Blocks.ENCHANTING_TABLE);
        b.chest(3, 1, 13, Direction.NORTH, stack(ModItems.BLUE_LIGHTSABER.get(), 1),
                stack(ModItems.KYBER_CRYSTAL.get(), 4), stack(Items.EXPERIENCE_BOTTLE, 8));
        b.spawn(ModEntities.JEDI_BOSS.get(), 0, 1, 10, 180);
        b.spawn(ModEntities.OBI_WAN.get(), -5, 1, 4, 90);
        b.spawn(ModEntities.AHSOKA.get(), 5, 1, 4, -90);
        // spires on the roof
        spire(b, 0, 4, 20, 22, gold);
        for (int[] c : new int[][]{{-4, 0}, {4, 0}, {-4, 8}, {4, 8}}) spire(b, c[0], c[1], 20, 12, gold);
        // Arrival is one above the pad centre at z -24.
        return b.o.offset(0, 1, -24);
    }

    /**
     * Draws a tapering column of one-layer discs from y0 to y0 + h - 1. The radius is 1.8 times (1
     * - y / h) plus 0.3, going from 2.1 at the base to about 0.38 on the last layer. Every layer
     * where y % 5 is 4 uses cut sandstone, and the tip block sits at y0 + h.
     */
    static void spire(Build b, int x, int z, int y0, int h, BlockState tip) {
        for (int y = 0; y < h; y++) {
            double r = 1.8 * (1 - (double) y / h) + 0.3;
            b.cyl(x, z, y0 + y, y0 + y, r, Build.s(y % 5 == 4 ? Blocks.CUT_SANDSTONE
                    : Blocks.SMOOTH_SANDSTONE), false);
        }
        b.set(x, y0 + h, z, tip);
    }

    // Kamino

    static BlockPos kamino(Build b) {
        // Each dome entry is {x, z, radius}. For each one the loop lays a platform disc of radius
        // r + 3 at y 0, six stilts, a hollow dome from y 1, two window rings, a door and a
        // lantern, in that order.
        BlockState plat = Build.s(Blocks.WHITE_CONCRETE);
        BlockState glass = Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS);
        BlockState stilt = Build.s(Blocks.IRON_BLOCK);
        int[][] domes = {{0, 0, 10}, {26, 4, 7}, {-22, 10, 7}, {6, 28, 8}};
        for (int[] d : domes) {
            // stilted platform
            b.cyl(d[0], d[1], 0, 0, d[2] + 3, plat, false);
            // Six stilts stand at 60-degree steps, r + 1 from the centre, with truncating casts.
            // Each grows down from y -1 while the block there is fluid or air, stopping at the
            // first solid block or after 59 blocks.
            for (int a = 0; a < 6; a++) {
                double t = a * Math.PI / 3;
                int sx = d[0] + (int) (Math.cos(t) * (d[2] + 1));
                int sz = d[1] + (int) (Math.sin(t) * (d[2] + 1));
                for (int y = -1; y > -60 && (!b.get(sx, y, sz).getFluidState().isEmpty()
                        || b.get(sx, y, sz).isAir()); y--) b.set(sx, y, sz, stilt);
            }
            // The dome is drawn before the windows and the door because both are cut into its
            // shell afterwards.
            b.dome(d[0], 1, d[1], d[2], plat, true);
            // window band
            for (int a = 0; a < 12; a++) {
                // Twelve glass blocks go in every 30 degrees: at radius r on y 3, and at r - 1 on
                // y 5, where the dome has curved inward.
                double t = a * Math.PI / 6;
                b.set(d[0] + (int) Math.round(Math.cos(t) * d[2]), 3,
                        d[1] + (int) Math.round(Math.sin(t) * d[2]), glass);
                b.set(d[0] + (int) Math.round(Math.cos(t) * (d[2] - 1)), 5,
                        d[1] + (int) Math.round(Math.sin(t) * (d[2] - 1)), glass);
            }
            // The door is a 3-wide, 3-high opening on the north side at z - r to z - r + 1. The
            // lantern hangs at y r, just under the dome top at 1 + r.
            b.clear(d[0] - 1, 1, d[1] - d[2], d[0] + 1, 3, d[1] - d[2] + 1);
            b.set(d[0], 1 + d[2] - 1, d[1], Blocks.SEA_LANTERN);
        }
        // bridges between the domes
        bridgeFlat(b, 0, 0, 26, 4, plat);
        bridgeFlat(b, 0, 0, -22, 10, plat);
        bridgeFlat(b, 0, 0, 6, 28, plat);
        // cloning tubes in the main dome
        for (int x = -6; x <= 6; x += 3) {
            // Five cloning tubes stand at x -6 to 6 in steps of 3 along z 5. Each is three glass
            // blocks, with water replacing the lowest one.
            b.box(x, 1, 5, x, 3, 5, glass);
            b.set(x, 1, 5, Blocks.WATER);
        }
        b.chest(0, 1, 7, Direction.NORTH, stack(ModItems.CLONE_TROOPER_CHESTPLATE.get(), 1),
                stack(ModItems.CLONE_TROOPER_LEGGINGS.get(), 1), stack(ModItems.BLASTER_RIFLE.get(), 1),
                stack(ModItems.BACTA_PATCH.get(), 2));
        // The four droids stand in a row at x 24 to 27, inside the dome at (26, 4).
        for (int k = 0; k < 4; k++) b.spawn(ModEntities.BATTLE_DROID.get(), 24 + k, 1, 4, 90);
        // Arrival is inside the main dome, two blocks north of its centre.
        return b.o.offset(0, 1, -2);
    }

    /**
     * Steps point by point as bridge does, with n the longer axis distance. Around each point it
     * lays a 3 by 3 deck at y 0, so the walkway is 3 wide.
     */
    static void bridgeFlat(Build b, int x0, int z0, int x1, int z1, BlockState st) {
        int n = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        for (int k = 0; k <= n; k++) {
            int x = x0 + (x1 - x0) * k / n, z = z0 + (z1 - z0) * k / n;
            b.box(x - 1, 0, z - 1, x + 1, 0, z + 1, st);
            if (b.get(x, 1, z).isAir()) b.set(x, 1, z, Blocks.AIR);
        }
    }

    // Naboo

    static BlockPos naboo(Build b) {
        // The plaza is cleared up to y 25 over x -20 to 20 and z -6 to 30 before anything is built
        // on it.
        BlockState wall = Build.s(Blocks.CALCITE);
        BlockState col = Build.s(Blocks.QUARTZ_PILLAR);
        BlockState roof = Build.s(Blocks.OXIDIZED_COPPER); // verdigris
        BlockState floor = Build.s(Blocks.POLISHED_DIORITE);
        // plaza
        b.foundation(-20, -6, 20, 30, Build.s(Blocks.STONE_BRICKS));
        b.box(-20, 0, -6, 20, 0, 30, Build.s(Blocks.SMOOTH_STONE));
        b.clear(-20, 1, -6, 20, 25, 30);
        // fountain
        b.cyl(0, 2, 0, 0, 4, Build.s(Blocks.QUARTZ_BLOCK), false);
        // The fountain is a quartz disc of radius 4 centred at (0, 2), then filled with water to
        // radius 3, which leaves a one-block rim. The column and the spout stand at its centre.
        b.cyl(0, 2, 0, 0, 3, Build.s(Blocks.WATER), false);
        b.box(0, 1, 2, 0, 3, 2, col);
        b.set(0, 4, 2, Blocks.WATER); // fountain spout
        for (int x = -18; x <= 18; x += 6) b.set(x, 1, -5, Blocks.FLOWERING_AZALEA);
        // palace: main hall + verdigris dome
        b.room(-14, 0, 12, 14, 9, 26, wall, floor, wall);
        for (int x = -13; x <= 13; x += 3) b.box(x, 1, 10, x, 8, 10, col);
        b.box(-14, 9, 9, 14, 9, 11, wall);
        b.clear(-2, 1, 12, 2, 5, 12);
        // The copper dome is filled and then hollowed by a radius-6 air dome, leaving a one-block
        // shell over the hall.
        b.dome(0, 9, 19, 7, roof, false);
        b.dome(0, 9, 19, 6, Build.s(Blocks.AIR), false);
        b.set(0, 16, 19, Blocks.LIGHTNING_ROD);
        // turrets of the palace
        for (int x : new int[]{-14, 14}) {
            // The turrets are hollow wall rings of radius 3 on the palace's side walls at x -14
            // and 14, rising to y 16 and capped with copper domes.
            b.cyl(x, 19, 0, 16, 3, wall, true);
            b.dome(x, 16, 19, 3, roof, false);
        }
        // throne room end
        b.box(-1, 0, 13, 1, 0, 25, Build.s(Blocks.PURPLE_CARPET));
        b.set(0, 1, 24, Build.s(Blocks.QUARTZ_STAIRS).setValue(StairBlock.FACING, Direction.SOUTH));
        b.box(-1, 2, 25, 1, 3, 25, Blocks.GOLD_BLOCK);
        for (int z = 14; z <= 24; z += 5) {
            b.set(-13, 5, z, Blocks.GLOWSTONE);
            b.set(13, 5, z, Blocks.GLOWSTONE);
        }
        b.box(-13, 3, 26, 13, 6, 26, Build.s(Blocks.PURPLE_STAINED_GLASS));
        b.chest(-11, 1, 24, Direction.EAST, stack(Items.EMERALD, 8),
                stack(ModItems.BLASTER_PISTOL.get(), 1), stack(ModItems.BACTA_PATCH.get(), 3),
                stack(Items.GOLDEN_CARROT, 8));
        // Arrival is three blocks north of the plaza origin, between the fountain rim and the
        // flower row at z -5.
        return b.o.offset(0, 1, -3);
    }

    // Kashyyyk
    static BlockPos kashyyyk(Build b) {
        // The trunk is a solid cylinder of radius 4.5 up to y 44.
        BlockState log = Build.s(Blocks.JUNGLE_LOG);
        BlockState wood = Build.s(Blocks.JUNGLE_PLANKS);
        b.foundation(-6, -6, 6, 6, Build.s(Blocks.ROOTED_DIRT));
        // wroshyr tree trunk and roots
        b.cyl(0, 0, 0, 44, 4.5, log, false);
        // Eight roots run out every 45 degrees, from 4 to 8 blocks. They step down from y 3 at k 4
        // to y 2 and 1, and lie at y 0 for k 7 and 8.
        for (int r = 0; r < 8; r++) {
            double t = r * Math.PI / 4;
            for (int k = 4; k <= 8; k++)
                b.set((int) (Math.cos(t) * k), Math.max(0, 3 - (k - 4)),
                        (int) (Math.sin(t) * k), Blocks.JUNGLE_WOOD);
        }
        // spiral slab stair around the trunk
        for (int y = 1; y <= 30; y++) {
            // The stair turns 0.35 radians per block of height at radius 6, a full turn about
            // every 18 steps. Each tread is a 3 by 3 area of top slabs, and the run from y 1 to 30
            // reaches both platforms.
            double t = y * 0.35;
            int x = (int) Math.round(Math.cos(t) * 6), z = (int) Math.round(Math.sin(t) * 6);
            b.box(x - 1, y, z - 1, x + 1, y, z + 1, Build.s(Blocks.JUNGLE_SLAB)
                    .setValue(SlabBlock.TYPE, SlabType.TOP));
        }
        // platforms at two heights
        for (int ry : new int[]{16, 30}) {
            // Each platform is a plank disc of radius 11 with the trunk disc redrawn over its
            // centre, then a fence ring on its rim.
            b.cyl(0, 0, ry, ry, 11, wood, false);
            b.cyl(0, 0, ry, ry, 4.5, log, false);
            b.cyl(0, 0, ry + 1, ry + 1, 11, Build.s(Blocks.JUNGLE_FENCE), true);
            for (int a = 0; a < 3; a++) { // huts
                // The hut angle adds ry itself as a radian offset, so the hut rings at heights 16
                // and 30 are turned differently. Each hut is a 5 by 5 room 8 blocks out with a
                // door cut in its north side.
                double t = a * 2 * Math.PI / 3 + ry;
                int hx = (int) (Math.cos(t) * 8), hz = (int) (Math.sin(t) * 8);
                b.room(hx - 2, ry, hz - 2, hx + 2, ry + 4, hz + 2,
                        Build.s(Blocks.STRIPPED_JUNGLE_WOOD), wood, Build.s(Blocks.JUNGLE_PLANKS));
                b.clear(hx, ry + 1, hz - 2, hx, ry + 2, hz - 2);
                b.set(hx, ry + 3, hz, Blocks.LANTERN);
            }
        }
        // leafy crown
        b.dome(0, 44, 0, 12, Build.s(Blocks.JUNGLE_LEAVES)
                .setValue(LeavesBlock.PERSISTENT, true), false);
        // supplies on the lower platform
        b.chest(2, 17, 6, Direction.NORTH, stack(Items.CROSSBOW, 1), stack(ModItems.BANTHA_STEAK.get(), 6),
                stack(ModItems.DURASTEEL_INGOT.get(), 6), stack(ModItems.HEAVY_BLASTER.get(), 1));
        // The droids stand on the ground at z -10, north of the trunk.
        for (int k = 0; k < 3; k++) b.spawn(ModEntities.BATTLE_DROID.get(), -8 + k * 2, 1, -10, 0);
        // Arrival is on the lower platform at y 17, beside the chest at (2, 17, 6).
        return b.o.offset(0, 17, 7);
    }

    // Jakku

    static BlockPos jakku(Build b) {
        // The wreck runs 80 blocks along z and is placed from z 10 to 89, so the troopers at z 4
        // stand just ahead of its bow.
        BlockState hull = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState panel = Build.s(Blocks.GRAY_CONCRETE);
        BlockState rust = Build.s(Blocks.WEATHERED_COPPER);
        // Star Destroyer wreck: hollow wedge hull half sunk in the sand
        int L = 80;
        // Each z slice is a ridged cross-section from y -4 up to its top row.
        for (int z = 0; z < L; z++) {
            // Width and ridge height grow with z by integer division. At z 0, half is 1 and height
            // is 3. At z 79, half is 1 + 1738 / 80 = 22 and height is 3 + 948 / 80 = 14.
            int half = 1 + z * 22 / L;              // widens toward the engines
            int height = 3 + z * 12 / L;
            for (int x = -half; x <= half; x++) {
                // The top row falls from the full height at x 0 toward 1 at the edge: at z 79 the
                // edge x 22 gives 14 - 22 * 14 / 23 = 14 - 13 = 1.
                int top = height - Math.abs(x) * height / (half + 1);
                for (int y = -4; y <= top; y++) {
                    boolean shell = y == top || Math.abs(x) == half || z == L - 1 || y == -4;
                    // Only the shell is solid: the top row, the side walls, the floor at -4 and
                    // the last slice. Every inner block is set to air, so terrain inside gets
                    // carved out. About one shell block in seven, by (x + z) % 7, is weathered
                    // copper. A further one in three on the top row, by (x + z) % 3, becomes
                    // panel. Java's remainder is still 0 for negative multiples, so the pattern
                    // continues past x 0.
                    b.set(x, y, z + 10, !shell ? Build.s(Blocks.AIR)
                            : (x + z) % 7 == 0 ? rust : y == top && (x + z) % 3 == 0 ? panel : hull);
                }
            }
        }
        // bridge tower
        b.cyl(0, 70, 12, 24, 3, hull, true);
        // The tower is a hollow ring of radius 3 at z 70 from y 12 to 24. The bridge block sits on
        // it, with the window row on the bow side at z 66.
        b.box(-6, 24, 67, 6, 26, 73, panel);
        b.box(-5, 25, 66, 5, 25, 66, Blocks.GLASS);          // bridge windows
        b.set(-3, 27, 70, Blocks.IRON_BARS);                 // cannon mounts
        b.set(3, 27, 70, Blocks.IRON_BARS);
        // entrance cut in the hull
        b.clear(-2, 0, 30, 2, 3, 30);
        // The chest sits on the inner floor at y -3, one above the shell floor at -4. The boss
        // stands further aft at z 60.
        b.chest(0, -3, 50, Direction.NORTH, stack(ModItems.DURASTEEL_INGOT.get(), 12),
                stack(ModItems.PLASTOID_SHEET.get(), 8), stack(ModItems.STORMTROOPER_CHESTPLATE.get(), 1),
                stack(Items.DIAMOND, 2));
        for (int k = 0; k < 3; k++)
            b.spawn(ModEntities.STORMTROOPER.get(), -2 + k * 2, 1, 4, 180);
        b.spawn(ModEntities.SITH_BOSS.get(), 0, -3, 60, 180);
        return b.o.above();
    }

    // Jedha

    static BlockPos jedha(Build b) {
        // The city is cleared to y 18 over x -24 to 24 and z -24 to 34, but paved only to z 24;
        // the pad beyond the wall brings its own deck.
        BlockState wall = Build.s(Blocks.SMOOTH_SANDSTONE);
        BlockState cut = Build.s(Blocks.CUT_SANDSTONE);
        BlockState floor = Build.s(Blocks.SANDSTONE);
        BlockState roof = Build.s(Blocks.LIGHT_GRAY_TERRACOTTA);
        // walled holy city
        b.foundation(-24, -24, 24, 34, floor);
        // Clearing runs to z 34 so the pad outside the south wall has open space above it.
        b.clear(-24, 1, -24, 24, 18, 34);
        b.box(-24, 0, -24, 24, 0, 24, floor);
        // There are five wall segments: the north wall, the south wall in two halves leaving a gap
        // at x -5 to 5 for the checkpoint, and the west and east walls.
        for (int[] w : new int[][]{{-24, -24, 24, -24}, {-24, 24, -6, 24}, {6, 24, 24, 24},
                {-24, -24, -24, 24}, {24, -24, 24, 24}}) b.box(w[0], 1, w[1], w[2], 6, w[3], wall);
        // inner temple tower
        b.cyl(0, -16, 1, 9, 7, cut, true);
        // The temple tower is a hollow ring of radius 7 at (0, -16), from y 1 to 9, under a dome
        // from y 10. Its door is cleared through the south side at z -9. The crystal sits on the
        // dome top at 17, and an amethyst disc of radius 2 covers the centre of the floor.
        b.dome(0, 10, -16, 7, roof, false);
        b.clear(-1, 1, -9, 1, 4, -9);
        // crystal on the dome, crystal floor inside
        b.set(0, 17, -16, Blocks.AMETHYST_CLUSTER);
        b.cyl(0, -16, 1, 1, 2, Build.s(Blocks.AMETHYST_BLOCK), false);
        // market stalls
        for (int i = 0; i < 6; i++) {
            // Six stalls stand in two rows of three: x -16, 0 and 16, at z 4 for i 0 to 2 and at z
            // 14 for i 3 to 5. Even i get red awnings and odd i get orange.
            int x = -16 + (i % 3) * 16, z = i < 3 ? 4 : 14;
            b.box(x - 2, 1, z, x + 2, 1, z, Build.s(Blocks.BARREL));
            b.box(x - 2, 1, z - 1, x - 2, 3, z - 1, Build.s(Blocks.SPRUCE_FENCE));
            b.box(x + 2, 1, z - 1, x + 2, 3, z - 1, Build.s(Blocks.SPRUCE_FENCE));
            b.box(x - 3, 4, z - 2, x + 3, 4, z + 1, Build.s(i % 2 == 0 ? Blocks.RED_WOOL : Blocks.ORANGE_WOOL));
        }
        // checkpoint gate with two stormtroopers
        b.box(-6, 1, 20, -4, 3, 22, Build.s(Blocks.GRAY_CONCRETE));
        // Gray posts at x -6 to -4 and 4 to 6, z 20 to 22, leave an opening at x -3 to 3 inside
        // the wall gap, with a lintel across them at y 4. The troopers stand just inside the city
        // at z 18.
        b.box(4, 1, 20, 6, 3, 22, Build.s(Blocks.GRAY_CONCRETE));
        b.box(-6, 4, 20, 6, 4, 22, Build.s(Blocks.LIGHT_GRAY_CONCRETE));
        b.spawn(ModEntities.STORMTROOPER.get(), -5, 1, 18, 0);
        b.spawn(ModEntities.STORMTROOPER.get(), 5, 1, 18, 0);
        pad(b, 0, 32, 6, cut);
        // Arrival is the pad at z 32, outside the south wall.
        return b.o.offset(0, 1, 32);
    }

    // Eadu - research facility beside the landing pad
    static BlockPos eadu(Build b) {
        // The pad lies at the origin, and the building stands 12 blocks south of it, from z 12 to
        // 26.
        BlockState plate = Build.s(Blocks.POLISHED_DEEPSLATE);
        BlockState wall = Build.s(Blocks.DEEPSLATE_TILES);
        BlockState light = Build.s(Blocks.SEA_LANTERN);
        pad(b, 0, 0, 7, plate);
        // main building
        b.foundation(-6, 12, 6, 26, Build.s(Blocks.DEEPSLATE));
        // The room starts at y 1 on its foundation, and its double doors face the pad through the
        // north wall at z 12.
        b.room(-6, 1, 12, 6, 7, 26, wall, plate, Build.s(Blocks.POLISHED_BLACKSTONE));
        b.clear(-1, 1, 12, 1, 3, 12);                 // double doors
        for (int x = -4; x <= 4; x += 4) b.set(x, 5, 12, Blocks.GLASS);
        // console with a lectern
        b.box(-3, 1, 22, 3, 2, 24, Build.s(Blocks.LIGHT_GRAY_CONCRETE));
        b.set(0, 3, 23, Blocks.LECTERN);
        // balcony stair
        for (int k = 0; k < 6; k++) b.set(-7, 1 + k, 8 - k * 2,
                Blocks.POLISHED_BLACKSTONE_STAIRS);
        // A 3-wide path at y 0 links the pad edge at z 7 to the door at z 11. The six balcony
        // stairs before it climb along x -7, from y 1 at z 8 to y 6 at z -2, two blocks of z per
        // step.
        b.box(-1, 0, 7, 1, 0, 11, plate);
        for (int z = 8; z <= 26; z += 6) {
            b.set(-7, 8, z, light);
            b.set(7, 8, z, light);
        }
        // Arrival is one above the pad centre at the origin.
        return b.o.offset(0, 1, 0);
    }

    // Scarif - Citadel tower, landing pads and the beach
    static BlockPos scarif(Build b) {
        // The beach is cleared to y 50 over 61 by 61 blocks, enough for the tower's cap at y 44.
        BlockState white = Build.s(Blocks.WHITE_CONCRETE);
        BlockState grey = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState dark = Build.s(Blocks.GRAY_CONCRETE);
        BlockState sand = Build.s(Blocks.SAND);
        b.foundation(-30, -30, 30, 30, sand);
        b.clear(-30, 1, -30, 30, 50, 30);
        // A sand disc of radius 30 is laid at y 0 over the cleared ground.
        b.cyl(0, 0, 0, 0, 30, sand, false);
        // Citadel tower
        b.cyl(0, -14, 1, 40, 6, grey, true);
        // The tower is a hollow ring of radius 6 at (0, -14) from y 1 to 40. Above it sit a solid
        // disc of radius 9 and a cap of radius 3, and white floors of radius 5 are laid inside
        // every 6 blocks from y 6 to 36.
        b.cyl(0, -14, 41, 42, 9, white, false);      // data-vault bulb
        b.cyl(0, -14, 43, 44, 3, dark, false);
        b.cyl(0, -14, 1, 1, 5, white, false);        // base floor
        // The door is cut through the tower's south side at z -8. Inside, scaffolding goes in
        // every 2 blocks of height, alternating between two corners. At y 2, y % 4 is 2 and y / 2
        // is odd, giving (-3, -17); at y 4 it gives (3, -11).
        b.clear(-1, 1, -8, 1, 4, -8);
        // interior floors
        for (int y = 6; y < 40; y += 6) b.cyl(0, -14, y, y, 5, white, false);
        // scaffolding up the inside of the shaft
        for (int y = 2; y < 40; y += 2)
            b.set(y % 4 == 0 ? 3 : -3, y, -14 + (y / 2 % 2 == 0 ? 3 : -3),
                    Blocks.SCAFFOLDING);
        // landing strip
        b.box(-12, 0, -2, 12, 0, 2, dark);
        // two landing pads flank the base
        pad(b, -18, 12, 6, white);
        // Two pads flank the landing strip at x -18 and 18, both at z 12.
        pad(b, 18, 12, 6, white);
        // palms along the beach
        for (int k = -2; k <= 2; k++) {
            // Five palm stubs stand at x -32 to -20, three apart, along z 22.
            b.set(-26 + k * 3, 1, 22, Blocks.JUNGLE_LOG);
            b.set(-26 + k * 3, 2, 22, Blocks.JUNGLE_LEAVES);
        }
        // Arrival is on the east pad at (18, 12), not at the origin.
        return b.o.offset(18, 1, 12);
    }

    // Corellia - Coronet streets and shipyard quay
    static BlockPos corellia(Build b) {
        // The street is cleared to y 20 and paved at y 0 across the whole 57 by 57 area.
        BlockState brick = Build.s(Blocks.STONE_BRICKS);
        BlockState metal = Build.s(Blocks.IRON_BLOCK);
        BlockState road = Build.s(Blocks.POLISHED_ANDESITE);
        BlockState roof = Build.s(Blocks.GRAY_CONCRETE);
        // row of workshops
        b.foundation(-28, -28, 28, 28, Build.s(Blocks.STONE));
        b.clear(-28, 1, -28, 28, 20, 28);
        b.box(-28, 0, -28, 28, 0, 28, road);
        // There are four workshops at x -24, -10, 4 and 18. Each is an 11 by 13 room with a door
        // in its south wall at z -14 and a metal strip along its north roof edge.
        for (int i = 0; i < 4; i++) {
            int x = -24 + i * 14;
            b.room(x, 1, -26, x + 10, 8, -14, brick, road, roof);
            b.clear(x + 4, 1, -14, x + 6, 4, -14);
            b.box(x, 9, -26, x + 10, 9, -26, metal); // pipework above
        }
        // waterfront
        b.box(-28, 0, 22, 28, 0, 28, Build.s(Blocks.WATER));
        b.box(-6, 1, 0, -6, 6, 4, metal);             // checkpoint arch
        b.box(6, 1, 0, 6, 6, 4, metal);
        b.box(-6, 7, 0, 6, 7, 4, metal);
        // The checkpoint arch spans x -6 to 6 over z 0 to 4. A yellow line crosses it at z 2, and
        // two troopers stand inside it at z 3.
        b.box(-5, 1, 2, 5, 1, 2, Build.s(Blocks.YELLOW_CONCRETE));
        b.spawn(ModEntities.STORMTROOPER.get(), -3, 1, 3, 0);
        b.spawn(ModEntities.STORMTROOPER.get(), 3, 1, 3, 0);
        // fence posts
        for (int x = -24; x <= 24; x += 8)
            b.box(x, 1, 10, x, 5, 10, Build.s(Blocks.IRON_BARS));
        // Iron-bar posts every 8 blocks along z 10 separate the street from the pad at z 16.
        pad(b, 0, 16, 5, road);
        // Arrival is the pad centre at z 16.
        return b.o.offset(0, 1, 16);
    }

    // Vandor-1 - landing pad, timber lodge and train rail
    static BlockPos vandor(Build b) {
        // The pad is at the origin, and the lodge stands east of it.
        BlockState plank = Build.s(Blocks.SPRUCE_PLANKS);
        BlockState log = Build.s(Blocks.SPRUCE_LOG);
        BlockState stone = Build.s(Blocks.STONE_BRICKS);
        BlockState rail = Build.s(Blocks.IRON_BLOCK);
        pad(b, 0, 0, 6, Build.s(Blocks.POLISHED_ANDESITE));
        // timber lodge
        b.foundation(10, -8, 22, 4, stone);
        // The lodge covers x 10 to 22 and z -8 to 4. Log posts are redrawn at its four corners,
        // and its door is in the west wall at z -2 to -1.
        b.room(10, 1, -8, 22, 6, 4, plank, plank, Build.s(Blocks.SPRUCE_SLAB));
        b.clear(10, 1, -2, 10, 3, -1);
        for (int[] c : new int[][]{{10, -8}, {22, -8}, {10, 4}, {22, 4}})
            b.box(c[0], 1, c[1], c[0], 6, c[1], log);
        b.set(16, 1, 2, Blocks.CAMPFIRE);
        // elevated rail on stone piers
        for (int x = -40; x <= 40; x++) {
            // The rail runs 81 blocks along x at y 16, 3 wide on z -27 to -25. Piers go in where x
            // % 10 is 0, which under Java's remainder covers -40, -30 and so on up to 40: nine
            // piers from y -8 up to 15.
            int z = -26;
            b.box(x, 16, z - 1, x, 16, z + 1, rail);
            if (x % 10 == 0) b.box(x, -8, z, x, 15, z, stone);
        }
        return b.o.offset(0, 1, 0);
    }

    // Takodana - Maz's castle
    static BlockPos takodana(Build b) {
        // The castle room spans x -12 to 12 and y 1 to 12. Its gate is cut through the south wall
        // at z 12, and the pad lies outside it at z 26.
        BlockState wall = Build.s(Blocks.STONE_BRICKS);
        BlockState moss = Build.s(Blocks.MOSSY_STONE_BRICKS);
        BlockState floor = Build.s(Blocks.DARK_OAK_PLANKS);
        b.foundation(-14, -14, 14, 14, wall);
        b.room(-12, 1, -12, 12, 12, 12, wall, floor, Build.s(Blocks.DARK_OAK_SLAB));
        // corner towers
        for (int[] c : new int[][]{{-12, -12}, {12, -12}, {-12, 12}, {12, 12}}) {
            // The towers are hollow rings of radius 3 at the room's four corners, rising to y 18
            // with a slab crown at 19.
            b.cyl(c[0], c[1], 1, 18, 3, moss, true);
            b.cyl(c[0], c[1], 19, 19, 3.5, Build.s(Blocks.STONE_BRICK_SLAB), false);
        }
        b.clear(-2, 1, 12, 2, 5, 12);        // curtain-wall gate
        // banners over the gate
        for (int x = -10; x <= 10; x += 4)
            b.box(x, 8, 13, x, 11, 13, Build.s((x % 8 == 0) ? Blocks.RED_WOOL : Blocks.YELLOW_WOOL));
        // bar counter and cellar hatch
        b.box(-8, 1, -6, 8, 1, -6, Build.s(Blocks.SPRUCE_PLANKS));
        b.box(-8, 2, -6, 8, 2, -6, Build.s(Blocks.SPRUCE_SLAB));
        // The cellar hatch is set into the floor layer at y 0, north of the bar counter.
        b.set(0, 0, -9, Blocks.SPRUCE_TRAPDOOR);
        pad(b, 0, 26, 6, Build.s(Blocks.POLISHED_ANDESITE));
        // Arrival is the pad centre at z 26.
        return b.o.offset(0, 1, 26);
    }

    // Starkiller - command building plus the weapon tower
    static BlockPos starkiller(Build b) {
        // The pad is at the origin. The command building stands north at z -30 to -14 with its
        // entrance in the south wall facing the pad, and the weapon tower is a separate hollow
        // column 30 blocks east at z -30.
        BlockState black = Build.s(Blocks.BLACK_CONCRETE);
        BlockState grey = Build.s(Blocks.GRAY_CONCRETE);
        BlockState red = Build.s(Blocks.RED_CONCRETE);
        pad(b, 0, 0, 8, grey);
        // command building
        b.foundation(-10, -30, 10, -14, grey);
        b.room(-10, 1, -30, 10, 10, -14, black, grey, black);
        b.clear(-4, 1, -14, 4, 7, -14);            // entrance
        b.box(-10, 10, -22, 10, 10, -22, red);     // red stripe across the roof
        // weapon tower
        b.cyl(30, -30, 1, 40, 5, grey, true);      // column
        b.cyl(30, -30, 41, 44, 8, black, false);   // tower head
        // The lamp is placed with its LIT property already true rather than next to a power
        // source.
        b.set(30, 45, -30, Blocks.REDSTONE_LAMP.defaultBlockState()
                .setValue(RedstoneLampBlock.LIT, true)); // lit beacon
        // Arrival is one above the pad centre at the origin.
        return b.o.offset(0, 1, 0);
    }

    // Ahch-To - island with Jedi huts
    static BlockPos ahch_to(Build b) {
        // The island top is a 33 by 33 grass layer with air cleared to y 14.
        BlockState moss = Build.s(Blocks.MOSSY_COBBLESTONE);
        b.foundation(-16, -16, 16, 16, Build.s(Blocks.STONE));
        b.box(-16, 0, -16, 16, 0, 16, Build.s(Blocks.GRASS_BLOCK));
        b.clear(-16, 1, -16, 16, 14, 16);
        // stone huts scattered over the island
        for (int[] h : new int[][]{{-8, -6}, {-2, -10}, {5, -7}, {9, 0}, {-9, 3}}) {
            // Each hut is a hollow mossy dome of radius 3 with a two-high door cut on its south
            // side at z + 3.
            b.dome(h[0], 1, h[1], 3, moss, true);
            b.clear(h[0], 1, h[1] + 3, h[0], 2, h[1] + 3);
        }
        b.box(0, 1, 6, 0, 7, 6, Build.s(Blocks.DARK_OAK_WOOD)); // the First Tree
        // The leaf dome sits on the top of the 7-high trunk, and the bookshelf row stands directly
        // in front of it at z 5.
        b.dome(0, 7, 6, 3, Build.s(Blocks.DARK_OAK_LEAVES), false);
        // the sacred texts
        b.box(-1, 1, 5, 1, 1, 5, Build.s(Blocks.CHISELED_BOOKSHELF));
        // standing stones for the temple ruins
        b.cyl(0, -14, 1, 1, 3, Build.s(Blocks.STONE_BRICKS), false);
        // The ruin is a stone-brick disc of radius 3 at y 1 around (0, -14), with a short bar at y
        // 2 across its centre.
        b.box(-1, 2, -14, 1, 2, -14, Build.s(Blocks.STONE_BRICKS));
        // Arrival is at z 12, south of the tree.
        return b.o.offset(0, 1, 12);
    }

    // Cantonica - casino by the sea
    static BlockPos cantonica(Build b) {
        // The casino hall ends at z -8. The sea at z 8 to 22, the coarse strip along the north
        // edge and the pad are all laid after it.
        BlockState sand = Build.s(Blocks.SMOOTH_SANDSTONE);
        BlockState gold = Build.s(Blocks.GOLD_BLOCK);
        BlockState glass = Build.s(Blocks.ORANGE_STAINED_GLASS);
        b.foundation(-22, -26, 22, 22, sand);
        b.clear(-22, 1, -26, 22, 20, 22);
        // casino hall with gold trim
        b.room(-14, 1, -24, 14, 12, -8, sand, Build.s(Blocks.RED_CARPET),
                Build.s(Blocks.CUT_SANDSTONE));
        // Along the casino front at z -8, glass columns rise from y 2 to 9 every 4 blocks with a
        // gold block at y 12. The doorway is then cleared through them.
        for (int x = -12; x <= 12; x += 4) {
            b.box(x, 2, -8, x, 9, -8, glass);
            b.set(x, 12, -8, gold);
        }
        b.clear(-2, 1, -8, 2, 5, -8);
        // gaming tables
        for (int x = -10; x <= 10; x += 5)
            for (int z = -20; z <= -12; z += 4)
                b.set(x, 1, z, Blocks.GREEN_CARPET);
        // the sea
        b.box(-22, 0, 8, 22, 0, 22, Build.s(Blocks.WATER));
        b.box(-20, 0, -26, 20, 0, -25, Build.s(Blocks.COARSE_DIRT));
        // The pad at z 2 is drawn last, between the casino front and the sea.
        pad(b, 0, 2, 5, sand);
        // Arrival is the pad centre at z 2.
        return b.o.offset(0, 1, 2);
    }

    // Crait - rebel base in the salt cliff
    static BlockPos crait(Build b) {
        // The cliff is a solid block 61 wide behind the base at z -40 to -30. The gate opening is
        // cut and then filled with iron panels at z -30, and the bunker room follows behind it
        // from z -40 to -32.
        BlockState salt = Build.s(Blocks.WHITE_CONCRETE);
        BlockState red = Build.s(Blocks.RED_TERRACOTTA);
        BlockState door = Build.s(Blocks.IRON_BLOCK);
        // the Rebel bunker cut into the salt cliff
        b.box(-30, 1, -40, 30, 24, -30, salt);       // cliff wall behind
        b.clear(-8, 1, -32, 8, 12, -30);             // the great blast door
        b.box(-8, 1, -30, 8, 12, -30, door);         // shield-gate panels
        b.room(-8, 1, -40, 8, 12, -32, Build.s(Blocks.STONE),
                Build.s(Blocks.STONE), Build.s(Blocks.STONE));
        // red trenches in the salt
        for (int z = -26; z <= 6; z++)
            for (int x : new int[]{-18, 18}) b.set(x, 0, z, red);
        for (int x = -18; x <= 18; x++) b.set(x, 0, -6, red); // cross trench
        // The pad at z 10 lies between the two long trenches at x -18 and 18, which run from z -26
        // to 6.
        pad(b, 0, 10, 6, salt);
        return b.o.offset(0, 1, 10);
    }

    // Pasaana - festival grounds
    static BlockPos pasaana(Build b) {
        // The six wool colours are cycled by index, so pole i and pole i + 6 share a colour and
        // each colour appears twice on the ring.
        Block[] cols = {Blocks.MAGENTA_WOOL, Blocks.ORANGE_WOOL, Blocks.YELLOW_WOOL,
                Blocks.LIGHT_BLUE_WOOL, Blocks.LIME_WOOL, Blocks.RED_WOOL};
        b.foundation(-18, -18, 18, 18, Build.s(Blocks.SANDSTONE));
        b.clear(-18, 1, -18, 18, 14, 18);
        // festival floor
        b.cyl(0, 0, 0, 0, 16, Build.s(Blocks.SMOOTH_SANDSTONE), false);
        // Twelve poles stand every 30 degrees at radius 13. Each is a fence from y 1 to 8 topped
        // with wool at 9, with a lantern replacing the fence at y 7.
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            int x = (int) Math.round(Math.cos(a) * 13), z = (int) Math.round(Math.sin(a) * 13);
            b.box(x, 1, z, x, 8, z, Build.s(Blocks.SPRUCE_FENCE));
            b.set(x, 9, z, cols[i % cols.length]);   // banner strand tops
            b.set(x, 7, z, Blocks.LANTERN);
        }
        // colored awnings
        for (int i = 0; i < 4; i++) {
            // Four awnings stand at x -9, -3, 3 and 9 over z -9 to -6, coloured cols[(i + 2) % 6]:
            // yellow, light blue, lime and red.
            int x = -9 + i * 6;
            b.box(x - 2, 4, -9, x + 2, 4, -6, Build.s(cols[(i + 2) % cols.length]));
            b.box(x - 2, 1, -9, x - 2, 3, -9, Build.s(Blocks.SPRUCE_FENCE));
            b.box(x + 2, 1, -9, x + 2, 3, -9, Build.s(Blocks.SPRUCE_FENCE));
        }
        pad(b, 0, 26, 6, Build.s(Blocks.CUT_SANDSTONE));
        return b.o.offset(0, 1, 26);
    }

    // Kijimi - stone city of towers
    static BlockPos kijimi(Build b) {
        // Each tower entry is {x, z, height}.
        BlockState stone = Build.s(Blocks.STONE_BRICKS);
        BlockState dark = Build.s(Blocks.DARK_OAK_PLANKS);
        BlockState roof = Build.s(Blocks.DEEPSLATE_TILES);
        b.foundation(-20, -20, 20, 20, Build.s(Blocks.COBBLESTONE));
        b.clear(-20, 1, -20, 20, 22, 20);
        // stone towers with lit windows
        for (int[] t : new int[][]{{-12, -12, 14}, {-12, 6, 10}, {10, -10, 18}, {12, 8, 12}, {0, -16, 9}}) {
            // Each tower is a 7 by 7 room from y 1 to its height. Orange glass goes in every 4
            // blocks from y 3 on its south face, and a two-high door is cut at the bottom of the
            // same face.
            b.room(t[0] - 3, 1, t[1] - 3, t[0] + 3, t[2], t[1] + 3, stone, dark, roof);
            for (int y = 3; y < t[2]; y += 4) b.set(t[0], y, t[1] + 3, Blocks.ORANGE_STAINED_GLASS);
            b.clear(t[0], 1, t[1] + 3, t[0], 2, t[1] + 3);
        }
        // gate in the north wall
        b.box(-2, 1, -20, 2, 7, -20, stone);
        // The gate is a 5-wide stone wall at z -20 with a 3-wide, 5-high opening cut through it.
        b.clear(-1, 1, -20, 1, 5, -20);
        pad(b, 0, 10, 5, Build.s(Blocks.POLISHED_ANDESITE));
        return b.o.offset(0, 1, 10);
    }

    // Kef Bir - Death Star wreckage
    static BlockPos kef_bir(Build b) {
        // The pad is at the origin, and the wreckage lies far to the north around z -60.
        BlockState hull = Build.s(Blocks.GRAY_CONCRETE);
        BlockState dark = Build.s(Blocks.DEEPSLATE_TILES);
        pad(b, 0, 0, 6, Build.s(Blocks.POLISHED_BASALT));
        // curved outer hull ribs sunk into the ground
        for (int k = 0; k < 40; k++) {
            // Forty ribs swing from -60 to +57 degrees in 3-degree steps along an ellipse 70
            // across in x and 30 deep in z, centred at z -60. Rib 0 lands at (35, -86) and rib 20
            // at (70, -60). Each is 3 by 2 and rises from y -20 to 10 plus up to 6 by sin(0.3 k),
            // so the tops range from 4 to 16; every fifth rib is dark.
            double a = Math.toRadians(-60 + k * 3);
            int x = (int) Math.round(Math.cos(a) * 70);
            int z = -60 + (int) Math.round(Math.sin(a) * 30);
            b.box(x, -20, z, x + 2, 10 + (int) (Math.sin(k * 0.3) * 6), z + 1,
                    k % 5 == 0 ? dark : hull);
        }
        // hollow hull block with an entrance
        b.box(-4, 12, -62, 4, 18, -56, dark);
        // The interior is cleared one block inside every face of the dark box, leaving a 7 by 5 by
        // 5 hollow.
        b.clear(-3, 13, -61, 3, 17, -57);
        return b.o.offset(0, 1, 0);
    }

    // Exegol - Sith temple
    static BlockPos exegol(Build b) {
        // Eight monoliths stand at radius 13, every 45 degrees. Each is 14 high with crying
        // obsidian at y 15.
        BlockState black = Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS);
        BlockState dark = Build.s(Blocks.BLACKSTONE);
        b.foundation(-16, -16, 16, 16, dark);
        b.clear(-16, 1, -16, 16, 24, 16);
        // ring of monoliths
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            int x = (int) Math.round(Math.cos(a) * 13), z = (int) Math.round(Math.sin(a) * 13);
            b.box(x, 1, z, x, 14, z, black);
            b.set(x, 15, z, Blocks.CRYING_OBSIDIAN);
        }
        // stair down into the pit
        b.box(-3, 0, -3, 3, 0, 3, Build.s(Blocks.AIR));
        // The pit stair descends toward +z. Step k is a 5-wide stair row at y -k and z -3 + k with
        // four blocks of headroom cleared above it, so step 9 ends at y -9, z 6.
        for (int k = 0; k < 10; k++) {
            b.clear(-2, -k + 1, -3 + k, 2, -k + 4, -3 + k);
            b.box(-2, -k, -3 + k, 2, -k, -3 + k, Build.s(Blocks.POLISHED_BLACKSTONE_STAIRS));
        }
        pad(b, 0, 26, 6, black);
        // Arrival is the pad at z 26, south of the ring.
        return b.o.offset(0, 1, 26);
    }

    // Korriban - valley of tombs
    static BlockPos korriban(Build b) {
        // The valley runs from z -40 to 4 between two solid cliffs, at x -14 to -10 and x 10 to
        // 14.
        BlockState rock = Build.s(Blocks.RED_SANDSTONE);
        BlockState cut = Build.s(Blocks.CUT_RED_SANDSTONE);
        BlockState dark = Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS);
        b.foundation(-14, -40, 14, 14, rock);
        b.clear(-14, 1, -40, 14, 24, 14);
        b.box(-14, 1, -40, -10, 18, 4, rock);        // sandstone cliffs
        b.box(10, 1, -40, 14, 18, 4, rock);
        // tomb doors in the cliff faces
        for (int z = -36; z <= -4; z += 8) {
            for (int sx : new int[]{-1, 1}) {
                // x = sx * 10 is the inner face of each cliff. Each side gets five tombs, at z
                // -36, -28, -20, -12 and -4. A tomb is a cut frame 5 wide, with its opening
                // cleared and then filled with dark stone, and chiseled pillars one block into the
                // valley at x - sx on both sides.
                int x = sx * 10;
                b.box(x, 1, z - 2, x, 7, z + 2, cut);          // portal frame
                b.clear(x, 1, z - 1, x, 5, z + 1);
                b.box(x, 1, z - 1, x, 5, z + 1, dark);         // sealed with dark stone
                b.box(x - sx, 1, z - 3, x - sx, 6, z - 3, Build.s(Blocks.CHISELED_RED_SANDSTONE));
                b.box(x - sx, 1, z + 3, x - sx, 6, z + 3, Build.s(Blocks.CHISELED_RED_SANDSTONE));
            }
        }
        // inner chamber
        b.room(-6, 1, 4, 6, 10, 12, dark, Build.s(Blocks.POLISHED_BLACKSTONE), dark);
        // The chamber at the valley's south end, z 4 to 12, gets its door in the wall facing the
        // valley at z 4.
        b.clear(-1, 1, 4, 1, 4, 4);
        // The pad at z -20 sits between the two tomb rows.
        pad(b, 0, -20, 5, cut);
        return b.o.offset(0, 1, -20);
    }

    // Bogano - vault rock and a hut
    static BlockPos bogano(Build b) {
        // The vault rock is a solid stone cylinder of radius 8 at (0, -24) from y 1 to 30, so its
        // south face is at z -16, where the door frame goes. The hut stands east at x 12 to 18
        // with a door in its west wall.
        BlockState stone = Build.s(Blocks.STONE);
        BlockState mossy = Build.s(Blocks.MOSSY_STONE_BRICKS);
        BlockState wood = Build.s(Blocks.SPRUCE_PLANKS);
        b.cyl(0, -24, 1, 30, 8, stone, false);               // vault rock
        b.box(-3, 1, -16, 3, 8, -16, mossy);                 // vault door frame
        b.box(-2, 2, -16, 2, 7, -16, Build.s(Blocks.CHISELED_STONE_BRICKS));
        // hut
        b.room(12, 1, 4, 18, 5, 10, wood, wood, Build.s(Blocks.SPRUCE_SLAB));
        b.clear(12, 1, 6, 12, 2, 6);
        pad(b, 0, 8, 6, Build.s(Blocks.POLISHED_ANDESITE));
        return b.o.offset(0, 1, 8);
    }

    // Geonosis - arena
    static BlockPos geonosis(Build b) {
        // The arena is centred on the origin, and the pad lies 36 blocks south of it, reached by
        // the path at z 26 to 30.
        BlockState wall = Build.s(Blocks.RED_SANDSTONE);
        BlockState tier = Build.s(Blocks.CUT_RED_SANDSTONE);
        BlockState floor = Build.s(Blocks.RED_SAND);
        BlockState dark = Build.s(Blocks.TERRACOTTA);
        b.foundation(-30, -30, 30, 44, Build.s(Blocks.RED_SANDSTONE));
        b.clear(-30, 1, -30, 30, 20, 30);
        // arena: sand floor and stepped walls
        b.cyl(0, 0, 0, 0, 26, floor, false);
        // Six ring tiers, each 2 high, run from y 1 to 12. Each tier is one block wider than the
        // last (radius 20 to 25) and alternates wall and cut stone, so the stands lean outward;
        // the rim ring at y 13 has radius 26.
        for (int k = 0; k < 6; k++)
            b.cyl(0, 0, 1 + k * 2, 2 + k * 2, 20 + k, k % 2 == 0 ? wall : tier, true);
        b.cyl(0, 0, 13, 13, 26, dark, true);         // top rim spectator wall
        // execution pillars with chains
        for (int a = 0; a < 3; a++) {
            // Three pillars stand at x -6, 0 and 6 along z 2, with chains on their north side at y
            // 5 and 6.
            int x = (a - 1) * 6;
            b.box(x, 1, 2, x, 7, 2, Build.s(Blocks.SMOOTH_RED_SANDSTONE));
            b.box(x, 5, 1, x, 6, 1, Build.s(Blocks.CHAIN));
        }
        // spectator box
        b.box(-4, 9, 22, 4, 11, 26, tier);
        b.box(-3, 12, 23, 3, 12, 25, Build.s(Blocks.ORANGE_WOOL));
        b.clear(-2, 1, -26, 2, 5, -18);              // gate
        pad(b, 0, 36, 6, Build.s(Blocks.SMOOTH_RED_SANDSTONE));
        // The path runs from the arena rim at z 26 to the pad's north edge at z 30.
        b.box(-2, 0, 26, 2, 0, 30, Build.s(Blocks.SMOOTH_RED_SANDSTONE));
        return b.o.offset(0, 1, 36);
    }

    // Utapau - sinkhole cliffside
    static BlockPos utapau(Build b) {
        // The shaft is cut first: an air cylinder of radius 18 from y -30 to 2, then a stone floor
        // at -31 and water of radius 16 from -30 to -28. The ledges and pad drawn later therefore
        // stand in open space.
        BlockState ledge = Build.s(Blocks.SMOOTH_STONE);
        BlockState bldg = Build.s(Blocks.POLISHED_DIORITE);
        BlockState roof = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        // sinkhole shaft cut from the land
        b.cyl(0, 0, -30, 2, 18, Build.s(Blocks.AIR), false);
        b.cyl(0, 0, -31, -31, 18, Build.s(Blocks.STONE), false);
        b.cyl(0, 0, -30, -28, 16, Build.s(Blocks.WATER), false);
        // cliffside steps of structures hugging the wall
        for (int k = 0; k < 4; k++) {
            // There are four levels, at y -24, -18, -12 and -6. Each has six ledges of radius 3.5
            // at radius 15, and each level is turned a further 0.5 radians. Ledges a 0, 2 and 4
            // carry a small domed building with a glass window on its west side.
            int y = -24 + k * 6;
            for (int a = 0; a < 6; a++) {
                double t = a * Math.PI / 3 + k * 0.5;
                int x = (int) Math.round(Math.cos(t) * 15), z = (int) Math.round(Math.sin(t) * 15);
                b.cyl(x, z, y, y, 3.5, ledge, false);
                if (a % 2 == 0) {
                    b.cyl(x, z, y + 1, y + 3, 2.2, bldg, true);
                    b.dome(x, y + 4, z, 2.4, roof, false);
                    b.set(x - 1, y + 2, z, Blocks.GLASS);
                }
            }
        }
        // landing ledge inside the shaft
        b.cyl(0, -14, -12, -12, 6, ledge, false);
        // The landing ledge is a disc of radius 6 at (0, -14) and y -12, with a yellow centre of
        // radius 1.5.
        b.cyl(0, -14, -12, -12, 1.5, Build.s(Blocks.YELLOW_CONCRETE), false);
        // spiral of slabs down the shaft
        for (int y = -29; y <= 0; y++) {
            // Thirty slabs from y -29 to 0 turn 0.4 radians per block at radius 17, just inside
            // the shaft wall at 18.
            double t = y * 0.4;
            b.set((int) Math.round(Math.cos(t) * 17), y, (int) Math.round(Math.sin(t) * 17),
                    Build.s(Blocks.SMOOTH_STONE_SLAB));
        }
        // The surface pad at z -26 lies outside the shaft, since its centre is 26 from the axis
        // and 26 - 5 is more than 18.
        pad(b, 0, -26, 5, ledge);
        return b.o.offset(0, 1, -26);
    }

    // Bespin - Cloud City
    static BlockPos bespin(Build b) {
        // The city is a quartz disc of radius 30 at y 0, with white discs of 27 and 22 below it;
        // the narrowing underside continues from y -3 down to -44.
        BlockState white = Build.s(Blocks.WHITE_CONCRETE);
        BlockState quartz = Build.s(Blocks.SMOOTH_QUARTZ);
        BlockState glass = Build.s(Blocks.ORANGE_STAINED_GLASS);
        BlockState trim = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        // the city disc and its tapering underside
        b.cyl(0, 0, 0, 0, 30, quartz, false);
        b.cyl(0, 0, -1, -1, 27, white, false);
        b.cyl(0, 0, -2, -2, 22, white, false);
        // The underside radius is 14 + 0.25 y, floored at 3: 13.25 at y -3, 4 at y -40 and 3 at y
        // -44.
        for (int y = -3; y > -45; y--) b.cyl(0, 0, y, y, Math.max(3, 14 + y * 0.25), white, false);
        // The tower is a hollow white ring of radius 7 from y 1 to 26. Glass rings replace it
        // every 4 blocks from y 3 to 23, and a quartz dome sits from y 26.
        b.cyl(0, 0, 1, 26, 7, white, true);          // central tower
        for (int y = 3; y <= 24; y += 4) b.cyl(0, 0, y, y, 7, glass, true);
        b.dome(0, 26, 0, 7, quartz, false);
        // light towers around the rim
        for (int a = 0; a < 10; a++) {
            // Ten light towers stand every 36 degrees at radius 24. Their heights cycle through 6,
            // 9 and 12 by a % 3, each with a lantern one above.
            double t = a * Math.PI / 5;
            int x = (int) Math.round(Math.cos(t) * 24), z = (int) Math.round(Math.sin(t) * 24);
            b.box(x, 1, z, x, 6 + (a % 3) * 3, z, trim);
            b.set(x, 7 + (a % 3) * 3, z, Blocks.SEA_LANTERN);
        }
        // landing pad
        pad(b, 0, -20, 6, quartz);
        // The storm shelter is a hollow ring of radius 3 at (18, 6), with a solid blackstone block
        // at its centre on y 1.
        b.cyl(18, 6, 1, 3, 3, Build.s(Blocks.POLISHED_BLACKSTONE), true); // storm shelter
        b.set(18, 1, 6, Blocks.POLISHED_BLACKSTONE);
        // Arrival is one above the pad centre at z -20.
        return b.o.offset(0, 1, -20);
    }

    // wild landmarks outdoors ----------------------------------------------

    public static void iceCave(Build b) {
        // Everything is relative to the cave centre. The cave is an ice shell of radius 10,
        // hollowed to 9, with a snow floor of radius 9 at y 0.
        BlockState ice = Build.s(Blocks.PACKED_ICE);
        BlockState blue = Build.s(Blocks.BLUE_ICE);
        BlockState snow = Build.s(Blocks.SNOW_BLOCK);
        b.foundation(-11, -11, 11, 11, snow);
        b.dome(0, 0, 0, 10, ice, true);
        b.dome(0, 0, 0, 9, Build.s(Blocks.AIR), false);
        b.cyl(0, 0, 0, 0, 9, snow, false);
        // bones and snow on the floor
        for (int k = 0; k < 14; k++) {
            // Fourteen floor items step 2.4 radians apart at radius 3 plus k % 5, so 3 to 7. Items
            // with k divisible by 3 (0, 3, 6, 9 and 12) are bone blocks; the rest are snow layers.
            double a = k * 2.4;
            int x = (int) Math.round(Math.cos(a) * (3 + k % 5));
            int z = (int) Math.round(Math.sin(a) * (3 + k % 5));
            b.set(x, 1, z, k % 3 == 0 ? Blocks.BONE_BLOCK : Blocks.SNOW);
        }
        // icicles hanging from the ceiling
        for (int k = 0; k < 10; k++) {
            // Ten downward dripstone tips hang at radius 5 and y 7. They are spaced 0.63 radians
            // apart, so together they span about 6.3 radians, close to a full circle.
            double a = k * 0.63;
            int x = (int) Math.round(Math.cos(a) * 5), z = (int) Math.round(Math.sin(a) * 5);
            b.set(x, 7, z, Blocks.POINTED_DRIPSTONE.defaultBlockState()
                    .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN));
        }
        b.box(-1, 1, -12, 1, 3, -9, Build.s(Blocks.AIR));   // entrance cut
        // blue ice lintel over the entrance
        b.box(-2, 4, -12, 2, 4, -9, blue);
        // The chain hangs from y 6 down to 4 at (5, 2).
        b.box(5, 5, 2, 5, 6, 2, Build.s(Blocks.CHAIN));     // hanging chain
        b.set(5, 4, 2, Blocks.CHAIN);
    }

    /** Hollow asteroid: rock shell with a mouth and ore flecks. */
    public static void asteroidCave(Build b, int r) {
        // The ball is built as stacked one-layer discs: at height y the radius is sqrt(r squared -
        // y squared), clamped at 0 for the poles.
        for (int y = -r; y <= r; y++) {
            double rr = Math.sqrt(Math.max(0, r * r - y * y));
            b.cyl(0, 0, y, y, rr, Build.s(Blocks.STONE), false);
        }
        for (int y = -r; y <= r; y++) {
            // The hollow uses radius r - 3 and is carved only where that disc is wider than 1,
            // leaving a shell about 3 thick. With r = 12 the hollow spans y -8 to 8, because at y
            // 9 the inner radius is 0.
            double rr = Math.sqrt(Math.max(0, (r - 3) * (r - 3) - y * y));
            if (rr > 1.0) b.cyl(0, 0, y, y, rr, Build.s(Blocks.AIR), false);
        }
        // The mouth is an 11 by 9 cut through the north side from z -r - 1 to -r + 4, one block
        // past the hollow's edge at -r + 3.
        b.box(-5, -4, -r - 1, 5, 4, -r + 4, Build.s(Blocks.AIR)); // mouth
        // Seeding with r * 31 makes the flecks depend only on r, so two asteroids of the same size
        // get the same pattern.
        RandomSource rnd = RandomSource.create(r * 31L);
        // Forty random points are drawn in the cube from -r to r - 1. Only points strictly between
        // radius r - 3 and r are set, so points inside the hollow or outside the ball are dropped,
        // and the count can be below 40.
        for (int k = 0; k < 40; k++) { // ore vein flecks in the shell
            int x = rnd.nextInt(2 * r) - r, y = rnd.nextInt(2 * r) - r, z = rnd.nextInt(2 * r) - r;
            if (x * x + y * y + z * z < r * r && x * x + y * y + z * z > (r - 3) * (r - 3))
                b.set(x, y, z, rnd.nextBoolean() ? Blocks.ANDESITE : Blocks.TUFF);
        }
    }

    /** Sunken docking bay: round pit with a landing ring and a ramp out. */
    public static void dockingBay(Build b) {
        // The bay floor is at y -5. The foundation reaches down to -20, the space from y -4 to 12
        // is cleared, and the floor disc of radius 14 is ringed by a hollow wall from y -4 to 0.
        BlockState wall = Build.s(Blocks.SMOOTH_SANDSTONE);
        BlockState floor = Build.s(Blocks.CUT_SANDSTONE);
        BlockState dark = Build.s(Blocks.SANDSTONE);
        b.foundation(-15, -20, 15, 15, dark);
        b.clear(-15, -4, -15, 15, 12, 15);
        b.cyl(0, 0, -5, -5, 14, floor, false);
        b.cyl(0, 0, -4, 0, 14, wall, true);
        // A yellow disc of radius 3 is overdrawn with floor to radius 2, leaving a yellow landing
        // ring.
        b.cyl(0, 0, -5, -5, 3, Build.s(Blocks.YELLOW_CONCRETE), false);
        b.cyl(0, 0, -5, -5, 2, floor, false);
        // The ramp climbs out to the north. Step k sits at y -4 + k and z -14 - k, with headroom
        // cleared up to y 3 and side walls at x -3 and 3 from the step up to y 1.
        for (int k = 0; k <= 4; k++) {
            b.box(-2, -4 + k, -14 - k, 2, -4 + k, -14 - k,
                    Build.s(Blocks.SANDSTONE_STAIRS).setValue(StairBlock.FACING, Direction.NORTH));
            b.clear(-2, -3 + k, -14 - k, 2, 3, -14 - k);
            b.box(-3, -4 + k, -14 - k, -3, 1, -14 - k, wall);
            b.box(3, -4 + k, -14 - k, 3, 1, -14 - k, wall);
        }
        // ring of lit lamps on the rim
        for (int a = 0; a < 12; a++) {
            // Twelve lit lamps go every 30 degrees at radius 14 on y 1, directly on the wall ring
            // that ends at y 0.
            double t = a * Math.PI / 6;
            b.set((int) Math.round(Math.cos(t) * 14), 1, (int) Math.round(Math.sin(t) * 14),
                    Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
        }
        // crates on the bay floor
        b.set(10, -4, 8, Blocks.BARREL);
        b.set(11, -4, 7, Blocks.BARREL);
        b.set(-9, -4, 9, Blocks.BARREL);
    }

    /** Locates the cantina near the Tatooine arrival point by searching down
     *  for its packed-mud floor.
     *  @return the cantina origin, or null */
    public static BlockPos cantina(net.minecraft.server.level.ServerLevel level) {
        // Returns null unless an arrival point is stored and the level is Tatooine.
        var st = StructureState.get(level);
        if (st.arrival == null || !level.dimension().equals(ModDimensions.TATOOINE)) return null;
        // The cantina origin is taken 40 blocks east and 34 blocks north of the arrival point.
        int x = st.arrival.getX() + 40, z = st.arrival.getZ() - 34;
        // probe the column at x + 14
        BlockPos top = Build.surface(level, x + 14, z);
        // The height is found by probing rather than taken from the arrival. The column at x + 14
        // is scanned downward from the surface for 30 blocks (top to top - 29) for packed mud, and
        // the first hit's height becomes the origin's y. With an arrival at (0, 65, 0), the probe
        // runs down column (54, -34) and a hit yields (40, hitY, -34).
        for (int y = top.getY(); y > top.getY() - 30; y--) {
            if (level.getBlockState(new BlockPos(x + 14, y, z)).is(Blocks.PACKED_MUD)) return new BlockPos(x, y, z);
        }
        return null;
    }

    /** Key points inside the sandcrawler, relative to its origin. */
    public static final BlockPos CRAWLER_R2 = new BlockPos(4, 3, 6);      // inside the droid cage
    /**
     * R2 is the centre of the cage interior, which lies inside bar walls at z 4 and 8 and x 2 to
     * 6. 3PO stands just outside the gate strip at x 2.
     */
    public static final BlockPos CRAWLER_3PO = new BlockPos(1, 3, 4);     // beside the cage
    /**
     * The lever sits at z 3, one block north of the cage's north wall, where sandcrawler(Build)
     * places it.
     */
    public static final BlockPos CRAWLER_LEVER = new BlockPos(6, 4, 3);   // wall lever, facing west
    /**
     * The ramp foot is the last of the three slab rows outside the side door, at x 10 and y 0.
     */
    public static final BlockPos CRAWLER_RAMP = new BlockPos(10, 0, 0);   // foot of the exit ramp
    /** Opens or closes the droid cage gate. */
    public static void crawlerGate(Build b, boolean open) {
        // gate strip: x=2, z=5..7, y=3..5
        b.box(2, 3, 5, 2, 5, 7, open ? Build.s(Blocks.AIR) : Build.s(Blocks.IRON_BARS));
    }

    /** The walkable Tatooine sandcrawler: treads, raked bow, side exit ramp
     *  and a barred droid cage with a lever. */
    public static void sandcrawler(Build b) {
        // The hull room spans x -7 to 7, y 2 to 14 and z -14 to 14. It stands on four tread blocks
        // at x -6 to -5 and 5 to 6, each covering z -11 to -6 or 7 to 12.
        BlockState rust = Build.s(Blocks.TERRACOTTA);
        BlockState dark = Build.s(Blocks.BROWN_TERRACOTTA);
        BlockState plate = Build.s(Blocks.WEATHERED_COPPER);
        BlockState tread = Build.s(Blocks.POLISHED_BLACKSTONE);
        // foundation + treads
        b.foundation(-9, -16, 11, 16, Build.s(Blocks.SANDSTONE));
        for (int x : new int[]{-6, 5}) for (int z : new int[]{-11, 7}) b.box(x, 0, z, x + 1, 2, z + 5, tread);
        // hull
        b.room(-7, 2, -14, 7, 14, 14, rust, plate, dark);
        // The first five front layers are cut down: at z -14 + k everything from y 14 - 2k up is
        // removed, and a dark row goes in at 13 - 2k. The caps therefore run from y 13 at z -14
        // down to y 5 at z -10.
        for (int k = 0; k < 5; k++) b.clear(-7, 14 - k * 2, -14 + k, 7, 14, -14 + k); // bow rake profile
        for (int k = 0; k < 5; k++) b.box(-7, 13 - k * 2, -14 + k, 7, 13 - k * 2, -14 + k, dark);
        // observation slits
        for (int z = -12; z <= 12; z += 4) { b.set(-7, 9, z, Blocks.IRON_BARS); b.set(7, 9, z, Blocks.IRON_BARS); }
        b.box(-7, 11, -2, 7, 11, 2, plate);
        // side door and exit ramp
        b.clear(7, 3, -2, 7, 6, 2);
        // The exit door is cut through the east wall at x 7, z -2 to 2. Three slab rows step down
        // from y 2 at x 8 to y 0 at x 10.
        for (int k = 0; k < 3; k++) b.box(8 + k, 2 - k, -2, 8 + k, 2 - k, 2, Build.s(Blocks.SMOOTH_SANDSTONE_SLAB));
        // droid cage
        b.box(2, 3, 4, 6, 5, 4, Build.s(Blocks.IRON_BARS));     // cage wall
        b.box(2, 3, 8, 6, 5, 8, Build.s(Blocks.IRON_BARS));     // cage wall
        b.box(6, 3, 5, 6, 5, 7, Build.s(Blocks.IRON_BARS));     // cage wall
        // Three fixed bar walls close the north, south and east sides; the west side at x 2 is the
        // gate. It is drawn through crawlerGate, so calling crawlerGate(b, true) with a builder on
        // the same origin clears exactly the bars placed here.
        crawlerGate(b, false);
        b.box(2, 6, 4, 6, 6, 8, plate);                 // ceiling
        // wall-mounted lever facing west
        b.set(CRAWLER_LEVER.getX(), CRAWLER_LEVER.getY(), CRAWLER_LEVER.getZ(),
                Build.s(Blocks.LEVER).setValue(LeverBlock.FACE, AttachFace.WALL)
                        .setValue(LeverBlock.FACING, Direction.WEST));
        // The barrels, smithing table and grindstone stand at y 3, one above the hull's bottom
        // layer at y 2.
        for (int[] j : new int[][]{{-5, -8}, {-4, -8}, {-5, 10}, {3, -6}, {-2, 11}}) b.set(j[0], 3, j[1], Blocks.BARREL);
        b.set(-3, 3, 0, Blocks.SMITHING_TABLE);
        b.set(-4, 3, 0, Blocks.GRINDSTONE);
        // Lanterns hang at y 13, one under the roof, every 5 blocks along the centre line from z
        // -10 to 10.
        for (int z=-10;z<=10;z+=5) b.set(0, 13, z, Blocks.LANTERN);
    }

    /**
     * Returns null unless an arrival is stored and the level is Yavin 4. yavin4 returns its origin
     * offset by (0, 1, -44), so offset(0, -1, 44) turns that arrival value back into the temple
     * origin.
     */
    public static BlockPos yavinTemple(net.minecraft.server.level.ServerLevel level) {
        var st = StructureState.get(level);
        return st.arrival != null && level.dimension().equals(ModDimensions.YAVIN4)
                ? st.arrival.offset(0, -1, 44) : null; // temple origin
    }

    // Landmark points in the Yavin temple, relative to its origin.
    public static final BlockPos BRIEFING = new BlockPos(0, 12, 5);
    /**
     * PODIUM is one above the slab strip at y 12 (z -17 to -16) in front of the terrace door.
     * BRIEFING stands on the upper hall floor at y 11, between the holotable and the display wall.
     */
    public static final BlockPos PODIUM = new BlockPos(0, 13, -17);
    /**
     * TERRACE stands on the terrace floor at y 11, which spans z -20 to -16.
     */
    public static final BlockPos TERRACE = new BlockPos(0, 12, -19);

    /**
     * The stone depends only on position. floorMod(31x + 17y + 13z, 9) gives 0 to 8: 0 to 4 mean
     * mossy bricks, 5 to 6 plain bricks, 7 cracked and 8 mossy cobblestone. For (1, 0, 0) it is 31
     * mod 9 = 4, mossy bricks; for (0, 1, 0) it is 17 mod 9 = 8, mossy cobblestone. floorMod keeps
     * negative coordinates in range.
     */
    private static BlockState massassi(int x, int y, int z) {
        // deterministic weathering: the same position always gets the same stone
        int k = Math.floorMod(x * 31 + y * 17 + z * 13, 9);
        return Build.s(k < 5 ? Blocks.MOSSY_STONE_BRICKS : k < 7 ? Blocks.STONE_BRICKS
                : k < 8 ? Blocks.CRACKED_STONE_BRICKS : Blocks.MOSSY_COBBLESTONE);
    }

    /**
     * Fills the square from -r to r in x and z, from y0 to y1. When hollow, only the four sides
     * and the two end layers get stone and every inner block is set to air, so a hollow tier
     * carves out whatever was inside it.
     */
    private static void tier(Build b, int r, int y0, int y1, boolean hollow) {
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++)
            for (int y = y0; y <= y1; y++) {
                boolean shell = !hollow || Math.abs(x) == r || Math.abs(z) == r || y == y0 || y == y1;
                b.set(x, y, z, shell ? massassi(x, y, z) : Build.s(Blocks.AIR));
            }
    }

    /**
     * Builds the temple that yavinTemple and the BRIEFING, PODIUM and TERRACE offsets refer to,
     * with the arrival pad in front of it.
     */
    static BlockPos yavin4(Build b) {
        // -- foundation and clearing
        b.foundation(-24, -52, 24, 24, Build.s(Blocks.STONE));
        b.clear(-24, 1, -52, 24, 40, 24);

        // -- the pyramid: four tiers
        tier(b, 20, 0, 11, true);    //       tier 1 hangar y0..11
        tier(b, 15, 11, 21, true);   //       tier 2 upper hall y11..21
        tier(b, 10, 21, 29, false);  //       tier 3 solid
        tier(b, 6, 29, 35, false);   //       tier 4 solid
        b.box(-2, 36, -2, 2, 36, 2, Blocks.CHISELED_STONE_BRICKS);
        b.set(0, 37, 0, Blocks.LANTERN);

        // -- upper hall floor
        b.box(-14, 11, -14, 14, 11, 14, Blocks.POLISHED_ANDESITE);
        // The upper hall floor has just been redrawn over tier 2's bottom layer. The pyramid door
        // then opens the north face at z -20, 19 wide and 8 high.
        b.clear(-9, 1, -20, 9, 8, -20);                 // pyramid door

        // -- hangar floor with a landing stripe and lights
        b.box(-19, 0, -19, 19, 0, 19, Blocks.POLISHED_ANDESITE);
        // The yellow stripe runs from the door at z -19 to z 12, past the starfighter spawned at z
        // 2.
        b.box(-2, 0, -19, 2, 0, 12, Blocks.YELLOW_CONCRETE);
        // Five columns by five rows give 25 lanterns at y 10, one below tier 1's top at 11.
        for (int x = -16; x <= 16; x += 8) for (int z = -14; z <= 14; z += 7)
            b.set(x, 10, z, Blocks.SEA_LANTERN);
        // Gray blocks at y 3 run every 4 blocks along both side walls from z -16 to 16. The lit
        // lamps stand on the west ones at y 4.
        for (int z = -16; z <= 16; z += 4) {
            b.set(-19, 3, z, Blocks.GRAY_CONCRETE);
            b.set(19, 3, z, Blocks.GRAY_CONCRETE);
            b.set(-19, 4, z, Blocks.REDSTONE_LAMP.defaultBlockState()
                    .setValue(RedstoneLampBlock.LIT, true));
        }
        // a starfighter waits in the hangar
        b.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), 0, 1, 2, 180);
        // cargo loot at the hangar corners
        b.chest(-17, 1, 16, Direction.EAST, stack(ModItems.BACTA_PATCH.get(), 4),
                stack(ModItems.POWER_CELL.get(), 16), stack(ModItems.BLASTER_RIFLE.get(), 1),
                stack(ModItems.THERMAL_DETONATOR.get(), 2));
        b.chest(17, 1, 16, Direction.WEST, stack(ModItems.SHIP_LASER_UPGRADE.get(), 1),
                stack(ModItems.DURASTEEL_INGOT.get(), 8), stack(ModItems.PLASTOID_SHEET.get(), 6));

        // -- stair from the hangar up to the upper hall
        for (int k = 0; k <= 10; k++) {
            // Eleven steps climb north from y 1 at z 14 to y 11 at z 4, along x 11 to 13. Each
            // step clears four blocks of headroom above it; for steps 6 to 9 (z 8 to 5) that cuts
            // through the hall floor at y 11 and opens the stairwell.
            b.box(11, 1 + k, 14 - k, 13, 1 + k, 14 - k,
                    Build.s(Blocks.STONE_BRICK_STAIRS).setValue(StairBlock.FACING, Direction.NORTH));
            b.box(11, 2 + k, 14 - k, 13, 5 + k, 14 - k, Blocks.AIR);
        }
        // holotable in the upper hall
        b.cyl(0, 0, 11, 11, 3.5, Build.s(Blocks.SEA_LANTERN), false);   // floor light
        // The holotable is a sea lantern disc of radius 3.5 set into the hall floor at y 11, with
        // light blue glass above it at y 12.
        b.cyl(0, 0, 12, 12, 3.5, Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS), false);
        // The cyan core of radius 1.2 replaces the centre of that glass. The bench rows laid next
        // run at z -6, -8 and -10 across x -9 to 9 and skip x from -1 to 1 to leave a centre
        // aisle.
        b.cyl(0, 0, 12, 12, 1.2, Build.s(Blocks.CYAN_STAINED_GLASS), false); // holotable core
        // briefing benches facing the holotable
        for (int row = 0; row < 3; row++) for (int x = -9; x <= 9; x++)
            if (Math.abs(x) > 1) b.set(x, 12, -6 - row * 2,
                    Build.s(Blocks.OAK_STAIRS).setValue(StairBlock.FACING, Direction.NORTH));
        // display wall with a red target
        b.box(-8, 13, 14, 8, 18, 14, Blocks.BLACK_STAINED_GLASS);
        // Blue dots on the black display wall at z 14 go every 2 blocks at y 15 plus floorMod(7x,
        // 3). x -7 gives floorMod(-49, 3) = 2, so y 17; x 1 gives 1, so y 16. Only odd x get dots,
        // so the red target at x 0 stands between them.
        for (int x = -7; x <= 7; x += 2) b.set(x, 15 + Math.floorMod(x * 7, 3), 14, Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.set(0, 16, 14, Blocks.RED_STAINED_GLASS);
        for (int x = -12; x <= 12; x += 6) b.set(x, 20, 0, Blocks.SEA_LANTERN);

        // -- terrace outside the upper hall
        b.clear(-1, 12, -15, 1, 14, -15);               // door out to the terrace
        // The terrace floor at y 11 runs along the front from z -20 to -16, outside the hall's
        // north wall at z -15, where the door was just cut.
        b.box(-15, 11, -20, 15, 11, -16, Blocks.SMOOTH_STONE);
        b.box(-3, 12, -17, 3, 12, -16, Blocks.SMOOTH_STONE_SLAB);
        for (int x : new int[]{-14, -6, 6, 14}) {
            b.box(x, 12, -20, x, 15, -20, Blocks.CHISELED_STONE_BRICKS);
            b.set(x, 16, -20, Blocks.LANTERN);
        }

        // -- stairs up the front face to the terrace, one on each side
        for (int side : new int[]{-1, 1}) for (int k = 0; k <= 11; k++) {
            // Each flight covers five x columns, -15 to -11 or 11 to 15. Step k sits at y k and z
            // -32 + k, with stone bricks filled under it from y 0, so the flight climbs from (y 0,
            // z -32) to (y 11, z -21), next to the terrace edge at z -20. Four blocks of headroom
            // are cleared above each step.
            int x0 = side < 0 ? -15 : 11, x1 = side < 0 ? -11 : 15;
            if (k > 0) b.box(x0, 0, -32 + k, x1, k - 1, -32 + k, Blocks.STONE_BRICKS);
            b.box(x0, k, -32 + k, x1, k, -32 + k,
                    Build.s(Blocks.STONE_BRICK_STAIRS).setValue(StairBlock.FACING, Direction.SOUTH));
            b.box(x0, k + 1, -32 + k, x1, k + 4, -32 + k, Blocks.AIR);  // headroom
        }
        // vines hanging off the terrace edge, clear of the door and stairs
        for (int x = -20; x <= 20; x++) {
            // Columns are skipped at x from -9 to 9 (the door), at 11 to 15 on either side (the
            // stairs), and wherever floorMod(13x, 5) is above 1. x 10 gives 130 mod 5 = 0 and gets
            // vines; x 16 gives 3 and is skipped.
            if (Math.abs(x) <= 9 || (Math.abs(x) >= 11 && Math.abs(x) <= 15) || Math.floorMod(x * 13, 5) > 1) continue;
            // The length runs from 2 to 7: x 10 gives 2 + 70 mod 6 = 6, hanging from y 10 down to
            // 5.
            int len = 2 + Math.floorMod(x * 7, 6);        // vine length varies per column
            for (int y = 10; y > 10 - len; y--) b.set(x, y, -21,
                    Build.s(Blocks.VINE).setValue(VineBlock.SOUTH, true));
        }

        // The arrival pad lies 44 blocks north of the temple origin, beyond the foot of the front
        // stairs at z -32.
        pad(b, 0, -44, 7, Build.s(Blocks.SMOOTH_STONE));
        return b.o.offset(0, 1, -44);
    }

    // landmark picker -------------------------------------------------------

    public static String landmark(ServerLevel level, BlockPos surface, RandomSource r) {
        // The builder is rooted at the given surface point, and each branch returns the label for
        // the structure it drew.
        Build b = new Build(level, surface);
        ResourceKey<Level> d = level.dimension();
        // The droids flag only affects the outpost branch. Because Naboo always takes the
        // settlement branch first, droid outposts can occur only on Kashyyyk and Kamino.
        boolean droids = d.equals(ModDimensions.NABOO) || d.equals(ModDimensions.KASHYYYK) || d.equals(ModDimensions.KAMINO);
        // lava collectors are commonplace
        if (d.equals(ModDimensions.MUSTAFAR) && r.nextInt(3) != 0) { Expansions.lavaCollector(b); return "Lava collector"; }
        String planet = d.location().getPath();
        if (d.equals(ModDimensions.ENDOR)) { ewokVillage(b, r); return "Ewok village"; }

        // On Jakku the first coin gives the full wreck set piece half the time; its returned
        // position is not used here. Otherwise a trading post and a crash site each come up a
        // quarter of the time.
        if (d.equals(ModDimensions.JAKKU)) {
            // wrecks are the most common Jakku landmark
            if (r.nextBoolean()) { jakku(b); return "Starship wreck"; }
            if (r.nextBoolean()) { Settlements.town(b, "jakku", r, 1); return "Trading post"; }
            crashedFighter(b); return "Crash site";
        }
        // The overworld hands off entirely to OverworldSites, which both builds the site and
        // supplies its label.
        if (d.equals(Level.OVERWORLD)) return OverworldSites.build(b, level, r);
        // The condition short-circuits: on Naboo no coin is drawn, and in space the && fails
        // before drawing one. Other dimensions get a settlement when nextBoolean is true, with
        // town size 2 on a one-in-three draw and 1 otherwise.
        if (d.equals(ModDimensions.NABOO) || !d.equals(ModDimensions.SPACE) && r.nextBoolean()) {
            // settlement: always on Naboo, never in space, otherwise half the time
            Settlements.town(b, planet, r, r.nextInt(3) == 0 ? 2 : 1);
            return "Settlement";
        }
        // Each of the four remaining kinds has one chance in four. After the settlement coin that
        // is one in eight overall on an ordinary planet, and one in four in space.
        return switch (r.nextInt(4)) {
            case 0 -> { imperialOutpost(b, droids); yield droids ? "Droid outpost" : "Imperial outpost"; }
            case 1 -> { crashedFighter(b); yield "Crash site"; }
            case 2 -> { jediShrine(b); yield "Jedi shrine"; }
            default -> { smugglerCache(b); yield "Smuggler cache"; }
        };
    }

    // Imperial outpost: dark-grey garrison with a locked armory vault

    static void imperialOutpost(Build b, boolean droids) {
        // The garrison is a 15 by 15 room from y 0 to 5.
        BlockState wall = Build.s(Blocks.POLISHED_DEEPSLATE);
        BlockState floor = Build.s(Blocks.DEEPSLATE_TILES);
        b.foundation(-7, -7, 7, 7, Build.s(Blocks.STONE));
        b.room(-7, 0, -7, 7, 5, 7, wall, floor, Build.s(Blocks.SMOOTH_STONE));
        b.clear(-1, 1, -7, 1, 3, -7); // door
        // window band around the walls
        b.box(-7, 3, -7, 7, 3, 7, Build.s(Blocks.GRAY_STAINED_GLASS));
        // The glass box first fills the whole y 3 layer, and the room call follows at that layer.
        // The later clear from -6 to 6, y 1 to 4, empties the inside again, so glass stays only in
        // the outer walls at y 3. The door is then reopened two high at y 1 to 2, since that glass
        // layer now crosses its former top.
        b.room(-6, 3, -6, 6, 3, 6, Build.s(Blocks.GRAY_STAINED_GLASS),
                Build.s(Blocks.AIR), Build.s(Blocks.AIR));
        b.box(-7, 0, -7, 7, 0, 7, floor);
        b.clear(-6, 1, -6, 6, 4, 6);
        b.clear(-1, 1, -7, 1, 2, -7);
        // antenna mast with a lamp on the roof
        b.box(5, 6, 5, 5, 14, 5, Blocks.IRON_BARS);
        // The mast of bars rises from the roof at y 6 to 14, with a lamp at 15 and a redstone
        // torch on top at 16.
        b.set(5, 15, 5, Blocks.REDSTONE_LAMP);
        b.set(5, 16, 5, Blocks.REDSTONE_TORCH);
        // work benches + loot cache
        b.set(-5, 1, 5, Blocks.CRAFTING_TABLE);
        b.set(-4, 1, 5, Blocks.BLAST_FURNACE);
        b.box(3, 1, -5, 5, 2, -5, Blocks.BARREL);
        // ceiling light
        b.set(0, 4, 0, Blocks.SEA_LANTERN);
        b.chest(-5, 1, -5, Direction.EAST, stack(ModItems.DURASTEEL_INGOT.get(), 5),
                stack(ModItems.PLASTOID_SHEET.get(), 4), stack(ModItems.BLASTER_PISTOL.get(), 1),
                stack(ModItems.RATION_PACK.get(), 3), stack(ModItems.BACTA_PATCH.get(), 1));

        // Three guards stand outside the door at z -10, at x -2, 0 and 2.
        for (int k = 0; k < 3; k++)
            if (droids) b.spawn(ModEntities.BATTLE_DROID.get(), -2 + k * 2, 1, -10, 0);
            else b.spawn(ModEntities.STORMTROOPER.get(), -2 + k * 2, 1, -10, 0);

        // droid vault on the east side
        b.foundation(8, -2, 12, 2, Build.s(Blocks.STONE));
        // The vault has its own foundation east of the garrison, at x 8 to 12 and z -2 to 2, and
        // is built from (8, 0, -2) facing west. The final clear opens the garrison's east wall at
        // x 7, z 0, two high, as the passage in.
        DroidVault.build(b, 8, 0, -2, Direction.WEST,
                stack(ModItems.CREDIT_STICK.get(), 3),
                stack(ModItems.POWER_CELL.get(), 8),
                stack(ModItems.BLASTER_HEAT_SINK.get(), 1),
                stack(ModItems.KYBER_CRYSTAL.get(), 1));
        b.clear(7, 1, 0, 7, 2, 0); // passage in
    }

    // Crashed starfighter

    static void crashedFighter(Build b) {
        // The wreck sits around the origin at ground level: a coarse-dirt gouge 17 long from y -2
        // to 0, the hull block on it, a cockpit glass layer at y 3 and torn wing pieces on both
        // sides.
        BlockState hull = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        // plowed earth + gouge, the hull slammed in sideways
        b.box(-8, -2, -1, 8, 0, 1, Build.s(Blocks.COARSE_DIRT));
        b.box(-2, 0, -4, 2, 2, 4, hull);
        b.box(-1, 3, -2, 1, 3, 2, Blocks.LIGHT_BLUE_STAINED_GLASS);
        b.box(-8, 1, -1, -3, 1, 0, hull); // torn wings
        b.box(3, 0, 0, 8, 0, 1, hull);
        b.set(-8, 2, -1, Blocks.RED_CONCRETE);
        b.set(8, 1, 1, Blocks.RED_CONCRETE);
        // scorch marks
        b.box(-1, 1, 5, 1, 1, 6, Build.s(Blocks.BLACK_CONCRETE));
        // The campfire smoulders beside the hull at z 7 and the fire sits on top of it. The
        // chest's fifth stack comes from Blueprints.maybe with the level's random source and 2.
        b.set(0, 1, 7, Blocks.CAMPFIRE); // still smoldering
        b.set(2, 3, 3, Blocks.FIRE);
        b.chest(0, 1, -3, Direction.SOUTH, stack(ModItems.HYPERSPACE_BEACON.get(), 1),
                stack(ModItems.DURASTEEL_INGOT.get(), 4), stack(ModItems.CANTEEN.get(), 1),
                stack(Items.REDSTONE, 10), Blueprints.maybe(b.level.random, 2));
    }

    // Jedi shrine

    static void jediShrine(Build b) {
        // The shrine floor is a disc of radius 6 at y 0, with the space above cleared to y 12.
        BlockState st = Build.s(Blocks.MOSSY_STONE_BRICKS);
        BlockState cracked = Build.s(Blocks.CRACKED_STONE_BRICKS);
        b.foundation(-6, -6, 6, 6, Build.s(Blocks.STONE_BRICKS));
        b.cyl(0, 0, 0, 0, 6, st, false);
        b.cyl(0, 0, 1, 12, 6, Build.s(Blocks.AIR), false); // open colonnade ring
        // Eight columns stand every 45 degrees at radius 5. The height 2 + (7a) % 5 gives 2, 4, 6,
        // 3, 5, 2, 4, 6 for a 0 to 7; even a use mossy bricks and odd a cracked ones.
        for (int a = 0; a < 8; a++) {
            double t = a * Math.PI / 4;
            int x = (int) Math.round(Math.cos(t) * 5), z = (int) Math.round(Math.sin(t) * 5);
            int h = 2 + (a * 7) % 5;
            b.box(x, 1, z, x, h, z, a % 2 == 0 ? st : cracked); // broken columns
        }
        // plinth with a kyber crystal and an end rod
        b.box(-1, 1, -1, 1, 1, 1, Blocks.CHISELED_STONE_BRICKS);
        // The kyber ore sits on the 3 by 3 plinth at y 2, with the end rod above it at y 3.
        b.set(0, 2, 0, ModBlocks.KYBER_ORE.get());
        b.set(0, 3, 0, Blocks.END_ROD);
        b.chest(0, 1, 3, Direction.NORTH, stack(ModItems.KYBER_CRYSTAL.get(), 2),
                stack(Items.EXPERIENCE_BOTTLE, 4));
        // a padawan cache tucked just outside the colonnade
        b.foundation(-2, 7, 2, 11, Build.s(Blocks.STONE_BRICKS));
        // The vault has its own foundation outside the ring at x -2 to 2, z 7 to 11, and is built
        // from (-2, 0, 7) facing north toward the shrine.
        DroidVault.build(b, -2, 0, 7, Direction.NORTH, stack(ModItems.HOLOCRON_SHARD.get(), 1),
                stack(ModItems.KYBER_CRYSTAL.get(), 3), stack(ModItems.LIGHTSABER_HILT_CHASSIS.get(), 1));
    }

    // Smuggler cache

    static void smugglerCache(Build b) {
        // The surface has a 5 by 5 trapdoor patch on a stone foundation, with the 9 by 9 cellar
        // room below it from y -6 to -1.
        b.foundation(-3, -3, 3, 3, Build.s(Blocks.STONE));
        b.box(-2, 0, -2, 2, 0, 2, Blocks.SPRUCE_TRAPDOOR);
        // cellar below
        b.room(-4, -6, -4, 4, -1, 4, Build.s(Blocks.STONE_BRICKS), Build.s(Blocks.SPRUCE_PLANKS),
                Build.s(Blocks.STONE_BRICKS));
        // The ladder climbs from the cellar floor at y -5 to y 0 on column (0, -3). The trapdoor
        // placed at y 0 next replaces the ladder's top block, so the hatch sits directly over the
        // ladder.
        for (int y = -5; y <= 0; y++)
            b.set(0, y, -3, Build.s(Blocks.LADDER).setValue(LadderBlock.FACING, Direction.SOUTH));
        b.set(0, 0, -3, Blocks.SPRUCE_TRAPDOOR); // hatch over the ladder
        b.set(0, -2, 0, Blocks.LANTERN);
        b.box(2, -5, 2, 3, -4, 3, Blocks.BARREL);
        b.set(-3, -5, 3, Blocks.CARTOGRAPHY_TABLE);
        b.chest(-3, -5, -2, Direction.EAST, stack(Items.GOLD_INGOT, 6),
                stack(ModItems.BESKAR_INGOT.get(), 1), stack(ModItems.THERMAL_DETONATOR.get(), 2),
                stack(ModItems.BLUE_MILK.get(), 2), stack(net.minecraft.world.item.Items.EMERALD, 5));
        // droid vault behind the cellar wall
        DroidVault.build(b, 5, -6, -2, Direction.WEST, stack(ModItems.CREDIT_CASE.get(), 1),
                stack(ModItems.BESKAR_INGOT.get(), 2), stack(ModItems.BLASTER_OVERCHARGER.get(), 1));
        // The vault is built east of the cellar from (5, -6, -2) facing west. This clear opens the
        // cellar's east wall at x 4, z 0, from y -5 to -4, as the way in.
        b.clear(4, -5, 0, 4, -4, 0);
    }

    // ---- space stations ---------------------------------------------
    // Rebuilds the station in place with the builder in repair mode.
    public static void repairSpaceStation(ServerLevel level, BlockPos origin) {
        // The repair flag is set on the builder before spaceStation runs, so every block it places
        // goes through the builder in repair mode; the returned arrival point is ignored.
        Build b = new Build(level, origin);
        b.repair = true;
        spaceStation(b);
    }

    /**
     * The hub is a hollow cylinder of radius 11 from y -1 to 14, emptied to radius 10 from y 0 to
     * 13, with floors at y 0 and 7.
     */
    static BlockPos spaceStation(Build b) {
        BlockState hull = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState trim = Build.s(Blocks.GRAY_CONCRETE);
        BlockState floor = Build.s(Blocks.POLISHED_ANDESITE);
        BlockState glass = Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS);
        BlockState light = Build.s(Blocks.SEA_LANTERN);

        // main hub cylinder
        b.cyl(0, 0, -1, 14, 11, hull, false);
        b.cyl(0, 0, 0, 13, 10, Build.s(Blocks.AIR), false);
        b.cyl(0, 0, 0, 0, 10, floor, false);
        // upper deck with a spiral stairwell
        b.cyl(0, 0, 7, 7, 10, floor, false);
        // The upper deck gets a stairwell hole of radius 3. The seven slabs from y 1 to 7 wind
        // around the central bar pole at radius 2, 0.9 radians per step, to reach it.
        b.cyl(0, 0, 7, 7, 3, Build.s(Blocks.AIR), false);
        for (int y = 1; y <= 7; y++) {
            double a = y * 0.9;
            b.set((int) Math.round(Math.cos(a) * 2), y, (int) Math.round(Math.sin(a) * 2),
                    Blocks.SMOOTH_STONE_SLAB);
        }
        b.box(0, 1, 0, 0, 13, 0, Blocks.IRON_BARS);
        // Twelve pairs of windows go in every 30 degrees in the hull at radius 11, at y 3 to 4 and
        // 10 to 11, with lanterns inside at radius 9 on y 6 and 13.
        for (int a = 0; a < 12; a++) {
            double t = a * Math.PI / 6;
            int x = (int) Math.round(Math.cos(t) * 11), z = (int) Math.round(Math.sin(t) * 11);
            b.box(x, 3, z, x, 4, z, glass);
            b.box(x, 10, z, x, 11, z, glass);
            b.set((int) Math.round(Math.cos(t) * 9), 6, (int) Math.round(Math.sin(t) * 9), light);
            b.set((int) Math.round(Math.cos(t) * 9), 13, (int) Math.round(Math.sin(t) * 9), light);
        }
        // workstations
        b.set(-6, 1, 0, Blocks.CARTOGRAPHY_TABLE);
        b.set(-6, 1, 2, Blocks.LECTERN);
        b.set(6, 1, -2, Blocks.CRAFTING_TABLE);
        b.set(6, 1, 0, Blocks.SMITHING_TABLE);
        b.set(6, 1, 2, Blocks.BLAST_FURNACE);
        b.chest(-5, 1, -4, Direction.EAST, stack(ModItems.CLONE_TROOPER_HELMET.get(), 1),
                stack(ModItems.STORMTROOPER_HELMET.get(), 1), stack(ModItems.BACTA_PATCH.get(), 4),
                stack(ModItems.RATION_PACK.get(), 6), stack(ModItems.HYPERSPACE_BEACON.get(), 1));
        // bunks
        for (int k = -1; k <= 1; k++)
            b.set(-8, 8, k * 3, Blocks.WHITE_BED);
        b.set(7, 8, 0, Blocks.BREWING_STAND);
        b.set(7, 8, 2, Blocks.CAULDRON);

        // Hangar arm running +X -------------------------------------------
        b.box(10, -1, -6, 44, -1, 6, floor);            // deck
        // The arm runs east from x 10 to 44, with a deck at y -1, a ceiling at 9 and walls at z -7
        // and 7. The observation glass is set into the walls before the interior is cleared, and
        // the clear from x 9 to 12 cuts the doorway through the hub wall.
        b.box(10, 9, -6, 44, 9, 6, hull);               // ceiling
        b.box(10, 0, -7, 44, 8, -7, hull);              // port wall
        b.box(10, 0, 7, 44, 8, 7, hull);                // starboard wall
        b.box(14, 3, -7, 40, 5, -7, glass);             // observation band
        b.box(14, 3, 7, 40, 5, 7, glass);
        b.clear(10, 0, -6, 44, 8, 6);                   // air
        b.clear(9, 1, -2, 12, 4, 2);                    // hub doorway
        // Deck lights go every 4 blocks from x 14 to 42 on both sides of the deck, with lights at
        // y 8 along the centre line under the ceiling.
        for (int x = 14; x <= 42; x += 4) {
            b.set(x, -1, -5, light);
            b.set(x, -1, 5, light);
            b.set(x, 8, 0, light);
        }
        // open hangar mouth with trim
        b.box(44, -1, -6, 44, 9, 6, Build.s(Blocks.AIR));
        // The end at x 44 is opened from floor to ceiling, and only its two wall edges are redrawn
        // as trim.
        b.box(44, -1, -7, 44, 9, -7, trim);
        b.box(44, -1, 7, 44, 9, 7, trim);
        // The fighter sits at x 30 on the arm's deck level.
        b.spawn(ModEntities.REPUBLIC_STARFIGHTER.get(), 30, 0, 0, -90);

        // Outer ring ------------------------------------------------------
        for (int a = 0; a < 360; a += 3) {
            // The outer ring is made of 3 by 3 hull segments every 3 degrees at radius 30, y 4 to
            // 6. A segment is skipped only where x is above 8 and z is within 8 of the axis, which
            // is where the hangar arm crosses the ring.
            double t = Math.toRadians(a);
            int x = (int) Math.round(Math.cos(t) * 30), z = (int) Math.round(Math.sin(t) * 30);
            if (x <= 8 || Math.abs(z) >= 9)             // leave the arm open
                b.box(x - 1, 4, z - 1, x + 1, 6, z + 1, hull);
        }
        // spokes to the hub
        for (int a : new int[]{90, 180, 270}) {
            // Spokes at 90, 180 and 270 degrees run from radius 11 to 29 at y 5. 0 degrees is left
            // out because the hangar arm lies along it.
            double t = Math.toRadians(a);
            for (int k = 11; k <= 29; k++)
                b.set((int) Math.round(Math.cos(t) * k), 5, (int) Math.round(Math.sin(t) * k), trim);
        }
        // antenna mast on top
        b.box(-1, 15, -1, 1, 24, 1, Blocks.IRON_BLOCK);
        b.set(0, 25, 0, Blocks.REDSTONE_LAMP);
        b.set(0, 26, 0, Blocks.LIGHTNING_ROD);
        // Arrival is one above the hub floor, five blocks south of the centre.
        return b.o.offset(0, 1, 5); // arrival deck
    }

    // ---- Star Destroyer ------------------------------------------------
    // Long axis along +Z from the given origin.
    public static void starDestroyer(ServerLevel level, BlockPos at) {
        // The wedge runs 180 blocks along +z, with the bow at z 0 and the stern at 179.
        Build b = new Build(level, at);
        BlockState hull = Build.s(Blocks.LIGHT_GRAY_CONCRETE);
        BlockState dark = Build.s(Blocks.GRAY_CONCRETE);
        BlockState deck = Build.s(Blocks.SMOOTH_STONE);
        BlockState light = Build.s(Blocks.SEA_LANTERN);
        BlockState glow = Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS);

        int L = 180;
        // -- the wedge: width + height grow linearly bow to stern
        for (int z = 0; z < L; z++) {
            // half grows from 1 at z 0 to 1 + 10740 / 180 = 60 at z 179, and top grows from 2 to 2
            // + 2506 / 180 = 15.
            int half = 1 + (z * 60) / L;            // bow (z=0) narrow
            int top = 2 + (z * 14) / L;             // ridge rises toward the stern
            for (int x = -half; x <= half; x++) {
                // Each column gets only a ridge block at height h and an underside block at -h / 2
                // - 1, so the hull is a thin shell. h drops from top at x 0 toward the edge: at z
                // 179 the edge x 60 gives 15 - 60 * 15 / 61 = 15 - 14 = 1.
                int h = top - (Math.abs(x) * top) / (half + 1); // ridged cross-section
                b.set(x, h, z, (x + z) % 11 == 0 ? dark : hull);
                b.set(x, -h / 2 - 1, z, dark);      // underside
                // At the outer columns the whole side from the underside to the ridge is filled,
                // with a lantern wherever (y & 3) is 0. The bit mask also works for negative y, so
                // y -4 gets a lantern too.
                if (Math.abs(x) == half) for (int y = -h / 2 - 1; y <= h; y++)
                    b.set(x, y, z, (y & 3) == 0 ? light : dark); // hull-edge rows
            }
        }
        // -- stepped superstructure toward the stern
        for (int step = 0; step < 4; step++) {
            // Four stacked decks sit toward the stern, each 5 high, starting 10 blocks further aft
            // and 6 narrower per step. Step 0 spans y 12 to 16 from z 120 at half-width 26; step 3
            // spans y 27 to 31 from z 150 at half-width 8. All end at z 176.
            int y0 = 12 + step * 5, zs = 120 + step * 10, hw = 26 - step * 6;
            b.box(-hw, y0, zs, hw, y0 + 4, L - 4, dark);
            b.box(-hw, y0 + 4, zs, hw, y0 + 4, L - 4, hull);
        }
        // bridge tower and bridge with its window band
        b.box(-3, 32, 158, 3, 42, 166, hull);
        // The bridge sits on a tower rising from y 32 to 42 and spans y 42 to 46, with its glass
        // band on the bow side at z 159.
        b.box(-14, 42, 160, 14, 46, 166, dark);
        b.box(-13, 44, 159, 13, 44, 159, glow);
        // domes port and starboard
        b.cyl(-11, 163, 47, 49, 3, hull, false);
        b.cyl(11, 163, 47, 49, 3, hull, false);
        // engine glow at the stern
        for (int x : new int[]{-40, -20, 0, 20, 40})
            b.cyl(x, L, -4, 8, 5, light, false);
        // -- hangar bay in the belly
        b.box(-10, -8, 70, 10, -8, 100, deck);      // bay floor
        // The belly bay spans z 70 to 100, x -10 to 10 and y -8 to -2. Its air is cleared before
        // the ceiling and walls are drawn, so those stay intact, and only the aft end at z 100
        // gets a bulkhead.
        b.clear(-9, -7, 71, 9, -3, 99);             // air
        b.box(-10, -2, 70, 10, -2, 100, dark);      // ceiling
        b.box(-10, -7, 70, -10, -3, 100, dark);     // port wall
        b.box(10, -7, 70, 10, -3, 100, dark);       // starboard wall
        b.box(-9, -7, 100, 9, -3, 100, dark);       // aft bulkhead
        // Lights go every 6 blocks from z 74 to 98, under the ceiling on both walls.
        for (int z = 74; z <= 96; z += 6) {
            b.set(-9, -3, z, light);
            b.set(9, -3, z, light);
        }
        // The chest stands at the aft end on the bay floor at y -7. The four troopers line up
        // across z 90 at x -6, -2, 2 and 6, and the boss stands behind them at z 95.
        b.chest(0, -7, 98, Direction.NORTH, stack(ModItems.BESKAR_INGOT.get(), 3),
                stack(ModItems.HEAVY_BLASTER.get(), 1), stack(ModItems.THERMAL_DETONATOR.get(), 6),
                stack(ModItems.KYBER_CRYSTAL.get(), 3), stack(ModItems.STORMTROOPER_CHESTPLATE.get(), 1),
                stack(Items.DIAMOND, 4));
        // -- garrison and boss in the bay
        for (int k = 0; k < 4; k++)
            b.spawn(ModEntities.STORMTROOPER.get(), -6 + k * 4, -7, 90, 180);
        b.spawn(ModEntities.SITH_BOSS.get(), 0, -7, 95, 180);
    }
}
