// Stand-in for the Minecraft/NeoForge host: HurtByTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final Class<?>[] ignore;
    private int seenTimestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignore) {
        this.mob = mob;
        this.ignore = ignore;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    /**
     * Ignores its arguments and alerts no one, unlike Minecraft, where nearby mobs of the same
     * kind also target the attacker.
     */
    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcement) { return this; }

    @Override
    public boolean canUse() {
        LivingEntity by = mob.getLastHurtByMob();
        if (by == null || mob.getLastHurtByMobTimestamp() == seenTimestamp || !by.isAlive()) return false;
        for (Class<?> c : ignore) if (c.isInstance(by)) return false;
        return true;
    }
    @Override
    public boolean canContinueToUse() { LivingEntity t = mob.getTarget(); return t != null && t.isAlive(); }
    @Override
    public void start() { mob.setTarget(mob.getLastHurtByMob()); seenTimestamp = mob.getLastHurtByMobTimestamp(); }
    @Override
    public void stop() { mob.setTarget(null); }
}
