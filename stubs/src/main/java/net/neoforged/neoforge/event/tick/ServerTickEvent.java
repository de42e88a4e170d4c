// Stand-in for the Minecraft/NeoForge host: ServerTickEvent.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public class ServerTickEvent extends Event {
    public static class Post extends ServerTickEvent {
    }
}
