// Stand-in for the Minecraft/NeoForge host: SoundManager.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    public final List<String> played = new ArrayList<>();
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    /**
     * Plays no audio and only records the id and keeps tickable sounds, so isActive is false for
     * all other sounds.
     */
    public void play(SoundInstance sound) {
        played.add(String.valueOf(sound.getLocation()));
        if (sound instanceof TickableSoundInstance t && !ticking.contains(t)) ticking.add(t);
    }

    public void stop(SoundInstance sound) { ticking.remove(sound); }

    public void stop() { ticking.clear(); }

    public boolean isActive(SoundInstance sound) { return ticking.contains(sound); }

    public void tick(boolean paused) {
        if (paused) return;
        for (TickableSoundInstance t : new ArrayList<>(ticking)) {
            t.tick();
            if (t.isStopped()) ticking.remove(t);
        }
    }
}
