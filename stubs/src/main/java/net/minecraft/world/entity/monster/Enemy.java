// Stand-in for the Minecraft/NeoForge host: Enemy.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
