// Stand-in for the Minecraft/NeoForge host: CommandBlockEntity.
package net.minecraft.world.level.block.entity;

public class CommandBlockEntity extends BlockEntity {
}
