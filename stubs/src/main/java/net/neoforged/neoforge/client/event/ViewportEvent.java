// Stand-in for the Minecraft/NeoForge host: ViewportEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
    }
    public static class ComputeFov extends ViewportEvent {
    }
}
