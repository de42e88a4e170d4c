// Stand-in for the Minecraft/NeoForge host: ChestBlockEntity.
package net.minecraft.world.level.block.entity;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
}
