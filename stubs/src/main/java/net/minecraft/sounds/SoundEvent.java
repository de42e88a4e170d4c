// Stand-in for the Minecraft/NeoForge host: SoundEvent.
package net.minecraft.sounds;

public class SoundEvent {
}
