// Stand-in for the Minecraft/NeoForge host: RangedAttackGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final RangedAttackMob shooter;
    private final Mob mob;
    private final double speed;
    private final int interval;
    private final float radius;
    private int attackTime = -1;

    public RangedAttackGoal(RangedAttackMob shooter, double speed, int interval, float radius) {
        if (!(shooter instanceof Mob m)) throw new IllegalArgumentException("ArrowAttackGoal requires Mob implements RangedAttackMob");
        this.shooter = shooter; this.mob = m; this.speed = speed; this.interval = interval; this.radius = radius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() { LivingEntity t = mob.getTarget(); return t != null && t.isAlive(); }
    @Override
    public void stop() { mob.getNavigation().stop(); attackTime = -1; }
    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        double d = mob.distanceToSqr(t);
        boolean sees = mob.hasLineOfSight(t);
        // The stub stops as soon as the target is in range and visible. Minecraft also waits until
        // the target has been seen for several ticks in a row.
        if (d > radius * radius || !sees) mob.getNavigation().moveTo(t, speed);
        else mob.getNavigation().stop();
        mob.getLookControl().setLookAt(t, 30f, 30f);
        if (--attackTime == 0) {
            if (!sees) return;
            shooter.performRangedAttack(t, Math.max(0.1f, Math.min(1f, (float) Math.sqrt(d) / radius)));
            attackTime = interval;
        } else if (attackTime < 0) {
            attackTime = interval;
        }
    }
}
