/*
 * Checks that using the quest book and then the datapad each leaves the matching screen open, with
 * its title in the run output, then counts background render events over one more screen step.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.gui.DatapadScreen;
import com.pelvinor.client.gui.QuestBookScreen;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Job 18: the quest book opens the Holocron, the datapad opens the Datapad. */
class QuestBookTest {
    @Test
    void bookAndDatapadOpenTheirScreens() {
        Kit.me();
        String out = Play.run("give pelvinor:quest_book", "use", "screen");
        assertTrue(Minecraft.getInstance().screen instanceof QuestBookScreen, out);
        assertTrue(out.contains("[screen] QuestBookScreen: Holocron Datapad"), out);
        // Clears the book's screen so the next instanceof check sees only what the datapad opened.
        Minecraft.getInstance().setScreen(null);
        out = Play.run("give pelvinor:datapad", "use", "screen");
        assertTrue(Minecraft.getInstance().screen instanceof DatapadScreen, out);
        assertTrue(out.contains("[screen] DatapadScreen: Galactic Datapad"), out);
        // one background a frame, drawn under the panel and heading
        int[] backgrounds = {0};
        NeoForge.EVENT_BUS.addListener(ScreenEvent.BackgroundRendered.class, e -> backgrounds[0]++);
        Play.run("screen");
        assertEquals(1, backgrounds[0]);
    }
}
