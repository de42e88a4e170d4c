/*
 * A console block that opens ArenaModes for the server player who uses it, passing the console's
 * position.
 */
package com.pelvinor.block;

import com.pelvinor.world.ArenaModes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A console in an arena that opens the arena modes. */
public class ArenaConsoleBlock extends Block {
    public ArenaConsoleBlock(Properties p) { super(p); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        // The client does nothing here but still reports success through sidedSuccess, so the hand
        // swings while the server opens the menu.
        if (player instanceof net.minecraft.server.level.ServerPlayer sp) ArenaModes.open(sp, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
