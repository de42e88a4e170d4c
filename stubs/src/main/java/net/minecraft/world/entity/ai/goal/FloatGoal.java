// Stand-in for the Minecraft/NeoForge host: FloatGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) { }

    /**
     * Never starts here; Minecraft's keeps the mob swimming in water or lava.
     */
    @Override
    public boolean canUse() { return false; }
}
