package com.pelvinor.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A ray shield: a wall of light that stands while a power generator is active within range, and
 * lets everything through when the power is gone. RED picks the red or the blue look.
 */
public class RayShieldBlock extends Block {
    public static final BooleanProperty RED = BooleanProperty.create("red");
    /**
     * UP true means the shield blocks movement. A new shield starts up until a random tick finds
     * no power.
     */
    public static final BooleanProperty UP = BooleanProperty.create("up");

    public RayShieldBlock(Properties props) {
        // Random ticks recheck the power supply.
        super(props.randomTicks());
        registerDefaultState(stateDefinition.any().setValue(RED, false).setValue(UP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(RED, UP);
    }

    public static boolean up(BlockState state) {
        return state.getValue(UP);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Only collision follows UP. The outline stays a full block either way.
        return up(state) ? Shapes.block() : Shapes.empty();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean on = PowerGeneratorBlock.powered(level, pos);
        // Writes only on a change, so ticks with unchanged power send no updates. Random ticks are
        // sparse, so the shield can lag its generator.
        if (on != up(state)) level.setBlock(pos, state.setValue(UP, on), Block.UPDATE_ALL);
    }
}
