// Stand-in for the Minecraft/NeoForge host: InteractGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Never runs, as its parent's canUse is always false.
 */
public class InteractGoal extends LookAtPlayerGoal {
    public InteractGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance, float probability) { super(mob, lookAt, distance, probability); }
}
