// Stand-in for the Minecraft/NeoForge host: LevelTickEvent.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public class LevelTickEvent extends Event {
    public static class Post extends LevelTickEvent {
    }
}
