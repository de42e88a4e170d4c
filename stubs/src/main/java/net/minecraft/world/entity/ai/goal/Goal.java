// Stand-in for the Minecraft/NeoForge host: Goal.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
