// Stand-in for the Minecraft/NeoForge host: BlockPos.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos extends BlockPos {
    }
}
