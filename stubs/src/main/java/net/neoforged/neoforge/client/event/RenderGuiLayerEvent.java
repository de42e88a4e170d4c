// Stand-in for the Minecraft/NeoForge host: RenderGuiLayerEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderGuiLayerEvent extends Event {
    public static class Post extends RenderGuiLayerEvent {
    }
    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
    }
}
