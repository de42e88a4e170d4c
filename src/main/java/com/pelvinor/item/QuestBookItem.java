package com.pelvinor.item;

import com.pelvinor.client.gui.QuestBookScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The Holocron quest book: using it opens the quest screen on the client, as the J key does.
 */
public class QuestBookItem extends Item {

    public QuestBookItem() {
        // Stacks to one.
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Opened only on the client. The server just reports success, and the book is never used
        // up.
        if (level.isClientSide) openBook();
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Client only, so the server never loads the screen classes. */
    @OnlyIn(Dist.CLIENT)
    private void openBook() {
        // The screen title is fixed here rather than taken from the item name.
        Minecraft.getInstance().setScreen(new QuestBookScreen(Component.literal("Holocron Datapad")));
    }
}
