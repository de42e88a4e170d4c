// Stand-in for the Minecraft/NeoForge host: GameProfileCache.
package net.minecraft.server.players;

public class GameProfileCache {
}
