/*
 * Runs one fresh world from the title screen to the prologue. The test creates a free-play world,
 * waits for the opening crawl to open by itself, and checks its text and the menu and intro music.
 * It closes the crawl with space, then checks the prologue scene drawn over the HUD and that
 * sneaking skips it.
 */
package com.pelvinor.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.cinematic.OpeningCrawlScreen;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** Job 50: a free-play world opens with the crawl, then the prologue plays over the HUD until skipped. */
class OpeningCrawlTest {
    @Test
    void aFreePlayWorldOpensWithTheCrawlThenThePrologue() {
        Minecraft mc = Minecraft.getInstance();
        // title: New Game, the Free play preset, Continue, Create New World
        Play.run("tick", "click 1", "click 2", "click 25", "click 1");
        // A hundred ticks give the world time to be created and the crawl time to open.
        Play.run("tick 100");
        assertInstanceOf(OpeningCrawlScreen.class, mc.screen, "the crawl opens by itself");
        // 170 ticks let the crawl scroll to its title.
        String crawl = Play.run("tick 170", "screen");
        assertTrue(crawl.contains("THE BROKEN HOLOCRON"), crawl);
        assertTrue(mc.getSoundManager().played.containsAll(java.util.List.of("pelvinor:music_menu", "pelvinor:music_intro")),
                mc.getSoundManager().played.toString());

        Play.run("press space");
        // Space closes the crawl and leaves no screen open.
        assertNull(mc.screen);
        // Thirty ticks let the prologue's title card appear on the HUD.
        String scene = Play.run("tick 30", "hud");
        assertTrue(scene.contains("PROLOGUE") && scene.contains("An unnamed world on the edge of the Outer Rim."), scene);
        assertFalse(scene.contains("§8FORCE"), "the scene hides the other HUD layers");

        String after = Play.run("key key.sneak", "tick 15", "hud"); // SHIFT skips the scene
        assertFalse(after.contains("PROLOGUE"), after);
        // The Force readout is back, so the skip restored the other HUD layers.
        assertTrue(after.contains("§8FORCE"), after);
    }
}
