/*
 * Starts on the themed title, presses New Game and checks that the journey screen opens. It then
 * picks Smuggler, continues and creates a world. The player that results must exist, be greeted as
 * a Smuggler and have SMUGGLER stored as its class in ForceData.
 */
package com.pelvinor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.gui.JourneyScreen;
import com.pelvinor.client.gui.StarWarsTitleScreen;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.PlayerClass;
import host.Launcher;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** Job 48: the themed title's New Game leads through the journey screen into a world with those choices. */
class TitleTest {
    @Test
    void newGameGoesThroughTheJourneyIntoTheWorld() {
        Play.run("tick");
        assertInstanceOf(StarWarsTitleScreen.class, Minecraft.getInstance().screen);
        Play.run("click 1");                                        // New Game
        assertInstanceOf(JourneyScreen.class, Minecraft.getInstance().screen);
        String out = Play.run("click 9", "click 25", "click 1");   // Smuggler, Continue, Create New World
        // The console output is the failure message, so a failed world creation shows what the
        // screens printed.
        assertNotNull(Launcher.player, out);
        assertTrue(out.contains("Your journey begins as a §6Smuggler"), out);
        assertEquals(PlayerClass.SMUGGLER, ForceData.get(Launcher.player).getPlayerClass());
    }
}
