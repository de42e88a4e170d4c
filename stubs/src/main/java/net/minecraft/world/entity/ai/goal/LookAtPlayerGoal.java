// Stand-in for the Minecraft/NeoForge host: LookAtPlayerGoal.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal extends Goal {
}
