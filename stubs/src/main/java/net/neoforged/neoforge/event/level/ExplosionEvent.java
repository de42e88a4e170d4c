// Stand-in for the Minecraft/NeoForge host: ExplosionEvent.
package net.neoforged.neoforge.event.level;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ExplosionEvent extends Event {
    public static class Detonate extends ExplosionEvent implements ICancellableEvent {
    }
}
