package com.pelvinor.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Droid companions walk with their owner across dimensions. When the player
 * leaves a dimension, owned companions within 40 blocks that are not told to
 * hold are remembered, then teleported beside the player on arrival. An
 * R2-D2 ordered to sit stays behind.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class DroidCompanions {
    private DroidCompanions() {}

    /**
     * Keyed by player UUID between the leave and arrive events. An entry is removed on arrival; a
     * trip that is cancelled after the leave event leaves it in place until that player's next
     * arrival.
     */
    private static final Map<UUID, List<Mob>> TRAVELLING = new HashMap<>();

    @SubscribeEvent
    public static void leaving(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ServerLevel from = p.serverLevel();
        // The search box is the player's block inflated by 40 in every direction. R2-D2 is checked
        // by its own tame, owner and sit state; every other mob goes through Companions ownership
        // and the HOLD order.
        List<Mob> droids = from.getEntitiesOfClass(Mob.class, new AABB(p.blockPosition()).inflate(40), d ->
                d.isAlive()
                        && (d instanceof R2D2Entity r2
                        ? r2.isTame() && p.getUUID().equals(r2.getOwnerUUID()) && !r2.isOrderedToSit()
                        : Companions.ownedBy(d, p) && Companions.order(d) != Companions.Order.HOLD));
        // Empty results are not stored, so arrival finds nothing and returns.
        if (!droids.isEmpty()) TRAVELLING.put(p.getUUID(), droids);
    }

    @SubscribeEvent
    public static void arrived(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        List<Mob> droids = TRAVELLING.remove(p.getUUID());
        if (droids == null) return;
        ServerLevel to = p.serverLevel();
        for (Mob d : droids) {
            // Droids killed or unloaded between leaving and arriving are skipped.
            if (!d.isAlive() || d.isRemoved()) continue;
            // Placed one block off on X and Z so they do not land inside the player, facing the
            // player's yaw with level pitch.
            d.teleportTo(to, p.getX() + 1, p.getY(), p.getZ() + 1, Set.of(), p.getYRot(), 0f);
        }
    }
}
