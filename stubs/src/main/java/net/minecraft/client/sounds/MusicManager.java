// Stand-in for the Minecraft/NeoForge host: MusicManager.
package net.minecraft.client.sounds;

public class MusicManager {
    /**
     * Does nothing, unlike the game, which stops the current music.
     */
    public void stopPlaying() {}
}
