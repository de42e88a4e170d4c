// Stand-in for the Minecraft/NeoForge host: ItemTossEvent.
package net.neoforged.neoforge.event.entity.item;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ItemTossEvent extends Event implements ICancellableEvent {
}
