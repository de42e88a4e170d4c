// Stand-in for the Minecraft/NeoForge host: Biome.
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;
    private final BiomeGenerationSettings generation;

    public Biome(float temperature, BiomeGenerationSettings generation) { this.temperature = temperature; this.generation = generation; }

    public float getBaseTemperature() { return temperature; }
    public BiomeGenerationSettings getGenerationSettings() { return generation; }
}
