package com.pelvinor.world.structure;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * Jabba's palace: a round sandstone great hall with twin watchtowers, a barred
 * gate with a red-carpeted approach, a throne dais, a band corner with a
 * jukebox, a bar, and a rancor pit beneath trapdoors in the floor.
 */
public final class JabbaPalace {
    private JabbaPalace() {}

    public static void place(ServerLevel level, BlockPos near) {
        BlockPos o = Build.surface(level, near.getX(), near.getZ());
        PelviNor.LOGGER.info("Building Jabba's palace at {}", o);
        Build b = new Build(level, o);

        BlockState sand = Build.s(Blocks.SMOOTH_SANDSTONE);
        BlockState cut = Build.s(Blocks.CUT_SANDSTONE);
        BlockState floorB = Build.s(Blocks.SMOOTH_SANDSTONE);

        // Clear the site generously
        b.clear(-24, 1, -22, 24, 26, 22);
        // The solid layer at y 0 and the foundation below give the hall a level base whatever
        // terrain lay under the site.
        b.box(-24, 0, -22, 24, 0, 22, Blocks.SANDSTONE);
        b.foundation(-24, -22, 24, 22, Build.s(Blocks.SANDSTONE));

        // --- the great hall's round shell ---
        b.cyl(0, 0, 1, 11, 16, sand, true);
        // Drawn after the shell, this fills the floor disc at y 0 out to radius 15, inside the
        // hollow shell's radius 16.
        b.cyl(0, 0, 0, 0, 15, floorB, false);
        // The cornice at radius 16.5 overhangs the hall wall slightly.
        b.cyl(0, 0, 12, 12, 16.5, cut, false); // cornice
        for (int y : new int[] { 4, 8 }) b.cyl(0, 0, y, y, 16, cut, true); // bands

        // --- twin watchtowers ---
        for (int s : new int[] { -1, 1 }) {
            int tx = s * 16, tz = -8;
            b.cyl(tx, tz, 1, 22, 5, sand, true);
            b.cyl(tx, tz, 0, 0, 4, floorB, false);
            b.dome(tx, 23, tz, 5, cut, false);
            // Paired air cells at y 6, 12 and 18, y+1 included, cut two-high openings in each
            // tower's outer wall, on the side facing away from the hall.
            for (int y = 6; y <= 18; y += 6) { b.set(tx + s * 5, y, tz, Blocks.AIR); b.set(tx + s * 5, y + 1, tz, Blocks.AIR); }
            // This clears a central shaft through each tower and hangs a lantern every fourth
            // level, at y 4, 8, 12, 16 and 20.
            for (int y = 1; y <= 21; y++) b.set(tx, y, tz, y % 4 == 0 ? Build.s(Blocks.LANTERN) : Build.s(Blocks.AIR));
        }

        // --- the gate and its red-carpeted approach ---
        b.clear(-2, 1, 13, 2, 6, 17);
        b.box(-3, 1, 17, -3, 7, 17, cut); b.box(3, 1, 17, 3, 7, 17, cut); // gate pillars
        b.box(-3, 7, 17, 3, 7, 17, cut);
        b.box(-2, 6, 16, 2, 6, 16, Blocks.IRON_BARS);
        b.set(-4, 1, 18, Blocks.LANTERN); b.set(4, 1, 18, Blocks.LANTERN);
        // The carpet runs from the dais edge at z -6 out to the gate at z 16.
        for (int z = -6; z <= 16; z++) for (int x = -1; x <= 1; x++) b.set(x, 1, z, Blocks.RED_CARPET);

        // --- throne dais ---
        b.box(-5, 1, -12, 5, 1, -8, Blocks.SMOOTH_SANDSTONE_SLAB);
        b.box(-4, 2, -12, 4, 2, -9, Blocks.ORANGE_CARPET);
        b.set(-5, 2, -8, Blocks.LANTERN); b.set(5, 2, -8, Blocks.LANTERN);

        // --- the throne ---
        b.box(-2, 2, -13, 2, 3, -13, Blocks.RED_WOOL); // throne
        b.box(-3, 2, -12, -3, 2, -10, Blocks.RED_WOOL);
        b.box(3, 2, -12, 3, 2, -10, Blocks.RED_WOOL);

        // --- dark panel beside the throne, topped by a lit lamp ---
        b.box(-8, 2, -14, -6, 6, -14, Blocks.POLISHED_DEEPSLATE);
        b.set(-7, 3, -13, Blocks.GRAY_GLAZED_TERRACOTTA);
        b.set(-7, 4, -13, Blocks.GRAY_GLAZED_TERRACOTTA);
        b.set(-7, 5, -13, Blocks.GRAY_GLAZED_TERRACOTTA);
        b.set(-8, 6, -13, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, Boolean.TRUE));
        // The redstone block powers the lamp directly beneath it, keeping it lit after block
        // updates.
        b.set(-8, 7, -13, Blocks.REDSTONE_BLOCK);

