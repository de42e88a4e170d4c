/*
 * A switchable power source whose ACTIVE flag starts on and is flipped by right-clicking, on the
 * server, with a sound and an action-bar message. The static powered check lets other code ask
 * whether any active generator lies in the cube of RANGE blocks around a position, so toggling a
 * generator changes that answer for positions near it. Active generators also throw sparks and hum
 * on the client.
 */
package com.pelvinor.block;

import com.pelvinor.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** While active, anything within {@link #RANGE} blocks that checks {@link #powered} counts as powered. */
public class PowerGeneratorBlock extends Block {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * Half-width of the checked cube on each axis, also quoted in the online message.
     */
    public static final int RANGE = 8;

    public PowerGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Newly placed generators start switched on.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    // Right-click toggles the station on and off.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client only reports success; the toggle, sound and message happen on the server, and
        // the UPDATE_ALL write carries the new state to clients.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        boolean on = !state.getValue(ACTIVE);
        level.setBlock(pos, state.setValue(ACTIVE, on), Block.UPDATE_ALL);
        level.playSound(null, pos, on ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE,
                SoundSource.BLOCKS, 0.8f, 1.4f);
        player.displayClientMessage(Component.literal(on
                ? "§a⚡ GNK station online §7- base grid powered (" + RANGE + " block radius)"
                : "§c⚡ GNK station offline §7- shields and turrets lose power"), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.getValue(ACTIVE)) return;
        // About one animation tick in three emits a spark drifting up from the top face, and one
        // in 60 plays a quiet local hum.
        if (random.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.ELECTRIC_SPARK,
                    pos.getX() + random.nextDouble(), pos.getY() + 1.05, pos.getZ() + random.nextDouble(),
                    0, 0.05, 0);
        }
        if (random.nextInt(60) == 0) {
            level.playLocalSound(pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 0.4f, 1.6f, false);
        }
    }

    /** Whether any active generator sits within {@link #RANGE} blocks of the position. */
    public static boolean powered(Level level, BlockPos pos) {
        // Scans a cube, not a sphere: 17 × 17 × 17 = 4913 positions including pos itself. A
        // generator 8 blocks away on every axis counts, but one 9 away on any axis does not, and
        // the loop returns at the first active one found.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-RANGE, -RANGE, -RANGE),
                pos.offset(RANGE, RANGE, RANGE))) {
            BlockState s = level.getBlockState(p);
            // The block type is checked before ACTIVE is read, because only generator states carry
            // that property.
            if (s.is(ModBlocks.POWER_GENERATOR.get())
                    && s.getValue(ACTIVE)) {
                return true;
            }
        }
        return false;
    }
}
