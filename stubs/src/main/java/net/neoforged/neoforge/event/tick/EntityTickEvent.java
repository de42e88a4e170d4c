// Stand-in for the Minecraft/NeoForge host: EntityTickEvent.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/**
 * Only Post exists here; NeoForge also defines a Pre event.
 */
public abstract class EntityTickEvent extends Event {
    private final Entity entity;

    protected EntityTickEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    public static class Post extends EntityTickEvent {
        public Post(Entity entity) { super(entity); }
    }
}
