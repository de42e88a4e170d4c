// Stand-in for the Minecraft/NeoForge host: RegisterSpawnPlacementsEvent.
package net.neoforged.neoforge.event.entity;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation {
        REPLACE;
    }
}
