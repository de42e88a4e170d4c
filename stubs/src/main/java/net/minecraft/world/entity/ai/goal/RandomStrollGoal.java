// Stand-in for the Minecraft/NeoForge host: RandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal extends Goal {
}
