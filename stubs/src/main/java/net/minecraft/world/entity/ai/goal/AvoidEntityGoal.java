// Stand-in for the Minecraft/NeoForge host: AvoidEntityGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Never runs, since the arguments are dropped and canUse is always false.
 */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoid, float distance, double walkSpeed, double sprintSpeed) { }
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoid, float distance, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> test) { }

    @Override
    public boolean canUse() { return false; }
}
