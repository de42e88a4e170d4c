// Stand-in for the Minecraft/NeoForge host: ComputeFovModifierEvent.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class ComputeFovModifierEvent extends Event {
}
