/*
 * The exit hatch inside a ship interior: any use by a server player calls ShipInteriors.exit for
 * that player. FACING is kept in the block state but plays no part in the exit.
 */
package com.pelvinor.block;

import com.pelvinor.ship.ShipInteriors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The hatch of a walkable ship interior: using it steps the player out beside the ship. */
public class ShipHatchBlock extends Block {
    /**
     * Horizontal facing only; it defaults to NORTH, and no placement logic here changes it.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ShipHatchBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Neither the hatch's position nor its state is passed, so where the player ends up is
        // decided entirely by ShipInteriors.exit.
        if (player instanceof ServerPlayer sp) ShipInteriors.exit(sp);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
