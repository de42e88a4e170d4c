// Stand-in for the Minecraft/NeoForge host: GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Re-evaluates and ticks every goal on each call, ignoring requiresUpdateEveryTick, and has no
 * disabled-flag support, unlike the game's selector.
 */
public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }
    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal w : List.copyOf(goals)) if (filter.test(w.getGoal())) { w.stop(); goals.remove(w); }
        locks.values().removeIf(w -> !goals.contains(w));
    }
    public Set<WrappedGoal> getAvailableGoals() { return goals; }

    public void tick() {
        for (WrappedGoal w : List.copyOf(goals)) if (w.isRunning() && !w.canContinueToUse()) release(w);
        List<WrappedGoal> sorted = new ArrayList<>(goals);
        sorted.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : sorted) {
            if (w.isRunning() || !free(w) || !w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) { WrappedGoal old = locks.get(f); if (old != null) release(old); locks.put(f, w); }
            w.start();
        }
        for (WrappedGoal w : List.copyOf(goals)) if (w.isRunning()) w.tick();
    }

    private boolean free(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) { WrappedGoal o = locks.get(f); if (o != null && o != w && !o.canBeReplacedBy(w)) return false; }
        return true;
    }

    private void release(WrappedGoal w) {
        w.stop();
        locks.values().removeIf(o -> o == w);
    }
}
