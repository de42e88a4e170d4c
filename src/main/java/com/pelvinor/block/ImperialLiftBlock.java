/*
 * Defines a thin floor panel block whose use passes the player and its position to Turbolift.menu.
 */
package com.pelvinor.block;

import com.pelvinor.world.deathstar.Turbolift;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The turbolift floor panel: using it opens the turbolift menu for this position. */
public class ImperialLiftBlock extends Block {

    /**
     * Full width and two sixteenths of a block tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 2, 16);

    public ImperialLiftBlock(Properties props) { super(props); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Only server players reach Turbolift.menu; sidedSuccess still reports success on the
        // client so the use registers there.
        if (player instanceof ServerPlayer sp) Turbolift.menu(sp, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
