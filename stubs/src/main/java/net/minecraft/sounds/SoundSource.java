// Stand-in for the Minecraft/NeoForge host: SoundSource.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Minecraft also has MASTER and VOICE, in another constant order.
     */
    AMBIENT, BLOCKS, HOSTILE, MUSIC, NEUTRAL, PLAYERS, RECORDS, WEATHER;
}
