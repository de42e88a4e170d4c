// Stand-in for the Minecraft/NeoForge host: BlockEntityType.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
    public static class Builder<T extends BlockEntity> {
    }
}
