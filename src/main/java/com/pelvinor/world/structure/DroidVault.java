package com.pelvinor.world.structure;

import com.pelvinor.registry.ModBlocks;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;

/**
 * A small vault closed by a droid door, with its loot split over two chests.
 */
public final class DroidVault {
    private DroidVault() {}

    /**
     * Builds a 5x5x5 vault with its corner at (x0, y0, z0): a two-high droid door in the
     * {@code door} wall, a lit lamp in the ceiling, and {@code loot} split over two chests
     * (the first takes the larger half; the second is only placed if anything is left).
     */
    public static void build(Build b, int x0, int y0, int z0, Direction door, ItemStack... loot) {
        b.room(x0, y0, z0, x0 + 4, y0 + 4, z0 + 4, Build.s(Blocks.POLISHED_DEEPSLATE), Build.s(Blocks.DEEPSLATE_TILES), Build.s(Blocks.POLISHED_DEEPSLATE));
        // The droid door in the wall on the door side.
        int dx = door == Direction.WEST ? x0 : door == Direction.EAST ? x0 + 4 : x0 + 2;
        int dz = door == Direction.NORTH ? z0 : door == Direction.SOUTH ? z0 + 4 : z0 + 2;
        b.set(dx, y0 + 1, dz, ModBlocks.DROID_DOOR.get().defaultBlockState());
        b.set(dx, y0 + 2, dz, ModBlocks.DROID_DOOR.get().defaultBlockState());
        // Ceiling lamp, powered by a redstone block above it.
        b.set(x0 + 2, y0 + 4, z0 + 2, Build.s(Blocks.REDSTONE_LAMP).setValue(RedstoneLampBlock.LIT, true));
        b.set(x0 + 2, y0 + 5, z0 + 2, Blocks.REDSTONE_BLOCK);

        // Split the loot over two chests side by side.
        int half = (loot.length + 1) / 2;
        ItemStack[] first = Arrays.copyOfRange(loot, 0, half);
        ItemStack[] second = Arrays.copyOfRange(loot, half, loot.length);
        // The chest base is one block from the centre away from the door, so the chests stand
        // against the far side.
        int cx = x0 + 2 - door.getStepX() * 1, cz = z0 + 2 - door.getStepZ() * 1;
        // The two chests sit one either side of that base, along the axis across the door.
        b.chest(cx + (door.getAxis() == Direction.Axis.Z ? -1 : 0), y0 + 1, cz + (door.getAxis() == Direction.Axis.X ? -1 : 0), door, first);
        if (second.length > 0) b.chest(cx + (door.getAxis() == Direction.Axis.Z ? 1 : 0), y0 + 1, cz + (door.getAxis() == Direction.Axis.X ? 1 : 0), door, second);
        // A barrel on the side of the chests away from the door.
        b.set(cx - door.getStepX(), y0 + 1, cz - door.getStepZ(), Blocks.BARREL);
    }
}
