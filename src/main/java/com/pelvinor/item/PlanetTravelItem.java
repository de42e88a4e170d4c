/*
 * An item that opens the planet selection screen when it is used. The screen is opened only on the
 * client, while both sides report success, and the item's name is always the same literal text
 * whatever the stack holds.
 */
package com.pelvinor.item;

import com.pelvinor.client.gui.PlanetTravelScreen;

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

public class PlanetTravelItem extends Item {
    
    public PlanetTravelItem() {
        // Stacks to one and has a maximum durability of 100.
        super(new Properties()
                .stacksTo(1)
                .durability(100));
    }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // Screens exist only on the client, so the server side does nothing but report the result.
        if (level.isClientSide) {
            // Open planet selection GUI (client-side)
            openGalaxyMap();
        }
        
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
    
    /**
     * Refers to the client-only Minecraft class, so it is reached only from the client branch of
     * use.
     */
    @OnlyIn(Dist.CLIENT)
    private void openGalaxyMap() {
        Minecraft.getInstance().setScreen(new PlanetTravelScreen());
    }
    
    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("Hyperspace Beacon");
    }
}
