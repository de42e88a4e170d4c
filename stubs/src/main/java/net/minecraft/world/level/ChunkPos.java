// Stand-in for the Minecraft/NeoForge host: ChunkPos.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos p) { this(p.getX() >> 4, p.getZ() >> 4); }

    public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }
    public static long asLong(BlockPos p) { return asLong(p.getX() >> 4, p.getZ() >> 4); }
    public static int getX(long l) { return (int) (l & 0xFFFFFFFFL); }
    public static int getZ(long l) { return (int) (l >>> 32 & 0xFFFFFFFFL); }

    public long toLong() { return asLong(x, z); }
    public int getChessboardDistance(ChunkPos o) { return Math.max(Math.abs(x - o.x), Math.abs(z - o.z)); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
