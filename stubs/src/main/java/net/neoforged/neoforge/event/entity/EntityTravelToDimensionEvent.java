// Stand-in for the Minecraft/NeoForge host: EntityTravelToDimensionEvent.
package net.neoforged.neoforge.event.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityTravelToDimensionEvent extends Event implements ICancellableEvent {
    private final Entity entity;
    /**
     * Stores the target dimension but, unlike NeoForge, offers no getDimension.
     */
    private final ResourceKey<Level> dimension;

    public EntityTravelToDimensionEvent(Entity entity, ResourceKey<Level> dimension) { this.entity = entity; this.dimension = dimension; }

    public Entity getEntity() { return entity; }
}
