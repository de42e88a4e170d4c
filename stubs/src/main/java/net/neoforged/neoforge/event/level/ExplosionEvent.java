// Stand-in for the Minecraft/NeoForge host: ExplosionEvent.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    /**
     * Only the blocks are kept here; NeoForge's Detonate also gives the list of affected entities.
     */
    public static class Detonate extends ExplosionEvent implements ICancellableEvent {
        private final List<BlockPos> affected;

        public Detonate(Level level, List<BlockPos> affected) { super(level); this.affected = affected; }

        public List<BlockPos> getAffectedBlocks() { return affected; }
    }
}
