// Stand-in for the Minecraft/NeoForge host: SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    ResourceLocation getLocation();

    SoundSource getSource();

    default boolean canStartSilent() { return false; }

    enum Attenuation {
        NONE, LINEAR;
    }
}
