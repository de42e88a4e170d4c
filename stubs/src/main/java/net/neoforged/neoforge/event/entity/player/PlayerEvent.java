// Stand-in for the Minecraft/NeoForge host: PlayerEvent.
package net.neoforged.neoforge.event.entity.player;

import net.neoforged.bus.api.Event;

public class PlayerEvent extends Event {
    public static class ItemCraftedEvent extends PlayerEvent {
    }
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends PlayerEvent {
    }
    public static class PlayerRespawnEvent extends PlayerEvent {
    }
    public static class StartTracking extends PlayerEvent {
    }
}
