// Stand-in for the Minecraft/NeoForge host: DustParticleOptions.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    /**
     * Ignores scale, which Minecraft stores.
     */
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; }
    public Vector3f getColor() { return color; }
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
