// Stand-in for the Minecraft/NeoForge host: LivingEntity.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
