// Stand-in for the Minecraft/NeoForge host: ServerLevelAccessor.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel getLevel();
    RandomSource getRandom();
    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    int getMinBuildHeight();
    int getMaxBuildHeight();
    int getRawBrightness(BlockPos pos, int darken);
    default void addFreshEntityWithPassengers(Entity entity) {
        getLevel().addFreshEntity(entity);
        for (Entity p : entity.getPassengers()) addFreshEntityWithPassengers(p);
    }
}
