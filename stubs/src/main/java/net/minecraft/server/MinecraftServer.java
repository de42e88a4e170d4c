// Stand-in for the Minecraft/NeoForge host: MinecraftServer.
package net.minecraft.server;

public class MinecraftServer {
}
