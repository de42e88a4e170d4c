// Stand-in for the Minecraft/NeoForge host: AbstractSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1f;
    protected float pitch = 1f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // Reads the id from the sound-event registry, so an unregistered event gives null here;
        // Minecraft takes the id stored in the event.
        this.location = BuiltInRegistries.SOUND_EVENT.getKey(sound);
        this.source = source;
        this.random = random;
    }

    public ResourceLocation getLocation() { return location; }
    public SoundSource getSource() { return source; }
}
