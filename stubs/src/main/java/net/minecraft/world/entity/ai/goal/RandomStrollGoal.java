// Stand-in for the Minecraft/NeoForge host: RandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    public RandomStrollGoal(PathfinderMob mob, double speed) { }

    /**
     * Never starts here; Minecraft's sends the idle mob to random nearby spots.
     */
    @Override
    public boolean canUse() { return false; }
}
