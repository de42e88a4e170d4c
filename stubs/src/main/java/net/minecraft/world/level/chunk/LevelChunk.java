// Stand-in for the Minecraft/NeoForge host: LevelChunk.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;

    public LevelChunk(Level level) { this.level = level; }

    /**
     * Reads from the whole level, not only this chunk.
     */
    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
}
