// Stand-in for the Minecraft/NeoForge host: ServerStartedEvent.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartedEvent extends Event {
}
