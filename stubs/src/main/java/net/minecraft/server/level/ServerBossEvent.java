// Stand-in for the Minecraft/NeoForge host: ServerBossEvent.
package net.minecraft.server.level;

import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
}
