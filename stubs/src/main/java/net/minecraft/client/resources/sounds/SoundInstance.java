// Stand-in for the Minecraft/NeoForge host: SoundInstance.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    public enum Attenuation {
        NONE;
    }
}
