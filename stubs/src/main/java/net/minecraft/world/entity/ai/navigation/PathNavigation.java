// Stand-in for the Minecraft/NeoForge host: PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private final Map<Path, Vec3> paths = new WeakHashMap<>();
    private Vec3 target;
    private Entity follow;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * There is no pathfinding: the path only remembers its end point and accuracy is ignored,
     * while Minecraft searches blocks and may return null.
     */
    public Path createPath(double x, double y, double z, int accuracy) {
        Path p = new Path();
        paths.put(p, new Vec3(x, y, z));
        return p;
    }
    public boolean moveTo(double x, double y, double z, double speed) { return go(new Vec3(x, y, z), null, speed); }
    public boolean moveTo(Entity e, double speed) { return go(e.position(), e, speed); }
    public boolean moveTo(Path path, double speed) {
        Vec3 at = path == null ? null : paths.get(path);
        if (at == null) { stop(); return false; }
        return go(at, null, speed);
    }
    private boolean go(Vec3 at, Entity e, double speed) { target = at; follow = e; this.speed = speed; return true; }

    public void stop() { target = null; follow = null; }
    public boolean isDone() { return target == null; }
    public boolean isInProgress() { return target != null; }

    /**
     * Walks straight toward the goal and hops when blocked, instead of following path nodes.
     */
    public void tick() {
        if (target == null) return;
        if (follow != null) {
            if (follow.isRemoved() || follow.level() != mob.level()) { stop(); return; }
            target = follow.position();
        }
        Vec3 d = new Vec3(target.x - mob.getX(), 0, target.z - mob.getZ());
        double dist = d.length();
        if (dist < (follow != null ? 1.5 : 0.5)) { stop(); return; }
        double step = Math.min(dist, speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setYRot((float) (Math.atan2(d.z, d.x) * 180 / Math.PI) - 90f);
        mob.move(MoverType.SELF, d.scale(step / dist).add(0, mob.isNoGravity() ? target.y - mob.getY() : 0, 0));
        if (mob.horizontalCollision && mob.onGround()) mob.setDeltaMovement(mob.getDeltaMovement().x, 0.42, mob.getDeltaMovement().z);
    }
}
