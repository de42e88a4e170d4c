// Stand-in for the Minecraft/NeoForge host: DustParticleOptions.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
}
