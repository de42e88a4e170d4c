// Stand-in for the Minecraft/NeoForge host: SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        super(sound, source, SoundInstance.createUnseededRandom());
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return forUI(sound.value(), pitch); }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25f); }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        // Uses the ambient source, where Minecraft's UI sounds use the master source.
        SimpleSoundInstance s = new SimpleSoundInstance(sound, SoundSource.AMBIENT, volume, pitch, 0, 0, 0);
        s.relative = true;
        s.attenuation = SoundInstance.Attenuation.NONE;
        return s;
    }
}
