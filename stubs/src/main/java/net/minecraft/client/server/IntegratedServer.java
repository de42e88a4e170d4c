// Stand-in for the Minecraft/NeoForge host: IntegratedServer.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
}