        // --- the band corner (west side) ---
        b.box(-13, 1, -3, -9, 1, 5, Blocks.CUT_SANDSTONE_SLAB); // raised standing area
        b.set(-11, 2, 0, Blocks.NOTE_BLOCK);
        b.set(-12, 2, 2, Blocks.JUKEBOX);
        b.set(-10, 2, -2, Blocks.NOTE_BLOCK);

        // --- the bar (east side) ---
        for (int z = -2; z <= 5; z++) {
            b.set(11, 1, z, Blocks.SMOOTH_SANDSTONE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.WEST).setValue(StairBlock.HALF, Half.TOP));
        }
        b.set(13, 1, -2, Blocks.BARREL); b.set(13, 1, 0, Blocks.BARREL); b.set(13, 2, -1, Blocks.BREWING_STAND);
        b.set(13, 1, 3, Blocks.BARREL);
        b.chest(4, 2, -14, Direction.SOUTH,
                new ItemStack(Items.GOLD_INGOT, 6), new ItemStack(Items.EMERALD, 5));

        // --- a ring of lanterns and ceiling lights ---
        for (int i = 0; i < 12; i++) {
            // The step is 30 degrees. At i = 1, round(cos 30° * 14) = 12 and round(sin 30° * 14) =
            // 7.
            double ang = i * Math.PI / 6.0;
            b.set((int) Math.round(Math.cos(ang) * 14), 6, (int) Math.round(Math.sin(ang) * 14),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, Boolean.FALSE));
        }
        b.set(0, 11, 0, Blocks.SHROOMLIGHT); b.set(6, 11, -6, Blocks.SHROOMLIGHT);
        b.set(-6, 11, -6, Blocks.SHROOMLIGHT); b.set(6, 11, 6, Blocks.SHROOMLIGHT); b.set(-6, 11, 6, Blocks.SHROOMLIGHT);

        // --- residents and droids ---
        b.spawn(ModEntities.JABBA.get(), 0, 2, -10, 0);
        b.spawn(ModEntities.BARTENDER.get(), 12, 1, 1, 270);
        b.spawn(ModEntities.BOUNTY_BROKER.get(), -6, 1, 8, 90);
        b.spawn(ModEntities.C3PO.get(), 3, 2, -8, 0);

        // --- the rancor pit beneath the hall ---
        b.clear(-6, -12, -9, 6, -1, 5);
        b.box(-7, -13, -10, 7, -13, 6, Blocks.SANDSTONE); // floor
        for (int y = -12; y <= -1; y++) {
            b.box(-7, y, -10, 7, y, -10, Blocks.SANDSTONE);
            b.box(-7, y, 6, 7, y, 6, Blocks.SANDSTONE);
            b.box(-7, y, -10, -7, y, 6, Blocks.SANDSTONE);
            b.box(7, y, -10, 7, y, 6, Blocks.SANDSTONE);
        }
        b.box(-6, 0, -9, 6, 0, 5, Blocks.SMOOTH_SANDSTONE); // hall floor over the pit
        // iron trapdoors set in the floor above the pit
        for (int x = -2; x <= 2; x++) for (int z = -4; z <= 0; z++)
            b.set(x, 0, z, Blocks.IRON_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.HALF, Half.TOP));
        b.set(-5, -12, 3, Blocks.BONE_BLOCK); b.set(4, -12, -7, Blocks.BONE_BLOCK); // old meals
        b.set(0, -12, 4, Blocks.SKELETON_SKULL);
        b.set(0, -9, -9, Blocks.SOUL_LANTERN);
        // The rancor stands on the pit floor, the layer above the sandstone base at y -13.
        b.spawn(ModEntities.RANCOR.get(), 0, -12, -2, 0);
    }
}
