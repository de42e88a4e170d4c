/*
 * Declares two menu types in a deferred register under the "pelvinor" namespace and attaches that
 * register to a mod event bus.
 */
package com.pelvinor.registry;

import com.pelvinor.menu.ForceAnvilMenu;
import com.pelvinor.menu.SaberWorkbenchMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers modded menu (container) types. */
public final class ModMenus {

    private ModMenus() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(Registries.MENU, "pelvinor");

    /**
     * The supplier runs only when registration fires; ForceAnvilMenu::new must fit the window id
     * and player inventory shape MenuType expects.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ForceAnvilMenu>> FORCE_ANVIL =
        MENUS.register("force_anvil",
            () -> new MenuType<>(ForceAnvilMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<SaberWorkbenchMenu>> SABER_WORKBENCH =
        MENUS.register("saber_workbench",
            () -> new MenuType<>(SaberWorkbenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Call once with the mod event bus; until registration runs, both holders are unbound and
     * reading them fails.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
