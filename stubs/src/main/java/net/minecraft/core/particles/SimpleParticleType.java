// Stand-in for the Minecraft/NeoForge host: SimpleParticleType.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
