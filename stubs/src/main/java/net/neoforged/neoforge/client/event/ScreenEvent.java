// Stand-in for the Minecraft/NeoForge host: ScreenEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ScreenEvent extends Event {
    public static class BackgroundRendered extends ScreenEvent {
    }
    public static class Init extends ScreenEvent {
        public static class Post extends ScreenEvent.Init {
        }
        public static class Pre extends ScreenEvent.Init implements ICancellableEvent {
        }
    }
    public static class Opening extends ScreenEvent implements ICancellableEvent {
    }
    public static class Render extends ScreenEvent {
        public static class Pre extends ScreenEvent.Render implements ICancellableEvent {
        }
    }
}
