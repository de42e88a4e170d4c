// Stand-in for the Minecraft/NeoForge host: MovementInputUpdateEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class MovementInputUpdateEvent extends Event {
}
