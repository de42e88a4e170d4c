// Stand-in for the Minecraft/NeoForge host: WaterAvoidingRandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    /**
     * Inherits the stroll stub, which never runs. Minecraft's version steers its random
     * destinations away from water.
     */
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { super(mob, speed); }
}
