// Stand-in for the Minecraft/NeoForge host: LivingFallEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingFallEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private float distance, damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) { this.entity = entity; this.distance = distance; this.damageMultiplier = damageMultiplier; }

    public LivingEntity getEntity() { return entity; }
    /**
     * There is no setDistance here, unlike NeoForge.
     */
    public float getDistance() { return distance; }
    public float getDamageMultiplier() { return damageMultiplier; }
    public void setDamageMultiplier(float m) { damageMultiplier = m; }
}
