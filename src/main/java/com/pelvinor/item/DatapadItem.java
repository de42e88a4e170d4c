package com.pelvinor.item;

import com.pelvinor.client.gui.DatapadScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The Galactic Datapad: using it opens the datapad screen on the client.
 */
public class DatapadItem extends Item {

    public DatapadItem() {
        // Stacks to one.
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The server has no screen to open and only reports success. Nothing is used up.
        if (level.isClientSide) openDatapad();
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Client only, so the server never loads the screen classes. */
    @OnlyIn(Dist.CLIENT)
    private void openDatapad() {
        Minecraft.getInstance().setScreen(new DatapadScreen());
    }
}
