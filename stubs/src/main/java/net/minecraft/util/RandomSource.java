// Stand-in for the Minecraft/NeoForge host: RandomSource.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;
    protected RandomSource(Random random) { this.random = random; }
    public static RandomSource create() { return new RandomSource(new Random()); }
    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }
    public void setSeed(long seed) { random.setSeed(seed); }
    public int nextInt() { return random.nextInt(); }
    public int nextInt(int bound) { return random.nextInt(bound); }
    /**
     * Returns min when min >= max in this stub, where Minecraft's RandomSource throws
     * IllegalArgumentException.
     */
    public int nextInt(int min, int max) { return min >= max ? min : min + random.nextInt(max - min); }
    public long nextLong() { return random.nextLong(); }
    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
    public boolean nextBoolean() { return random.nextBoolean(); }
    public double nextGaussian() { return random.nextGaussian(); }
}
