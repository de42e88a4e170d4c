/*
 * Registers one creative tab, "pelvinor:pelvinor", that shows the entries of ModItems.ITEMS with a
 * lightsaber as its icon. The icon and the item list are lambdas that are evaluated later, when
 * the tab is drawn or filled.
 */
package com.pelvinor.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "pelvinor");

    /**
     * withTabsBefore(SPAWN_EGGS) places this tab after the vanilla spawn egg tab. A block shows up
     * here only if ModItems registered an item for it.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> STAR_WARS_TAB =
            CREATIVE_TABS.register("pelvinor", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pelvinor"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> new ItemStack(ModItems.BLUE_LIGHTSABER.get()))
                    .displayItems((params, output) -> {
                        // Items, the block items among them
                        ModItems.ITEMS.getEntries().forEach(item ->
                                output.accept(item.get()));
                    })
                    .build());

    /**
     * Attaches CREATIVE_TABS to the mod event bus. Without this call the tab is never created.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }
}
