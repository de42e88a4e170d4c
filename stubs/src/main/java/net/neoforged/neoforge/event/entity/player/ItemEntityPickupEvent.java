// Stand-in for the Minecraft/NeoForge host: ItemEntityPickupEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class ItemEntityPickupEvent extends Event {
    private final Player player;
    /**
     * No getItemEntity here, unlike NeoForge.
     */
    private final ItemEntity item;

    protected ItemEntityPickupEvent(Player player, ItemEntity item) { this.player = player; this.item = item; }

    public Player getPlayer() { return player; }

    public static class Post extends ItemEntityPickupEvent {
        private final ItemStack originalStack;

        public Post(Player player, ItemEntity item, ItemStack originalStack) { super(player, item); this.originalStack = originalStack; }

        public ItemStack getOriginalStack() { return originalStack; }
    }
}
