// Stand-in for the Minecraft/NeoForge host: ServerScoreboard.
package net.minecraft.server;

public class ServerScoreboard {
}
