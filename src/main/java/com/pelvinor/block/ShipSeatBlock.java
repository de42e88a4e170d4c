/*
 * A seat block inside a ship interior that hands the player to ShipInteriors.useSeat with a
 * StarshipEntity role. The STATION state property records which station the block is, and use maps
 * it one to one onto PILOT, COPILOT or GUNNER. FACING is kept alongside it and defaults to NORTH.
 */
package com.pelvinor.block;

import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.ship.ShipInteriors;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A station in a walkable ship interior: using it takes that seat on the ship outside. */
public class ShipSeatBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The property's values come from getSerializedName, so block state files see lowercase names
     * such as "copilot".
     */
    public static final EnumProperty<Station> STATION = EnumProperty.create("station", Station.class);

    public enum Station implements StringRepresentable {
        PILOT, COPILOT, GUNNER;

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercase names the same whatever the system locale is, which
            // the saved state names depend on.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public ShipSeatBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(STATION, Station.PILOT));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, STATION);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (player instanceof ServerPlayer sp) {
            // The switch has no default branch, so adding a Station constant without a matching
            // case stops this from compiling.
            ShipInteriors.useSeat(sp, switch (state.getValue(STATION)) {
                case PILOT -> StarshipEntity.Role.PILOT;
                case COPILOT -> StarshipEntity.Role.COPILOT;
                case GUNNER -> StarshipEntity.Role.GUNNER;
            });
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
