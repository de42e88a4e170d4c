// Stand-in for the Minecraft/NeoForge host: SelectMusicEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class SelectMusicEvent extends Event implements ICancellableEvent {
    private SoundEvent music;

    /**
     * Holds a SoundEvent, where NeoForge's event holds a Music.
     */
    public SelectMusicEvent(SoundEvent music) { this.music = music; }

    public SoundEvent getMusic() { return music; }
    public void setMusic(SoundEvent music) { this.music = music; }
}
