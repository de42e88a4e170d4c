// Stand-in for the Minecraft/NeoForge host: BlockParticleOption.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {
}
