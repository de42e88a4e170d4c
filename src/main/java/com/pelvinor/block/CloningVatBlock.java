/*
 * A two-half vat in which the half where lower(state) holds owns the CloningVatBlockEntity. Both
 * halves route item and empty-hand use to that entity through base(state, pos). Using a template
 * item calls loadTemplate, and using a kit calls start. The entity reports back through show,
 * which writes the TEMPLATE and GROWING flags onto both halves. Those flags then drive the client
 * bubbles in animateTick and the template drop in onRemove.
 */
package com.pelvinor.block;

import com.mojang.serialization.MapCodec;
import com.pelvinor.registry.ModBlockEntities;
import com.pelvinor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-block-tall cloning vat. A genetic template is loaded first, then a
 * clone growth kit starts the growth; the lower half holds the block entity.
 */
public class CloningVatBlock extends TallMachineBlock implements EntityBlock {
    public static final MapCodec<CloningVatBlock> CODEC = simpleCodec(CloningVatBlock::new);

    /**
     * The flags only mirror machine state for rendering and removal. The block entity decides when
     * they change, by calling show.
     */
    public static final BooleanProperty TEMPLATE = BooleanProperty.create("template");
    public static final BooleanProperty GROWING = BooleanProperty.create("growing");

    /**
     * The shape is 14 pixels wide with a one-pixel gap on each side, and it covers the full height
     * of each half.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 16, 15);

    public CloningVatBlock(Properties p) {
        super(p);
        registerDefaultState(stateDefinition.any().setValue(TEMPLATE, false).setValue(GROWING, false));
    }

    @Override
    protected MapCodec<CloningVatBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // Keeps whatever properties TallMachineBlock defines before adding the two flags.
        super.createBlockStateDefinition(b);
        b.add(TEMPLATE, GROWING);
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos pos, CollisionContext c) { return SHAPE; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half gets an entity. The upper half returns null, so all vat state lives
        // in one place.
        return lower(state) ? new CloningVatBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker exists only on the server, on the lower half, and for the registered
        // CLONING_VAT type, which makes the cast safe.
        return level.isClientSide || !lower(state) || type != ModBlockEntities.CLONING_VAT.get() ? null
                : (lvl, pos, st, blockEntity) ->
                        ((CloningVatBlockEntity) blockEntity).serverTick();
    }

    /** Pushes machine state onto both halves of the vat. */
    public static void show(Level level, BlockPos base, boolean template, boolean growing) {
        // Checking the block type skips a position that no longer holds a vat half. UPDATE_ALL
        // sends the new flags to clients.
        for (BlockPos p : new BlockPos[] { base, base.above() }) {
            BlockState st = level.getBlockState(p);
            if (st.getBlock() instanceof CloningVatBlock) {
                level.setBlock(p, st.setValue(TEMPLATE, template)
                        .setValue(GROWING, growing), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        boolean sample = held.is(ModItems.GENETIC_TEMPLATE.get());
        boolean kit = held.is(ModItems.CLONE_GROWTH_KIT.get());
        // Any other held item falls through to the empty-hand path, which shows the vat's status.
        if (!sample && !kit) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports success without checking, and the server makes the real decision.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        BlockPos basePos = base(state, pos);
        if (level.getBlockEntity(basePos) instanceof CloningVatBlockEntity vat
                && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            // A non-null result is an error message. It goes to the action bar in red, and the
            // item is kept.
            String error = sample ? vat.loadTemplate() : vat.start(sp);
            if (error != null) {
                player.displayClientMessage(Component.literal("§c" + error), true);
                return ItemInteractionResult.SUCCESS;
            }
            // Both item kinds are used up, except in creative.
            if (!player.getAbilities().instabuild) held.shrink(1);
            return ItemInteractionResult.SUCCESS;
        }
        // Reached when no vat entity sits at the base or the user is not a server player.
        return ItemInteractionResult.FAIL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(base(state, pos)) instanceof CloningVatBlockEntity vat) {
            player.displayClientMessage(Component.literal(vat.status()), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        // A loaded template drops when the vat is broken.
        if (!now.is(this) && lower(state) && state.getValue(TEMPLATE) && !level.isClientSide) {
            // now.is(this) skips flag changes made by show, so flipping TEMPLATE never drops an
            // item. Checking lower gives one drop per vat, and TEMPLATE is read from the old
            // state.
            Block.popResource(level, pos, new ItemStack(ModItems.GENETIC_TEMPLATE.get()));
        }
        super.onRemove(state, level, pos, now, moving);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource r) {
        // GROWING is set on both halves, so both animate.
        if (!state.getValue(GROWING)) return;
        // Bubbles drift up the column while a clone grows.
        for (int i = 0; i < 2; i++) {
            // Particles spawn in the middle half of the block horizontally, between 0.25 and 0.75,
            // at any height, and drift up at 0.04.
            level.addParticle(ParticleTypes.BUBBLE_COLUMN_UP,
                    pos.getX() + 0.25 + r.nextDouble() * 0.5,
                    pos.getY() + r.nextDouble(),
                    pos.getZ() + 0.25 + r.nextDouble() * 0.5, 0, 0.04, 0);
        }
        // Only the upper half adds a pop near its top, on about one display tick in three.
        if (!lower(state) && r.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.BUBBLE_POP,
                    pos.getX() + 0.5, pos.getY() + 0.85, pos.getZ() + 0.5, 0, 0, 0);
        }
    }
}
