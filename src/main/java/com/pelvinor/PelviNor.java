/*
 * Mod entry point: NeoForge calls the constructor with the mod event bus, and it adds the
 * quest-loading listener, registers the deferred registers, dimensions, worldgen features and the
 * COMMON and CLIENT config specs, then logs a startup line.
 */
package com.pelvinor;

import com.mojang.logging.LogUtils;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.registry.ModArmorMaterials;
import com.pelvinor.registry.ModBlockEntities;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModCreativeTabs;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModMenus;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.space.ModFeatures;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * A long time ago in a galaxy far, far away...
 * The main Star Wars Mod class.
 */
@Mod(PelviNor.MOD_ID)
public class PelviNor {
    /**
     * Namespace that GameSettings compares registry keys and dimension ids against to tell this
     * mod's entities and worlds from vanilla ones.
     */
    public static final String MOD_ID = "pelvinor";
    public static final Logger LOGGER = LogUtils.getLogger();

    public PelviNor(IEventBus modEventBus, ModContainer modContainer) {
        // Quests load during common setup.
        modEventBus.addListener(PelviNor::loadQuests);

        // Register all deferred registers
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModArmorMaterials.register(modEventBus);
        ModEntities.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModSounds.register(modEventBus);

        // Register dimensions (static method)
        ModDimensions.register();

        // Register worldgen features
        ModFeatures.register(modEventBus);

        // Register config — COMMON and CLIENT
        modContainer.registerConfig(ModConfig.Type.COMMON, PelviNorConfig.SPEC);
        // The COMMON spec holds the server settings that GameSettings.apply writes and saves.
        modContainer.registerConfig(ModConfig.Type.CLIENT, PelviNorConfig.CLIENT_SPEC);

        LOGGER.info("A long time ago in a galaxy far, far away... Star Wars Mod loaded!");
    }

    private static void loadQuests(FMLCommonSetupEvent e) {
        // enqueueWork defers the call until after the parallel setup phase, on the main thread;
        // the returned quests are discarded, so the call runs only for its effect.
        e.enqueueWork(() -> QuestManager.getQuests());
    }

}
