// Stand-in for the Minecraft/NeoForge host: FinalizeSpawnEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class FinalizeSpawnEvent extends Event implements ICancellableEvent {
    private final Mob entity;
    private final ServerLevelAccessor level;
    private final double x, y, z;
    private final MobSpawnType spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType) {
        this.entity = entity; this.level = level; this.x = x; this.y = y; this.z = z; this.spawnType = spawnType;
    }

    public Mob getEntity() { return entity; }
    public ServerLevelAccessor getLevel() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public MobSpawnType getSpawnType() { return spawnType; }
    /**
     * The flag is stored but never read here, whereas NeoForge exposes isSpawnCancelled and skips
     * the spawn.
     */
    public void setSpawnCancelled(boolean b) { spawnCancelled = b; }
}
