// Stand-in for the Minecraft/NeoForge host: VineBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;

    public VineBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SOUTH, false));
    }

    /**
     * Only SOUTH; Minecraft's vine also has UP, NORTH, EAST and WEST.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(SOUTH); }
}
