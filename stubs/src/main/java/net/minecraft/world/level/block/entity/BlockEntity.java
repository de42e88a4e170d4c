// Stand-in for the Minecraft/NeoForge host: BlockEntity.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
