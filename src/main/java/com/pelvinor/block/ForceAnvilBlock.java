/*
 * Defines the Force Anvil block, whose use opens a ForceAnvilMenu tied to this level and position,
 * plus two static helpers. forge turns a crystal count and a hilt count into a lightsaber stack:
 * the force level gates the forge and clamps the counts, alignment and a random draw pick the
 * item, and the player's ForceData is credited and saved. effects plays particles and sounds at a
 * position on the server. The counts used by the last successful forge are kept in shared static
 * fields.
 */
package com.pelvinor.block;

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
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The lightsaber assembler. Right-click opens the Force Anvil menu. The blade
 *  depends on the crystals and hilts used and on the player's alignment: red for
 *  the dark side, blue or green for the light, yellow, purple or white in between;
 *  two crystals make a jarkai, two hilts a shoto, both a double-bladed saber. */
public class ForceAnvilBlock extends Block {

    /**
     * Block.box uses sixteenths of a block: x from 1 to 15, height 12, z from 3 to 13.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 3, 15, 12, 13);

    /**
     * Below this level nothing can be forged; from here up to KNIGHT_LEVEL only single blades are
     * made, and creative players bypass both limits.
     */
    public static final int PADAWAN_LEVEL = 3;
    public static final int KNIGHT_LEVEL = 5;

    /** The crystal and hilt counts of the last forge. */
    public static int lastCrystals, lastHilts;

    public ForceAnvilBlock(Properties props) { super(props); }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Passing to the default interaction makes useWithoutItem run even when the player holds
        // an item.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION; // open the anvil whatever is held
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu opens only on the server; the client just returns the success result.
        if (!level.isClientSide) {
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new com.pelvinor.menu.ForceAnvilMenu(id, inv, ContainerLevelAccess.create(level, pos)),
                    Component.literal("Force Anvil")));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Forges the actual blade from what the player loaded; returns null when the
     *  player's force level is too low. */
    public static net.minecraft.world.item.ItemStack forge(net.minecraft.world.entity.player.Player player,
                                                           int crystals, int hilts) {
        com.pelvinor.force.ForceData data = com.pelvinor.force.ForceData.get(player);
        // Returns null on failure, for example a survival player at level 2 sees "3 needed - you
        // are 2".
        if (data.getLevel() < PADAWAN_LEVEL && !player.isCreative()) {
            player.displayClientMessage(Component.literal(
                    "§cThe crystal is silent. §7(Force level " + PADAWAN_LEVEL + " needed - you are " + data.getLevel() + ")"), true);
            return null;
        }
        if (data.getLevel() < KNIGHT_LEVEL && !player.isCreative()) {
            // Example: a level-4 player loading two crystals and two hilts gets a single blade
            // chosen by alignment.
            crystals = 1; // below knight level only a single blade can be forged
            hilts = 1;
        }
        // Alignment of -20 or below counts as dark, 20 or above as light, and anything between as
        // neutral.
        int align = data.getAlignment();
        RandomSource r = player.getRandom();
        net.minecraft.world.item.Item res;
        // Only a count of exactly 2 selects a special form, so 3 crystals with 1 hilt fall through
        // to a single blade; double blades have no neutral variant, and shotos ignore alignment
        // and pick green or blue by a coin flip.
        if (crystals == 2 && hilts == 2)
            res = align <= -20 ? com.pelvinor.registry.ModItems.DOUBLE_RED_LIGHTSABER.get()
                                            : com.pelvinor.registry.ModItems.DOUBLE_BLUE_LIGHTSABER.get();
        else if (crystals == 2)
            res = align <= -20 ? com.pelvinor.registry.ModItems.JARKAI_RED_LIGHTSABER.get()
                    : align >= 20 ? com.pelvinor.registry.ModItems.JARKAI_BLUE_LIGHTSABER.get()
                                                   : com.pelvinor.registry.ModItems.JARKAI_WHITE_LIGHTSABER.get();
        else if (hilts == 2)
            res = r.nextBoolean() ? com.pelvinor.registry.ModItems.SHOTO_GREEN_LIGHTSABER.get()
                                 : com.pelvinor.registry.ModItems.SHOTO_BLUE_LIGHTSABER.get();
        else {
            // Single blade: an alignment of 25 gives blue or green 50/50, and an alignment of 0
            // gives yellow, purple or white with one chance in three each.
            if (align <= -20) res = com.pelvinor.registry.ModItems.RED_LIGHTSABER.get();
            else if (align >= 20) res = r.nextBoolean() ? com.pelvinor.registry.ModItems.BLUE_LIGHTSABER.get()
                                                       : com.pelvinor.registry.ModItems.GREEN_LIGHTSABER.get();
            else res = switch (r.nextInt(3)) {
                case 0 -> com.pelvinor.registry.ModItems.YELLOW_LIGHTSABER.get();
                case 1 -> com.pelvinor.registry.ModItems.PURPLE_LIGHTSABER.get();
                default -> com.pelvinor.registry.ModItems.WHITE_LIGHTSABER.get();
            };
        }
        // Written only after a successful forge and after clamping, and shared by every player and
        // level.
        lastCrystals = crystals;
        lastHilts = hilts;
        net.minecraft.world.item.ItemStack saber = new net.minecraft.world.item.ItemStack(res);
        // Stamped with the current game time so the blade starts lit.
        com.pelvinor.item.LightsaberItem.setActive(saber, true, player.level().getGameTime()); // shine at once
        data.recordStoryProgress("lightsaber_crafted", 1);
        // Each forge grants 100 XP and one lightsaber_crafted story step before saving.
        data.addXp(100);
        data.save(player);
        player.sendSystemMessage(Component.literal("§bThe crystal sings, and the blade answers. "
                + "§7You built: §f" + saber.getHoverName().getString()));
        return saber;
    }

    /** Particles and sounds for a finished forge. */
    public static void effects(net.minecraft.world.level.Level level, BlockPos pos,
                               net.minecraft.world.entity.player.Player player) {
        // Does nothing on the client.
        if (level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                    60, 0.3, 0.6, 0.3, 0.08);
            sl.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                    80, 0.8, 0.8, 0.8, 0.8);
            level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.4f, 0.7f);
            level.playSound(null, pos, com.pelvinor.registry.ModSounds.LIGHTSABER_OPEN.get(),
                    SoundSource.PLAYERS, 1.2f, 1f);
        }
    }
}
