// Stand-in for the Minecraft/NeoForge host: PlayerAdvancements.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder adv) { return progress.computeIfAbsent(adv, a -> new AdvancementProgress(a.criteria())); }
    /**
     * Only records criterion progress; Minecraft also grants rewards, posts events and saves.
     */
    public boolean award(AdvancementHolder adv, String criterion) { return getOrStartProgress(adv).grantProgress(criterion); }
}
