// Stand-in for the Minecraft/NeoForge host: EntityTickEvent.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public class EntityTickEvent extends Event {
    public static class Post extends EntityTickEvent {
    }
}
