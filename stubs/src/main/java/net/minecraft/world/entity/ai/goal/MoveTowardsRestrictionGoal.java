// Stand-in for the Minecraft/NeoForge host: MoveTowardsRestrictionGoal.
package net.minecraft.world.entity.ai.goal;

public class MoveTowardsRestrictionGoal extends Goal {
}
