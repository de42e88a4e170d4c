/*
 * Turns a right-click on the Death Star archive terminal into a call to DeathStarHeist.useTerminal
 * with the server player and the block position, while both sides report success.
 */
package com.pelvinor.block;

import com.pelvinor.world.deathstar.DeathStarHeist;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Death Star archive terminal: using it starts slicing out the station plans. */
public class ImperialTerminalBlock extends Block {
    public ImperialTerminalBlock(Properties props) { super(props); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The heist runs only for a ServerPlayer, so on the client this use does nothing beyond
        // the success result below.
        if (player instanceof ServerPlayer sp) DeathStarHeist.useTerminal(sp, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
