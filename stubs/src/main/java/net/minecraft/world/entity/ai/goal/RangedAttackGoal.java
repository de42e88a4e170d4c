// Stand-in for the Minecraft/NeoForge host: RangedAttackGoal.
package net.minecraft.world.entity.ai.goal;

public class RangedAttackGoal extends Goal {
}
