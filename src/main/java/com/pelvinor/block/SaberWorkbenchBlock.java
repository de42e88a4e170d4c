/*
 * Opens the saber workbench menu on the server when the block is used, giving the menu a
 * ContainerLevelAccess bound to this level and position, under the title "Saber Workbench".
 */
package com.pelvinor.block;

import com.pelvinor.menu.SaberWorkbenchMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The saber workbench: right-click opens the menu that assembles a hilt, crystal and emitter. */
public class SaberWorkbenchBlock extends Block {
    public SaberWorkbenchBlock(Properties props) { super(props); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Menus are opened only on the server; the client just returns success so the use still
        // counts there.
        if (!level.isClientSide) {
            // The provider builds a fresh SaberWorkbenchMenu for each opening, from the window id
            // and inventory it is handed.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new SaberWorkbenchMenu(id, inv, ContainerLevelAccess.create(level, pos)),
                    Component.literal("Saber Workbench")));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
