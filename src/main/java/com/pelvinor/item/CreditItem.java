/*
 * Turns coins into credits on use. On the server it removes one coin, or the whole stack when
 * sneaking, deposits count times value through Credits.give and plays a sound; the client only
 * reports success.
 */
package com.pelvinor.item;

import com.pelvinor.economy.Credits;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A credit coin of fixed value; using it removes it from the inventory and
 *  deposits its value (sneaking deposits the whole stack). */
public class CreditItem extends Item {

    /**
     * Credits per single coin, fixed for each registered item.
     */
    private final int value;

    public CreditItem(int value) {
        super(new Properties().stacksTo(64));
        this.value = value;
    }

    public int value() {
        return value;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            // Sneaking with 40 coins worth 5 each removes all 40 and deposits 200; otherwise one
            // coin is spent and 5 deposited.
            int n = player.isShiftKeyDown() ? stack.getCount() : 1;
            stack.shrink(n);
            Credits.give(sp, n * value, "deposited");
            // Passing a null player means the user hears the sound as well as those nearby.
            level.playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.CHAIN_PLACE,
                    player.getSoundSource(), 0.6F, 1.6F);
        }
        // sidedSuccess reports success on the client and consume on the server, matching the split
        // above.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.literal("\u00a76" + value + " \u00a2 \u00a77each \u2014 right-click to deposit, sneak to deposit all"));
    }
}
