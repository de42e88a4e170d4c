/*
 * Checks that loading the mod leaves its registrations in place: items and blocks resolve by their
 * ids, entity types have attribute suppliers, the command roots exist, the login hands out a
 * datapad, and the creative tab shows every registered item. Each test begins with
 * Play.run("play"), which loads the launcher before feeding it the line.
 */
package com.pelvinor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModCreativeTabs;
import com.pelvinor.registry.ModItems;
import host.Launcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import org.junit.jupiter.api.Test;

/** Job 1: loading builds the registries, commands and subscribers. */
class LoadingTest {
    @Test
    void modLoadsAndAPlayerJoins() {
        Play.run("play");
        // Looking the id up in the built-in registry and comparing the result with the deferred
        // holder proves the holder was registered under exactly that name.
        assertEquals(ModItems.BLUE_LIGHTSABER.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("pelvinor:blue_lightsaber")));
        assertEquals(ModBlocks.KYBER_ORE.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("pelvinor:kyber_ore")));
        assertNotNull(DefaultAttributes.getSupplier(ModEntities.STORMTROOPER.get()));
        var root = Launcher.server.getCommands().getDispatcher().getRoot();
        // Each root is checked on its own and passed as the failure message, so a missing command
        // says which one it is.
        for (String c : new String[] {"starwars", "faction", "f", "fadmin"}) assertNotNull(root.getChild(c), c);
        // the login subscriber hands out the starter kit
        assertTrue(Launcher.player.getInventory().countItem(ModItems.DATAPAD.get()) > 0);
    }

    @Test
    void everyEntityHasAttributesAndTheTabListsEachItemOnce() {
        Play.run("play");
        // Only types whose created instance is a LivingEntity need an attribute supplier; the
        // others are skipped, and the entry id labels any failure.
        for (var e : ModEntities.ENTITIES.getEntries())
            if (e.get().create(Launcher.server.overworld()) instanceof LivingEntity)
                assertTrue(DefaultAttributes.hasSupplier(e.get()), e.getId().toString());
        // Block items are in ModItems.ITEMS already; adding them again threw (issue 13).
        CreativeModeTab tab = ModCreativeTabs.STAR_WARS_TAB.get();
        // Building with the default feature flags and permissions on fills the display list; a
        // block item added a second time would push its size above the item register's entry
        // count.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, null));
        assertEquals(ModItems.ITEMS.getEntries().size(), tab.getDisplayItems().size());
    }
}
