// Stand-in for the Minecraft/NeoForge host: ItemEntityPickupEvent.
package net.neoforged.neoforge.event.entity.player;

import net.neoforged.bus.api.Event;

public class ItemEntityPickupEvent extends Event {
    public static class Post extends ItemEntityPickupEvent {
    }
}
