// Stand-in for the Minecraft/NeoForge host: LivingEntityUseItemEvent.
package net.neoforged.neoforge.event.entity.living;

import net.neoforged.bus.api.Event;

public class LivingEntityUseItemEvent extends Event {
    public static class Finish extends LivingEntityUseItemEvent {
    }
}
