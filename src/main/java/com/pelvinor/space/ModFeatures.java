/*
 * Declares the feature types the mod adds to world generation and hands them to the mod event bus:
 * one asteroid feature and five landmark features that share one class and differ only in the
 * LandmarkFeature.Kind passed in. register must be called with the mod bus during setup, otherwise
 * the holders below never resolve.
 */
package com.pelvinor.space;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's world-generation features under the "pelvinor" namespace.
 */
public final class ModFeatures {
    /**
     * Entries are queued when this class initialises; they reach the game registry only after
     * register(bus) attaches this register to the bus.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "pelvinor");

    /**
     * The supplier runs at registration time, so each holder gets its own instance; get() is
     * usable only after that.
     */
    public static final DeferredHolder<Feature<?>, AsteroidFeature> ASTEROID =
            FEATURES.register("asteroid", AsteroidFeature::new);

    // --- Explorable planet landmarks ---
    public static final DeferredHolder<Feature<?>, LandmarkFeature> ECHO_BASE =
            FEATURES.register("echo_base", () -> new LandmarkFeature(LandmarkFeature.Kind.HOTH));
    public static final DeferredHolder<Feature<?>, LandmarkFeature> EWOK_VILLAGE =
            FEATURES.register("ewok_village", () -> new LandmarkFeature(LandmarkFeature.Kind.ENDOR));
    public static final DeferredHolder<Feature<?>, LandmarkFeature> MINING_OUTPOST =
            FEATURES.register("mining_outpost", () -> new LandmarkFeature(LandmarkFeature.Kind.MUSTAFAR));
    public static final DeferredHolder<Feature<?>, LandmarkFeature> CLONING_PLATFORM =
            FEATURES.register("cloning_platform", () -> new LandmarkFeature(LandmarkFeature.Kind.KAMINO));
    public static final DeferredHolder<Feature<?>, LandmarkFeature> WOOKIEE_CAMP =
            FEATURES.register("wookiee_camp", () -> new LandmarkFeature(LandmarkFeature.Kind.KASHYYYK));

    public static void register(IEventBus bus) {
        FEATURES.register(bus);
    }

    private ModFeatures() {}
}
