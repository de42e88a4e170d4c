// Stand-in for the Minecraft/NeoForge host: PlayerTickEvent.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public class PlayerTickEvent extends Event {
    public static class Post extends PlayerTickEvent {
    }
}
