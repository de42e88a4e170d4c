/*
 * Defines a refillable water item whose damage value counts drinks taken. On the server, use
 * refills the canteen when the player looks at water and it is not full, gives a drink while any
 * are left, and otherwise says it is empty. lookingAtWater decides between refilling and drinking,
 * and a one-second cooldown applies on both sides.
 */
package com.pelvinor.item;

import com.pelvinor.survival.SurvivalHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A canteen: the durability left is the water left, one drink per point. Using it at water fills
 * it; otherwise it is drunk from. Moisture condensers and vaporators refill it too.
 */
public class CanteenItem extends Item {

    /**
     * Also the max durability: damage 0 means full and damage 5 means empty.
     */
    private static final int DRINKS = 5;
    /**
     * Hydration passed to SurvivalHandler.drink for each drink.
     */
    private static final float HYDRATION = 6.0f;

    public CanteenItem() {
        super(new Properties().durability(DRINKS));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All effects run on the server; the client only gets the cooldown and the success result.
        if (player instanceof ServerPlayer sp) {
            int used = stack.getDamageValue();
            // A full canteen aimed at water is drunk from rather than refilled.
            if (used > 0 && lookingAtWater(level, player)) {
                stack.setDamageValue(0);
                level.playSound(null, player.blockPosition(), SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1.0f, 1.0f);
            } else if (used < DRINKS) {
                SurvivalHandler.drink(sp, HYDRATION);
                stack.setDamageValue(used + 1);
                level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                sp.displayClientMessage(Component.literal("\u00a77Your canteen is empty. Fill it at any water source."), true);
            }
        }
        // Applied on both sides, so the canteen can be used once a second.
        player.getCooldowns().addCooldown(this, 20);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Water within five blocks along the player's view, before anything solid. */
    private static boolean lookingAtWater(Level level, Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // Samples ten points along the view, half a block apart, from 0.5 to 5.0 blocks. The fluid
        // test runs before the air test, so a waterlogged block counts as water, while a solid
        // block in front of the water stops the search.
        for (double d = 0.5; d <= 5.0; d += 0.5) {
            BlockState st = level.getBlockState(BlockPos.containing(eye.add(look.scale(d))));
            if (st.getFluidState().is(FluidTags.WATER)) return true;
            if (!st.isAir()) return false;
        }
        return false;
    }
}
