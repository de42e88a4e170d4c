// Stand-in for the Minecraft/NeoForge host: TicketType.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class TicketType<T> {
    public static final TicketType<BlockPos> PORTAL = new TicketType<>();
}
