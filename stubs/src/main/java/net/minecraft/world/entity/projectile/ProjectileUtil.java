// Stand-in for the Minecraft/NeoForge host: ProjectileUtil.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /**
     * This samples points every 0.25 blocks. Vanilla clips each inflated box exactly and reports
     * the hit point.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        Entity best = null;
        double bestD = maxDistSqr;
        Vec3 dir = to.subtract(from);
        double len = dir.length();
        if (len < 1.0E-7) return null;
        for (Entity e : shooter.level().getEntitiesOfClass(Entity.class, box, e -> e != shooter && filter.test(e))) {
            AABB b = e.getBoundingBox();
            for (double t = 0; t <= len; t += 0.25) {
                Vec3 p = from.add(dir.scale(t / len));
                if (b.contains(p)) {
                    double d = from.distanceToSqr(p);
                    if (d < bestD) { bestD = d; best = e; }
                    break;
                }
            }
        }
        return best == null ? null : new EntityHitResult(best);
    }
}
