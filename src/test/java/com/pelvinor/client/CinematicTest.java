/*
 * Tests client cinematics through console commands: the hyperspace jump and arrival scene, the
 * auto-skip setting, film crawls with their music, and music on planets and after a quest step.
 * Each test first calls inWorld(), which builds a free-play world only when no player exists yet
 * and otherwise reuses the current one. The tests read HUD text with the console's hud command and
 * check sounds in the sound manager's played list. click() finds a Holocron button by its label.
 */
package com.pelvinor.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.Play;
import com.pelvinor.client.cinematic.CinematicManager;
import com.pelvinor.client.cinematic.HyperspaceFx;
import com.pelvinor.client.cinematic.OpeningCrawlScreen;
import host.Launcher;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** Job 50: arrival scenes, hyperspace, film crawls, the auto-skip setting and the music director. */
class CinematicTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** A free-play world from the title (no story jumps); its own opening crawl is closed unwatched. */
    private static void inWorld() {
        // Runs only when there is no player yet. From the title it clicks New Game, the Free play
        // preset, Continue and Create New World, then waits 100 ticks. Later tests reuse this
        // world.
        if (Launcher.player == null) Play.run("tick", "click 1", "click 2", "click 25", "click 1", "tick 100");
        // A new world opens its crawl by itself; clearing the screen closes it unwatched.
        MC.setScreen(null);
        if (CinematicManager.active()) Play.run("key key.sneak", "tick 12"); // SHIFT skips a scene still playing
    }

    @Test
    void firstLandingJumpsThroughHyperspaceIntoTheArrivalScene() {
        inWorld();
        Play.run("/starwars planet hoth");
        assertTrue(HyperspaceFx.active(), "hyperspace streaks");
        // Twenty ticks after the jump, the arrival scene's title card shows the planet name and
        // its line.
        String title = Play.run("tick 20", "hud");
        assertTrue(title.contains("HOTH") && title.contains("A frozen world at the edge of nothing."), title);
        // The Force readout "§8FORCE" is missing, which shows that the scene hides the other HUD
        // layers.
        assertFalse(title.contains("§8FORCE"), "other HUD layers hidden");
        assertTrue(Play.run("key key.jump", "tick 10", "hud").contains("The cold bites"), "SPACE: the next line");
        Play.run("tick 60");
        // By now 90 ticks have passed since the jump (20 + 10 + 60), which is past the 70-tick
        // effect.
        assertFalse(HyperspaceFx.active(), "the effect lasts 70 ticks");
    }

    @Test
    void withAutoSkipOnNoSceneIsPlayed() {
        inWorld();
        PelviNorConfig.CLIENT.autoSkipCutscenes.set(true);
        try {
            String hud = Play.run("/starwars planet endor", "tick 20", "hud");
            assertFalse(hud.contains("The Forest Moon."), hud);
            assertTrue(hud.contains("§8FORCE"), hud);
        } finally {
            // Restored in finally, so a failed assertion cannot leave later tests in this client
            // without scenes.
            PelviNorConfig.CLIENT.autoSkipCutscenes.set(false);
        }
    }

    @Test
    void aFilmCrawlScrollsThatFilmsTextAndTheMusicFollows() {
        inWorld();
        assertTrue(Play.run("/starwars crawl ep99").contains("[error] Unknown film."));
        Play.run("/starwars crawl ep4");
        assertInstanceOf(OpeningCrawlScreen.class, MC.screen);
        // 170 ticks let the crawl scroll far enough to show the episode and title.
        String crawl = Play.run("tick 170", "screen");
        assertTrue(crawl.contains("Episode IV") && crawl.contains("A NEW HOPE"), crawl);
        assertTrue(MC.getSoundManager().played.contains("pelvinor:music_intro"));
        Play.run("press escape"); // ESC also ends it
        assertNull(MC.screen);
    }

    @Test
    void planetsHaveTheirOwnMusicAndAnAttunedTrialAVictorySting() {
        inWorld();
        Play.run("/starwars planet tatooine", "tick 25");
        assertTrue(MC.getSoundManager().played.contains("pelvinor:music_tatooine"), MC.getSoundManager().played.toString());
        inWorld();
        Play.run("key key.pelvinor.open_questbook");
        click("? HOW");                 // shows the skip button
        click("SKIP THIS STEP");
        click("ATTUNE");
        assertTrue(MC.getSoundManager().played.contains("pelvinor:music_victory"), MC.getSoundManager().played.toString());
    }

    private static void click(String label) {
        // The text of the screen is kept for the failure message.
        String shown = Play.run("screen"); // drawing the Holocron lays out its buttons
        var w = Launcher.widgets(MC.screen);
        for (int i = 0; i < w.size(); i++)
            if (w.get(i).getMessage().getString().contains(label)) { Play.run("click " + (i + 1), "tick"); return; }
        throw new AssertionError("no " + label + " on " + shown);
    }
}
