// Stand-in for the Minecraft/NeoForge host: SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance implements SoundInstance {
}
