// Stand-in for the Minecraft/NeoForge host: PanicGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    public PanicGoal(PathfinderMob mob, double speed) { }

    /**
     * Never starts here; Minecraft's runs after the mob is hurt or set on fire.
     */
    @Override
    public boolean canUse() { return false; }
}
