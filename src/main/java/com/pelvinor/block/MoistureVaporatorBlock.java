/*
 * A two-block water collector whose tank level, 0 to CAPACITY, lives in the WATER property and is
 * mirrored onto both halves by setWater. Only the lower half acts on random ticks: it adds one
 * unit, or two in rain, while the sky is open above the top half, then moistens nearby farmland
 * through irrigate. Clicks on either half are redirected to the base position's state. There a
 * bucket takes IRRIGATION units, and a canteen, a bottle or a drink takes one unit each, with the
 * drink adding 6 hydration. The upper half drips particles while the tank is not full, and
 * comparators read the level as a signal from 0 to 15.
 */
package com.pelvinor.block;

import com.mojang.serialization.MapCodec;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.CanteenItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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

/** Two-block moisture farm. Open to the sky it slowly collects water (faster in the rain) and keeps nearby farmland moist. Drink from it, or fill a canteen, bottle or bucket. */
public class MoistureVaporatorBlock extends TallMachineBlock {
    /**
     * Codec built from the properties constructor and handed back by codec().
     */
    public static final MapCodec<MoistureVaporatorBlock> CODEC = simpleCodec(MoistureVaporatorBlock::new);

    /**
     * Maximum units held; also the top of WATER's range and the divisor of the comparator signal.
     */
    public static final int CAPACITY = 8;
    /**
     * Horizontal reach used by irrigate, and also the number of units a bucket costs.
     */
    public static final int IRRIGATION = 4; // blocks around, each side
    public static final IntegerProperty WATER = IntegerProperty.create("water", 0, CAPACITY);

    /**
     * The lower half is a 10-pixel column a full block tall; the upper half is wider at 12 pixels
     * and stops one pixel short of the top.
     */
    private static final VoxelShape LOWER = Block.box(3, 0, 3, 13, 16, 13);
    private static final VoxelShape UPPER = Block.box(2, 0, 2, 14, 15, 14);

    public MoistureVaporatorBlock(BlockBehaviour.Properties properties) {
        // Random ticks are the only source of refilling and irrigation, so they must be enabled
        // here.
        super(properties.randomTicks());
        registerDefaultState(stateDefinition.any().setValue(WATER, 0));
    }

    @Override
    protected MapCodec<MoistureVaporatorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first so they stay part of the state alongside WATER.
        super.createBlockStateDefinition(builder);
        builder.add(WATER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext ctx) {
        return lower(state) ? LOWER : UPPER;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The upper half returns at once, so each vaporator fills and irrigates once per random
        // tick of its lower half rather than twice.
        if (!lower(state)) {
            return;
        }
        // Only the open sky feeds the tank.
        int stored = state.getValue(WATER);
        // pos.above(2) is the block above the upper half. In rain with 7 stored, min(8, 9) gives
        // 8, so the tank never exceeds CAPACITY.
        if (stored < CAPACITY && level.canSeeSky(pos.above(2))) {
            setWater(level, pos, state, Math.min(CAPACITY, stored + (level.isRainingAt(pos.above(2)) ? 2 : 1)));
        }
        // Irrigation runs on every lower-half random tick, whether or not water was added, even
        // with an empty tank.
        irrigate(level, pos);
    }

    /**
     * Moisten (never dry) every farmland block in the 9x9 area at this level and one below.
     * Returns the count touched.
     */
    public static int irrigate(Level level, BlockPos pos) {
        int touched = 0;
        // The box spans the vaporator's own layer and the one below, so 9 × 9 × 2 = 162 positions
        // are checked.
        for (BlockPos p : BlockPos.betweenClosed(
                pos.offset(-IRRIGATION, -1, -IRRIGATION),
                pos.offset(IRRIGATION, 0, IRRIGATION))) {
            BlockState farm = level.getBlockState(p);
            // Only farmland below the maximum moisture of 7 is rewritten, so already wet blocks
            // are neither updated nor counted.
            if (farm.getBlock() instanceof net.minecraft.world.level.block.FarmBlock
                    && farm.getValue(net.minecraft.world.level.block.FarmBlock.MOISTURE) < 7) {
                // UPDATE_CLIENTS sends the new moisture to clients without the neighbour
                // notifications that UPDATE_ALL would add.
                level.setBlock(p, farm.setValue(net.minecraft.world.level.block.FarmBlock.MOISTURE, 7), Block.UPDATE_CLIENTS);
                touched++;
            }
        }
        return touched;
    }

