// Stand-in for the Minecraft/NeoForge host: OwnableEntity.
package net.minecraft.world.entity;

public interface OwnableEntity {
}
