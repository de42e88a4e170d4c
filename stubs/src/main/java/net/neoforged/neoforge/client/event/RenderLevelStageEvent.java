// Stand-in for the Minecraft/NeoForge host: RenderLevelStageEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    public static class Stage extends RenderLevelStageEvent {
    }
}
