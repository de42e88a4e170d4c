// Stand-in for the Minecraft/NeoForge host: AdvancementProgress.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();
    public AdvancementProgress(List<String> criteria) { this.criteria = List.copyOf(criteria); }
    public boolean grantProgress(String criterion) { return criteria.contains(criterion) && done.add(criterion); }
    /**
     * Needs every criterion; Minecraft groups criteria into requirements, each met by any one of
     * its members.
     */
    public boolean isDone() { return !criteria.isEmpty() && done.containsAll(criteria); }
    public Iterable<String> getRemainingCriteria() { List<String> r = new ArrayList<>(criteria); r.removeAll(done); return r; }
}
