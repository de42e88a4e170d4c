// Stand-in for the Minecraft/NeoForge host: ParticleTypes.
package net.minecraft.core.particles;

public class ParticleTypes {
}
