// Stand-in for the Minecraft/NeoForge host: SoundEvents.
package net.minecraft.sounds;

public class SoundEvents {
}
