// Stand-in for the Minecraft/NeoForge host: RenderLivingEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderLivingEvent extends Event {
    public static class Post extends RenderLivingEvent {
    }
    public static class Pre extends RenderLivingEvent implements ICancellableEvent {
    }
}
