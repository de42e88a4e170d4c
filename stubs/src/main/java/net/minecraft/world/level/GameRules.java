// Stand-in for the Minecraft/NeoForge host: GameRules.
package net.minecraft.world.level;

public class GameRules {
}
