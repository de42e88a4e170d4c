// Stand-in for the Minecraft/NeoForge host: RandomLookAroundGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    public RandomLookAroundGoal(Mob mob) { }

    /**
     * Never starts here; Minecraft's sometimes turns the idle mob's head at random.
     */
    @Override
    public boolean canUse() { return false; }
}
