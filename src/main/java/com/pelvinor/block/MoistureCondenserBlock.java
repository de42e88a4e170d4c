/*
 * Keeps a small per-block water store of 0 to 4 units in the WATER state property. Random ticks
 * raise the store by one while the block above has sky access, and player interactions lower it by
 * one. Right-clicking with a canteen or glass bottle spends a unit to refill the canteen or turn
 * one bottle into a water bottle. Right-clicking with anything else falls back to drinking, which
 * adds 6 hydration through ForceData. All state changes and messages happen on the server; the
 * client only reports success.
 */
package com.pelvinor.block;

import com.pelvinor.force.ForceData;
import com.pelvinor.item.CanteenItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Banks up to 4 drinks of water under open sky; drink for +6 hydration or fill a canteen or bottle. */
public class MoistureCondenserBlock extends Block {
    /**
     * Units of water stored; 4 is both the cap checked in randomTick and the denominator shown in
     * the messages.
     */
    public static final IntegerProperty WATER = IntegerProperty.create("water", 0, 4);
    /**
     * A thin post, 8 pixels wide (4 to 12 on x and z) and a full block tall.
     */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 16, 12);

    public MoistureCondenserBlock(BlockBehaviour.Properties properties) {
        // Random ticks are switched on here because they are the only way the store refills.
        super(properties.randomTicks());
        registerDefaultState(stateDefinition.any().setValue(WATER, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Adds one unit per random tick, so an empty condenser needs four qualifying ticks to
        // reach 4; without sky access above, the count stays as it is.
        if (state.getValue(WATER) < 4 && level.canSeeSky(pos.above())) {
            level.setBlock(pos, state.setValue(WATER, state.getValue(WATER) + 1), Block.UPDATE_ALL);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        int stored = state.getValue(WATER);
        // Filling a canteen (or a bottle) from it is the natural gesture.
        if (!(held.getItem() instanceof CanteenItem || held.is(Items.GLASS_BOTTLE))) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // With nothing stored the click is still reported as a success, so the held item's own use
        // does not run; the hint goes to the action bar.
        if (stored == 0) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.literal("§7The vaporator is still collecting water."), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            // A canteen is refilled in place by resetting its damage to 0, while a bottle is
            // consumed and replaced by a separate water bottle stack.
            if (held.getItem() instanceof CanteenItem) {
                held.setDamageValue(0);
            } else {
                held.shrink(1);
                ItemStack water = PotionContents.createItemStack(Items.POTION, Potions.WATER);
                // When the inventory cannot take the water bottle, it is dropped at the player
                // instead of being lost.
                if (!player.getInventory().add(water)) {
                    player.drop(water, false);
                }
            }
            // Every fill costs exactly one unit, e.g. 3 stored becomes 2 whether a canteen or a
            // bottle was used.
            level.setBlock(pos, state.setValue(WATER, stored - 1), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        int stored = state.getValue(WATER);
        if (!level.isClientSide) {
            // The empty case only informs the player; the stored count is not touched.
            if (stored == 0) {
                player.displayClientMessage(Component.literal(
                        "§7Water stored: 0/4 - it fills slowly under open sky."), true);
            } else {
                // Hydration and the "drinks" story counter are both changed before save, so one
                // save persists both.
                ForceData data = ForceData.get(player);
                data.setHydration(data.getHydration() + 6f);
                data.recordStoryProgress("drinks", 1);
                data.save(player);
                level.setBlock(pos, state.setValue(WATER, stored - 1), Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.0f, 1.0f);
                // The count shown is the value after drinking, e.g. 3 stored before the drink
                // shows "2/4 left".
                player.displayClientMessage(Component.literal(
                        "§bClean, cold water. §7(" + (stored - 1) + "/4 left)"), true);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
