// Stand-in for the Minecraft/NeoForge host: BlockGetter.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
    BlockEntity getBlockEntity(BlockPos pos);
    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> tester, Function<C, T> onFail) {
        // Samples eight points per block of length rather than the game's exact voxel walk, so
        // corner-clipped blocks can be missed.
        int steps = (int) Math.ceil(from.distanceTo(to) * 8) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos p = BlockPos.containing(from.lerp(to, (double) i / steps));
            if (p.equals(last)) continue;
            last = p;
            T hit = tester.apply(context, p);
            if (hit != null) return hit;
        }
        return onFail.apply(context);
    }
}
