// Stand-in for the Minecraft/NeoForge host: JukeboxSong.
package net.minecraft.world.item;

public record JukeboxSong() {
}
