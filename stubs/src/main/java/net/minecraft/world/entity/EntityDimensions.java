// Stand-in for the Minecraft/NeoForge host: EntityDimensions.
package net.minecraft.world.entity;

public class EntityDimensions {
}
