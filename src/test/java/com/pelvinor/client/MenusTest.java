/*
 * Drives the mod's menus by their button labels. click() presses the first widget whose text
 * contains the label and returns what the console printed. title() sets a vanilla TitleScreen,
 * which the mod replaces with its own, and checks that swap. The tests read config values after
 * clicks: server settings change only when saved, while client toggles change at once. The
 * mod-list test registers extra mod containers to check the sort order.
 */
package com.pelvinor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.Play;
import com.pelvinor.client.gui.CodexScreen;
import com.pelvinor.client.gui.CompassPositionScreen;
import com.pelvinor.client.gui.SWTheme;
import com.pelvinor.client.gui.StarWarsTitleScreen;
import com.pelvinor.force.ForceData;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;
import org.junit.jupiter.api.Test;

/** Job 48: codex, settings, compass position, controls, themed menus and the mod list. */
class MenusTest {
    private static final Minecraft MC = Minecraft.getInstance();

    private static String click(String label) {
        var w = Launcher.widgets(MC.screen);
        for (int i = 0; i < w.size(); i++)
            if (w.get(i).getMessage().getString().contains(label)) return Play.run("click " + (i + 1));
        throw new AssertionError("no " + label + " on " + Play.run("screen"));
    }

    private static void title() {
        Play.run("tick");
        // Asking for the vanilla title is the trigger; the assertion shows the mod swapped in its
        // own.
        MC.setScreen(new TitleScreen()); // the mod swaps in its own title
        assertInstanceOf(StarWarsTitleScreen.class, MC.screen);
    }

    @Test
    void theCodexOpensInGameAndCountsForTheTutorial() {
        Play.run("play");
        MC.setScreen(null);
        Play.run("key key.pelvinor.codex");
        assertInstanceOf(CodexScreen.class, MC.screen);
        // Opening the codex by key records codex_opened as story progress 1.
        assertEquals(1, ForceData.get(Launcher.player).getStoryProgress("codex_opened"));
        assertTrue(click("Force & Ranks").contains("§fForce Push §8(Lv 1, "), "powers listed with the player's costs");
    }

    @Test
    void serverSettingsAreSentOnlyWhenSavedAndClientTogglesAtOnce() {
        Play.run("play");
        MC.setScreen(null);
        Play.run("key key.pelvinor.codex");
        click("Settings");
        click("Difficulty");                              // the slider, dragged to its low end
        // The slider has moved, but the config still reads 1.0 because nothing has been sent.
        assertEquals(1.0f, PelviNorConfig.difficulty(), "not sent yet");
        // The slider's low end is the ×0.50 difficulty.
        assertTrue(click("Save server settings").contains("§a✔ Settings saved: difficulty ×0.50"));
        assertEquals(0.5f, PelviNorConfig.difficulty());
        // Set back directly so later tests start from 1.0.
        PelviNorConfig.INSTANCE.difficulty.set(1.0);
        // The compass starts on: the first click turns it OFF and the second turns it back on.
        assertTrue(click("Compass: ").contains("Compass: §7OFF"));
        assertFalse(PelviNorConfig.showCompass());
        click("Compass: ");
        assertTrue(PelviNorConfig.showCompass());
    }

    @Test
    void compassPresetsAndArrowKeysPlaceTheBarWithinTheScreen() {
        title();
        click("SW Settings");
        click("Move");
        assertInstanceOf(CompassPositionScreen.class, MC.screen);
        click("Top-Right");
        // X is a fraction of the screen width, so Top-Right puts it at 1.0.
        assertEquals(1.0f, PelviNorConfig.compassX());
        Play.run("press right");                         // already at the edge
        // The right arrow is clamped at the edge, leaving X at 1.0.
        assertEquals(1.0f, PelviNorConfig.compassX());
        Play.run("press left");                          // two pixels back
        // Two pixels left lowers X a little, so it stays between 0.9 and 1.0.
        assertTrue(PelviNorConfig.compassX() < 1.0f && PelviNorConfig.compassX() > 0.9f);
        Play.run("press down");
        assertTrue(PelviNorConfig.compassY() > 0f);
        click("Reset");
        // Reset puts the bar back at the top centre: X 0.5, Y 0.
        assertEquals(0.5f, PelviNorConfig.compassX());
        assertEquals(0.0f, PelviNorConfig.compassY());
    }

    @Test
    void controlsListTheModKeysThenTheFixedOnesOnPages() {
        title();
        click("SW Settings");
        String first = click("Controls");
        assertTrue(first.contains("§fSaber Guard") && first.contains("§eG"), first);
        assertTrue(first.contains("§7Page 1/3"), first);
        // Two clicks join the text of pages 2/3 and 3/3; a third click wraps round to page 1.
        String rest = click("Page") + click("Page");
        assertTrue(rest.contains("§7Board it (shift: walk aboard ships with an interior)") && rest.contains("§bJump twice (Smuggler)"), rest);
        assertTrue(click("Page").contains("§7Page 1/3"), "the pages wrap round");
    }

    @Test
    void classicMenuOpensTheVanillaTitleOnceAndMenusAreReskinned() {
        title();
        click("Classic menu");
        // getClass is compared, not instanceof, so only the exact vanilla screen passes and not
        // the themed subclass.
        assertEquals(TitleScreen.class, MC.screen.getClass());
        click("Options...");
        assertInstanceOf(OptionsScreen.class, MC.screen);
        assertTrue(MC.screen.children().stream().allMatch(c -> c instanceof SWTheme.MirrorButton), "themed buttons");
        click("Done");                                    // back to a title screen: themed again
        // Going back to a title screen swaps the themed one in again, so the classic menu is shown
        // once.
        assertInstanceOf(StarWarsTitleScreen.class, MC.screen);
        PelviNorConfig.CLIENT.customScreens.set(false);
        MC.setScreen(new TitleScreen());
        PelviNorConfig.CLIENT.customScreens.set(true);
        // The flag was off when the screen was set, so the vanilla title stays even after the flag
        // is turned back on.
        assertEquals(TitleScreen.class, MC.screen.getClass(), "themed screens switched off");
    }

    @Test
    void theModListShowsTheFamilyFirstThenAddOnsByName() {
        Play.run("tick");
        // Adds three mods by id and display name. The expected order puts the core first, then the
        // two starwars_ ids by name (Cantina, Shipyard), and last "A Library", although its name
        // sorts first.
        for (String[] m : new String[][] {{"aaa_lib", "A Library"}, {"starwars_shipyard", "Shipyard"}, {"starwars_cantina", "Cantina"}})
            ModList.get().add(new ModContainer(IModInfo.of(m[0], m[1], "1", null)));
        title();
        String mods = click("Mods");
        int core = mods.indexOf("PelviNor"), cantina = mods.indexOf("Cantina"), shipyard = mods.indexOf("Shipyard"), lib = mods.indexOf("A Library");
        // core >= 0 proves the core was found. Each "<" then fixes the order of the next pair.
        assertTrue(core >= 0 && core < cantina && cantina < shipyard && shipyard < lib, mods);
    }
}
