// Stand-in for the Minecraft/NeoForge host: NearestAttackableTargetGoal.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    private final Class<T> type;
    private final int interval;
    private final boolean mustSee;
    private final Predicate<LivingEntity> test;
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, 10, mustSee, false, null); }
    /**
     * mustReach is ignored here, so targets are never checked for a reachable path as Minecraft
     * does.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int interval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> test) {
        this.mob = mob; this.type = type; this.interval = interval; this.mustSee = mustSee; this.test = test;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    private double range() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    private boolean valid(LivingEntity e) {
        if (e == mob || !e.isAlive() || e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (mustSee && !mob.hasLineOfSight(e)) return false;
        return test == null || test.test(e);
    }

    @Override
    public boolean canUse() {
        if (interval > 0 && mob.getRandom().nextInt(interval) != 0) return false;
        found = mob.level().getEntitiesOfClass(type, mob.getBoundingBox().inflate(range(), 4, range()), this::valid).stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return found != null;
    }
    @Override
    public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget();
        // Unlike Minecraft, a target that stays out of sight is never dropped here, even when
        // mustSee is set.
        return t != null && t.isAlive() && mob.distanceToSqr(t) <= range() * range() && !(t instanceof Player p && (p.isCreative() || p.isSpectator()));
    }
    @Override
    public void start() { mob.setTarget(found); }
    @Override
    public void stop() { mob.setTarget(null); found = null; }
}
