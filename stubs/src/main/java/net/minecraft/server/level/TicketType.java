// Stand-in for the Minecraft/NeoForge host: TicketType.
package net.minecraft.server.level;

public class TicketType<T> {
}
