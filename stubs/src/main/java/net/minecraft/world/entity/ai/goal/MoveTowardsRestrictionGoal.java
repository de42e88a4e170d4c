// Stand-in for the Minecraft/NeoForge host: MoveTowardsRestrictionGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speed) { }

    /**
     * Always false in this stub, so the goal never runs; in Minecraft it runs when the mob is
     * outside its home restriction.
     */
    @Override
    public boolean canUse() { return false; }
}
