// Stand-in for the Minecraft/NeoForge host: RangedAttackMob.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
