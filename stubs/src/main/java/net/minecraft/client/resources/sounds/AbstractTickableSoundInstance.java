// Stand-in for the Minecraft/NeoForge host: AbstractTickableSoundInstance.
package net.minecraft.client.resources.sounds;

public abstract class AbstractTickableSoundInstance implements SoundInstance {
}
