// Stand-in for the Minecraft/NeoForge host: ParticleOptions.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
