// Stand-in for the Minecraft/NeoForge host: MeleeAttackGoal.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speed;
    private int cooldown, repath;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followUnseen) {
        this.mob = mob;
        this.speed = speed;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() { LivingEntity t = mob.getTarget(); return t != null && t.isAlive(); }
    @Override
    public void start() { mob.getNavigation().moveTo(mob.getTarget(), speed); mob.setAggressive(true); repath = 0; }
    @Override
    public void stop() { mob.getNavigation().stop(); mob.setAggressive(false); }
    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        mob.getLookControl().setLookAt(t, 30f, 30f);
        // Repaths every 10 ticks, while the game varies the delay with distance.
        if (--repath <= 0) { mob.getNavigation().moveTo(t, speed); repath = 10; }
        if (cooldown > 0) cooldown--;
        double reach = mob.getBbWidth() * 2.0 * mob.getBbWidth() * 2.0 + t.getBbWidth();
        if (cooldown <= 0 && mob.distanceToSqr(t) <= reach) {
            cooldown = 20;
            mob.swing(InteractionHand.MAIN_HAND);
            mob.doHurtTarget(t);
        }
    }
}
