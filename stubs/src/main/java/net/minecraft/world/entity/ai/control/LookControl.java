// Stand-in for the Minecraft/NeoForge host: LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity e) { setLookAt(e.getX(), e.getEyeY(), e.getZ()); }
    /**
     * Ignores both limits, and tick snaps the head at once instead of turning gradually.
     */
    public void setLookAt(Entity e, float yMax, float xMax) { setLookAt(e); }
    public void setLookAt(double x, double y, double z) { wanted = new Vec3(x, y, z); }

    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dy = wanted.y - mob.getEyeY(), dz = wanted.z - mob.getZ();
        mob.setYHeadRot((float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90f);
        mob.setXRot((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI));
        wanted = null;
    }
}
