// Stand-in for the Minecraft/NeoForge host: PanicGoal.
package net.minecraft.world.entity.ai.goal;

public class PanicGoal extends Goal {
}
