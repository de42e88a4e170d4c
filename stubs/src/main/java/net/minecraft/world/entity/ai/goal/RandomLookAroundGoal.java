// Stand-in for the Minecraft/NeoForge host: RandomLookAroundGoal.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal extends Goal {
}
