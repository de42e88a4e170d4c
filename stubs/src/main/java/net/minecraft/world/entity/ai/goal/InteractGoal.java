// Stand-in for the Minecraft/NeoForge host: InteractGoal.
package net.minecraft.world.entity.ai.goal;

public class InteractGoal extends LookAtPlayerGoal {
}