    /** Write the tank level to both halves. */
    private static void setWater(Level level, BlockPos base, BlockState lowerState, int water) {
        // The lower half is written with UPDATE_ALL, while the mirrored copy on the upper half is
        // only sent to clients.
        level.setBlock(base, lowerState.setValue(WATER, water), Block.UPDATE_ALL);
        BlockState upper = level.getBlockState(base.above());
        // The type check keeps setWater from writing WATER onto a block above that is not a
        // vaporator and so has no such property.
        if (upper.getBlock() instanceof MoistureVaporatorBlock) {
            level.setBlock(base.above(), upper.setValue(WATER, water), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState clicked, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Clicking either half works because the tank is read from and written at base, not at the
        // clicked position; if base holds no vaporator, the click passes through.
        BlockPos base = base(clicked, pos);
        BlockState state = level.getBlockState(base);
        if (!(state.getBlock() instanceof MoistureVaporatorBlock)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        int stored = state.getValue(WATER);
        int cost;
        // Costs against the 8-unit tank: a bucket takes 4, and a canteen or bottle takes 1.
        if (held.is(Items.BUCKET)) {
            cost = IRRIGATION;
        } else if (held.getItem() instanceof CanteenItem || held.is(Items.GLASS_BOTTLE)) {
            cost = 1;
        } else {
            // Anything else falls through to the default interaction.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // The shortfall check runs on the server. For example, a bucket with 3 stored only
            // shows the message and consumes nothing, and SUCCESS still stops the held item's own
            // use.
            if (stored < cost) {
                player.displayClientMessage(Component.literal(
                        "§7Not enough water yet: " + stored + "/" + CAPACITY + " (a bucket takes " + IRRIGATION + ")."), true);
                return ItemInteractionResult.SUCCESS;
            }
            if (held.getItem() instanceof CanteenItem) {
                held.setDamageValue(0);
            } else {
                ItemStack out = held.is(Items.BUCKET)
                        ? new ItemStack(Items.WATER_BUCKET)
                        : PotionContents.createItemStack(Items.POTION, Potions.WATER);
                // Creative players keep their empty container but still receive the filled one.
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                if (!player.getInventory().add(out)) {
                    player.drop(out, false);
                }
            }
            // The tank drops by cost on both halves, e.g. 8 becomes 4 after filling a bucket.
            setWater(level, base, state, stored - cost);
            level.playSound(null, pos, held.is(Items.BUCKET) ? SoundEvents.BUCKET_FILL : SoundEvents.BOTTLE_FILL,
                    SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState clicked, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Same redirection to base as for item use, so drinking from the top half draws from the
        // shared tank.
        BlockPos base = base(clicked, pos);
        BlockState state = level.getBlockState(base);
        if (!(state.getBlock() instanceof MoistureVaporatorBlock)) {
            return InteractionResult.PASS;
        }
        int stored = state.getValue(WATER);
        if (!level.isClientSide) {
            if (stored == 0) {
                player.displayClientMessage(Component.literal(
                        "§7Water stored: 0/" + CAPACITY + " §8— it fills under open sky (faster in the rain) and keeps farmland within "
                                + IRRIGATION + " blocks moist."), true);
            } else {
                // Drinking follows the same order as the condenser: hydration and story progress
                // are updated, then saved once, then the tank drops by one.
                ForceData data = ForceData.get(player);
                data.setHydration(data.getHydration() + 6f);
                data.recordStoryProgress("drinks", 1);
                data.save(player);
                setWater(level, base, state, stored - 1);
                level.playSound(null, pos, SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.displayClientMessage(Component.literal(
                        "§bClean, cold water. §7(" + (stored - 1) + "/" + CAPACITY + " left)"), true);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Drips appear only on the upper half, only while the tank is below CAPACITY, and on about
        // one in four animation ticks.
        if (lower(state) || state.getValue(WATER) >= CAPACITY || random.nextInt(4) != 0) {
            return;
        }
        // Each drip starts at a random point 0.2 to 0.8 across the block horizontally, at half its
        // height.
        level.addParticle(ParticleTypes.DRIPPING_WATER,
                pos.getX() + 0.2 + random.nextDouble() * 0.6, pos.getY() + 0.5,
                pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0, 0, 0);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Integer division maps the level onto 0 to 15: 8 gives 15, 4 gives 7, 1 gives 1 and 0
        // gives 0.
        return state.getValue(WATER) * 15 / CAPACITY;
    }
}
