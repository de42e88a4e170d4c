package com.pelvinor.client.gui;

import com.pelvinor.PelviNor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ModListScreen;

/**
 * Groups the Star Wars Mod family together at the front of the Mods screen:
 * core first, then the add-ons by display name, with everything else
 * untouched beneath.
 *
 * It edits the lists the screen already built rather than rebuilding them.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class ModListOrder {

    /**
     * Cached once per session; these are private fields of the mod list screen, read by name
     * through reflection.
     */
    private static Field mods, unsorted;
    private static boolean failed;

    private ModListOrder() {}

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Pre e) {
        Screen s = e.getScreen();
        // After any failure the hook does nothing for the rest of the session instead of retrying
        // on every open.
        if (!(s instanceof ModListScreen) || failed) return;
        try {
            if (mods == null) {
                mods = ModListScreen.class.getDeclaredField("mods");
                mods.setAccessible(true);
                unsorted = ModListScreen.class.getDeclaredField("unsortedMods");
                unsorted.setAccessible(true);
            }
            // Reorder both the unsorted list and the displayed one.
            @SuppressWarnings("unchecked")
            List<ModContainer> list = (List<ModContainer>) unsorted.get(s);
            List<ModContainer> ordered = reorder(list);
            // Exits early when the order is already right, so an unchanged screen is left alone.
            if (ordered.equals(list)) return;
            // Both lists are replaced: unsorted becomes read-only, and mods becomes a fresh
            // mutable copy.
            unsorted.set(s, Collections.unmodifiableList(ordered));
            mods.set(s, new ArrayList<>(ordered));
        } catch (ReflectiveOperationException | RuntimeException ex) {
            failed = true;   // fields not as expected; stay a no-op rather than crash the screen
            PelviNor.LOGGER.debug("Couldn't reorder the mod list", ex);
        }
    }

    static boolean family(ModContainer c) {
        String id = c.getModId();
        // The core mod id, or any id with the starwars_ prefix.
        return id.equals("pelvinor") || id.startsWith("starwars_");
    }

    static List<ModContainer> reorder(List<ModContainer> list) {
        List<ModContainer> sw = new ArrayList<>(), rest = new ArrayList<>();
        for (ModContainer c : list) (family(c) ? sw : rest).add(c);
        // Core first, then the add-ons by display name.
        sw.sort(Comparator
                .comparing((ModContainer m) -> !m.getModId().equals("pelvinor"))
                .thenComparing(m -> m.getModInfo().getDisplayName().toLowerCase(Locale.ROOT)));
        List<ModContainer> out = new ArrayList<>(sw);
        // Other mods keep their original relative order after the family group.
        out.addAll(rest);
        return out;
    }
}
