// Stand-in for the Minecraft/NeoForge host: PlayerTeam.
package net.minecraft.world.scores;

public class PlayerTeam {
}
