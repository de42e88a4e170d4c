// Stand-in for the Minecraft/NeoForge host: SignBlockEntity.
package net.minecraft.world.level.block.entity;

public class SignBlockEntity extends BlockEntity {
}
