// Stand-in for the Minecraft/NeoForge host: BlockEvent.
package net.neoforged.neoforge.event.level;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockEvent extends Event {
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
    }
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
    }
}
