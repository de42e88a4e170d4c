/*
 * Makes a door block that opens only when a live R2D2Entity is within five blocks of the block
 * that was used. A server-side use with a droid present flood-fills the connected door blocks
 * through panels, sets OPEN on each one and schedules a tick for it 100 ticks later. tick then
 * closes each block on its own once no living entity is inside it, checking again every 20 ticks
 * while one is. OPEN drives both shapes: an open block has no collision and only a thin outline.
 */
package com.pelvinor.block;

import com.pelvinor.entity.R2D2Entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * A droid-locked door. With an astromech droid within 5 blocks, using the door has
 * the droid slice the lock and the whole connected door slides open; without one,
 * access is denied. The panels close again once nobody stands in them.
 */
public class DroidDoorBlock extends Block {

    /**
     * The block's only state property, closed by default.
     */
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    public DroidDoorBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(OPEN);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // open: walk straight through
        return state.getValue(OPEN) ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The open outline is a strip along the north face, z from 0 to 0.125, so the block can
        // still be targeted while it has no collision.
        return state.getValue(OPEN) ? net.minecraft.world.phys.shapes.Shapes.box(0, 0, 0, 1, 1, 0.125) : net.minecraft.world.phys.shapes.Shapes.block();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Client calls and already-open doors return success without changes; the cast to
        // ServerLevel below relies on this server-only path.
        if (level.isClientSide || state.getValue(OPEN)) return InteractionResult.sidedSuccess(level.isClientSide);
        ServerLevel sl = (ServerLevel) level;
        // inflate(5) grows the one-block box five blocks each way, giving an 11-block cube centred
        // on the door; dead droids are filtered out.
        java.util.List<R2D2Entity> droids = level.getEntitiesOfClass(R2D2Entity.class,
                new AABB(pos).inflate(5), d -> d.isAlive());
        if (droids.isEmpty()) {
            player.displayClientMessage(Component.literal(
                    "§c⛔ ACCESS DENIED §7- an astromech droid could slice this lock."), true);
            sl.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                            new Vector3f(1f, 0.1f, 0.1f), 1f), pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 12, 0.4, 0.4, 0.4, 0);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BASS.value(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.5f);
            // A denied use still returns SUCCESS, so the interaction is consumed.
            return InteractionResult.SUCCESS;
        }
        // the first droid found runs up and does the talking
        R2D2Entity r2 = droids.get(0);
        // The door opens at once below, without waiting for the droid to arrive.
        r2.getNavigation().moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 1.1);
        r2.getLookControl().setLookAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        level.playSound(null, r2.blockPosition(), com.pelvinor.registry.ModSounds.R2_BEEP.get(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 1f, 1.2f);
        player.displayClientMessage(Component.literal(
                "§b*R2 plugs into the access port* §7Beep-boop... §aACCESS GRANTED"), true);
        // Every connected door block, including the one used, opens with UPDATE_ALL so neighbours
        // and clients get the new state.
        for (BlockPos p : panels(level, pos)) {
            // Each block's own current state is reused, so only OPEN changes.
            level.setBlock(p, level.getBlockState(p).setValue(OPEN, true), Block.UPDATE_ALL);
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                    p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.2);
            level.scheduleTick(p, this, 100); // try to close again after 5 seconds
        }
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.PISTON_CONTRACT,
                net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.7f);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A scheduled tick that reaches an already closed block does nothing.
        if (!state.getValue(OPEN)) return;
        // it holds open while anyone stands in the doorway, then rolls shut
        if (!level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                new AABB(pos)).isEmpty()) {
            // Keeps the block open and checks again one second later.
            level.scheduleTick(pos, this, 20);
            return;
        }
        // Each block closes independently, so an occupied block can stay open while its neighbours
        // shut.
        level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.PISTON_EXTEND,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 0.7f);
    }

    /** Flood-fill the connected slab (cap 24) so the door opens as one piece. */
    private java.util.Set<BlockPos> panels(Level level, BlockPos start) {
        // The start position is added first, so the result always includes the block that was
        // used.
        java.util.Set<BlockPos> seen = new java.util.HashSet<>();
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        queue.add(start);
        // The size check runs before each poll and each pass adds at most one position, so no more
        // than 24 blocks open even on a larger door.
        while (!queue.isEmpty() && seen.size() < 24) {
            BlockPos p = queue.poll();
            if (!seen.add(p)) continue;
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // Neighbours in all six directions count, above and below included, and the block
                // type alone decides, open or closed.
                if (!seen.contains(n) && level.getBlockState(n).is(this)) queue.add(n);
            }
        }
        return seen;
    }
}
