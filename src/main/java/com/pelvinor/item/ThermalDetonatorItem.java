/*
 * Defines a consumable throwable that, on the server, delegates the throw to ForceMoves.thermal,
 * consumes one unless in creative mode, and then applies a cooldown on both sides.
 */
package com.pelvinor.item;

import com.pelvinor.force.ForceMoves;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A thermal detonator: using it lobs one, the same throw as the Thermal Ordnance power.
 */
public class ThermalDetonatorItem extends Item {

    public ThermalDetonatorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The throw and the consumption happen only on the server; creative players keep the
        // detonator.
        if (level instanceof ServerLevel sl) {
            ForceMoves.thermal(player, sl);
            if (!player.getAbilities().instabuild) stack.shrink(1);
        }
        // One throw a second.
        player.getCooldowns().addCooldown(this, 20);
        // Reports SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
