// Stand-in for the Minecraft/NeoForge host: Entity.
package net.minecraft.world.entity;

public abstract class Entity {
}
