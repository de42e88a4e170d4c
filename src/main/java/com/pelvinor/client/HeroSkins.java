package com.pelvinor.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/** Client map of entities shown with a hero identity, so their skin and model
 *  are swapped to that hero's. */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class HeroSkins {
    private HeroSkins() {}

    private static final java.util.Map<Integer, String> HEROES = new java.util.HashMap<>();
    private static final java.util.Map<String, net.minecraft.client.resources.PlayerSkin> SKINS =
            new java.util.HashMap<>();

    /** Sets the hero shown for an entity; null or empty clears it. */
    public static void set(int entity, String hero) {
        if (hero == null || hero.isEmpty()) HEROES.remove(entity);
        else HEROES.put(entity, hero);
    }

    /** The custom skin for this entity, or null if it has no hero identity. */
    public static net.minecraft.client.resources.PlayerSkin skin(int entity) {
        String id = HEROES.get(entity);
        if (id == null) return null;
        // A missing roster entry caches nothing, since computeIfAbsent stores no null result, so
        // it is looked up again on each call.
        return SKINS.computeIfAbsent(id, k -> {
            var h = com.pelvinor.quest.HeroRoster.get(k);
            return h == null ? null : new net.minecraft.client.resources.PlayerSkin(
                    h.skin(), null, null, null,
                    h.slim() ? net.minecraft.client.resources.PlayerSkin.Model.SLIM
                            : net.minecraft.client.resources.PlayerSkin.Model.WIDE,
                    false);
        });
    }

    @SubscribeEvent
    public static void loggedOut(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut e) {
        // Entity ids are per session, so hero mappings are dropped on logout; cached skins are
        // kept because they are keyed by hero id.
        HEROES.clear();
    }
}
