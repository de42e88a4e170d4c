/*
 * A thin post block that hands a player's use to PlanetActivities.start with the block's position.
 * Its narrow outline is six pixels wide on each horizontal axis, from 5 to 11, and runs the full
 * height.
 */
package com.pelvinor.block;

import com.pelvinor.world.PlanetActivities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A post that starts a planet activity when used. */
public class ActivityPostBlock extends Block {
    private static final net.minecraft.world.phys.shapes.VoxelShape SHAPE =
            Block.box(5, 0, 5, 11, 16, 11);
    public ActivityPostBlock(Properties p) { super(p); }

    @Override
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(
            BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext c) {
        return SHAPE;
    }

    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState s, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        // Only a server player starts the activity. sidedSuccess gives SUCCESS on the client, so
        // the arm swings, and CONSUME on the server.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) PlanetActivities.start(sp, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
