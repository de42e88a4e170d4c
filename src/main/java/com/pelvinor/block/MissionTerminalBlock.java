/*
 * A wall terminal whose block state holds its facing and the mission board it serves. A plain use,
 * or a use holding anything but the slicer spike, calls Missions.open for the state's board, and a
 * sneak-click first moves BOARD on with next() and writes the new state to the world. Using a
 * slicer spike calls Theft.slice for that board instead, and wears the spike by one only when the
 * slice returns true.
 */
package com.pelvinor.block;

import com.pelvinor.economy.Theft;
import com.pelvinor.quest.Missions;
import com.pelvinor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A mission board terminal. Using it opens its board's jobs, a sneak-click switches the board,
 * and a slicer spike slices the board's network instead.
 */
public class MissionTerminalBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * BOARD is saved in the block state, so each placed terminal keeps its own board; new ones
     * start on CANTINA.
     */
    public static final EnumProperty<Missions.Board> BOARD = EnumProperty.create("board", Missions.Board.class);

    public MissionTerminalBlock(Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(BOARD, Missions.Board.CANTINA));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, BOARD);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The facing is the opposite of the placer's horizontal look direction, so the front faces
        // the player.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything but a spike opens the board as a plain use.
        if (!held.is(ModItems.SLICER_SPIKE.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only reports success; Theft.slice and the wear on the spike run on the server
        // alone.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // A locked-out try (slice returns false) leaves the spike unworn.
        if (player instanceof ServerPlayer sp && Theft.slice(sp, pos, state.getValue(BOARD))) {
            // The slot follows the hand that was used, so the spike loses durability in the hand
            // that holds it.
            held.hurtAndBreak(1, sp, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (player instanceof ServerPlayer sp) {
            // A sneak-click switches the terminal to the next board before opening it.
            if (sp.isShiftKeyDown()) {
                // The local state is replaced too, so the open call below uses the new board: a
                // CANTINA terminal sneak-clicked opens whatever CANTINA.next() returns.
                state = state.setValue(BOARD, state.getValue(BOARD).next());
                level.setBlock(pos, state, Block.UPDATE_ALL);
            }
            Missions.open(sp, pos, state.getValue(BOARD));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
