// Stand-in for the Minecraft/NeoForge host: DefaultRandomPos.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /**
     * Ignores vertical and terrain and never returns null, unlike Minecraft.
     */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) {
        Vec3 away = mob.position().subtract(avoid);
        away = new Vec3(away.x, 0, away.z);
        if (away.lengthSqr() < 1.0E-4) away = new Vec3(mob.getRandom().nextDouble() - 0.5, 0, mob.getRandom().nextDouble() - 0.5);
        double dist = horizontal * (0.5 + mob.getRandom().nextDouble() * 0.5);
        return mob.position().add(away.normalize().scale(dist));
    }
}
