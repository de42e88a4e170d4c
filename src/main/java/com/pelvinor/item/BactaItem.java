/*
 * Defines a consumable healing item that works only on the server, only when the player is below
 * max health, and is free in creative mode.
 */
package com.pelvinor.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A bacta patch: using it while hurt heals four hearts and uses it up. */
public class BactaItem extends Item {

    public BactaItem() {
        super(new Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Runs only on the server and only when the player is hurt. At full health nothing is
        // healed or spent, yet the result still reports success.
        if (!level.isClientSide && player.getHealth() < player.getMaxHealth()) {
            // 8 health points equals four hearts; healing stops at max health.
            player.heal(8.0f);
            // Creative players keep the patch.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, player.blockPosition(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.8f, 1.2f);
        }
        // Reports SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
