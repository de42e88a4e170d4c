// Stand-in for the Minecraft/NeoForge host: CommandBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CommandBlockEntity extends BlockEntity {
    private final CommandBlock commandBlock = new CommandBlock();

    public CommandBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public CommandBlock getCommandBlock() { return commandBlock; }

    public static class CommandBlock {
        private String command = "";

        public String getCommand() { return command; }
        public void setCommand(String command) { this.command = command; }
    }
}
