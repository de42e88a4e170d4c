// Stand-in for the Minecraft/NeoForge host: SoundType.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone"), METAL = new SoundType("metal"), GLASS = new SoundType("glass"),
            SAND = new SoundType("sand"), SNOW = new SoundType("snow"), GRASS = new SoundType("grass"), BASALT = new SoundType("basalt");
    private final String name;

    /**
     * Holds only a name, not Minecraft's volume, pitch and sounds.
     */
    public SoundType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
