/*
 * Base class for machines two blocks tall. The lower half is placed normally, setPlacedBy then
 * writes an UPPER copy of the same state one block above, and onRemove clears the partner when
 * either half goes. base() maps either half to the lower position so callers can treat the pair as
 * one machine; subclasses supply their own codec.
 */
package com.pelvinor.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A machine two blocks tall that faces the player who placed it. Placing it sets the upper half
 * above; removing either half clears the other. The lower half is the machine's base.
 */
public abstract class TallMachineBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    protected TallMachineBlock(Properties p) { super(p); }

    @Override
    protected abstract MapCodec<? extends TallMachineBlock> codec();

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(HALF, FACING);
    }

    public static boolean lower(BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER;
    }

    /** The lower half's position, whichever half was given. */
    public static BlockPos base(BlockState state, BlockPos pos) {
        // An UPPER state at y 65 gives the position at y 64; a LOWER state returns its own
        // position.
        return lower(state) ? pos : pos.below();
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // No room for the upper half refuses the placement. The front faces the player.
        if (!ctx.getLevel().getBlockState(ctx.getClickedPos().above()).isAir()) return null;
        return defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The upper half copies the placed state, so it shares FACING with the lower half.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        // If the new state is still this block, the half is only changing state in place and its
        // partner stays.
        if (!now.is(this)) {
            BlockPos other = lower(state) ? pos.above() : pos.below();
            BlockState partner = level.getBlockState(other);
            // The partner must be this block holding the other half, so a separate machine stacked
            // directly above or below is left alone. Once the partner is cleared, its own onRemove
            // looks back, finds air and stops.
            if (partner.is(this) && partner.getValue(HALF) != state.getValue(HALF)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        super.onRemove(state, level, pos, now, moving);
    }
}
