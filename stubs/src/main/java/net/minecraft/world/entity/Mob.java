// Stand-in for the Minecraft/NeoForge host: Mob.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
