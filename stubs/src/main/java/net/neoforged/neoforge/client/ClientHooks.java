// Stand-in for the Minecraft/NeoForge host: ClientHooks.
package net.neoforged.neoforge.client;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

public class ClientHooks {
    public static <E extends Event> E post(E event) { return NeoForge.EVENT_BUS.post(event); }
}
