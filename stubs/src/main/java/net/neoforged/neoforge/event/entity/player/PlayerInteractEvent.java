// Stand-in for the Minecraft/NeoForge host: PlayerInteractEvent.
package net.neoforged.neoforge.event.entity.player;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class PlayerInteractEvent extends Event {
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
    }
    public static class EntityInteractSpecific extends PlayerInteractEvent implements ICancellableEvent {
    }
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
    }
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
    }
}
