package com.pelvinor.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plinth for a defence turret. A turret standing in or on it counts as mounted, and a mount
 * powers its turret without a generator (see TurretEntity).
 */
public class TurretMountBlock extends Block {
    /** Ten pixels tall: a turret stands on it at y + 0.625. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 10, 16);

    public TurretMountBlock(Properties props) { super(props); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // No collision override exists, so this 10-pixel box is also what entities stand and
        // collide on.
        return SHAPE;
    }
}
