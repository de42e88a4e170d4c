// Stand-in for the Minecraft/NeoForge host: FloatGoal.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends Goal {
}
