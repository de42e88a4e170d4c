// Stand-in for the Minecraft/NeoForge host: IModBusEvent.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
