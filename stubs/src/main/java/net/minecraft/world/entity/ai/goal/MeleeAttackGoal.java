// Stand-in for the Minecraft/NeoForge host: MeleeAttackGoal.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
