/*
 * Drives the player through scripted input with Play.run, then reads the printed output, the open
 * screen and the ForceData record that Story.fresh resets. The first test completes two quests,
 * talks to R2D2 and plays the recording to its end. It then checks that both counters are set and
 * that a second talk opens no dialogue. The second test leaves a dialogue with escape, which
 * records nothing, and then answers it, which records the chosen branch and a dark alignment
 * shift.
 */
package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.gui.DialogueScreen;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** Job 36: talking to the story's people, their dialogue screen, and what the answers do. */
class DialogueTest {
    @Test
    void r2d2PlaysSeyrasMessageOnce() {
        ForceData d = Story.fresh();
        d.completeQuest("coordinates");
        d.completeQuest("water_is_life");
        Story.spawn(ModEntities.R2D2.get(), 2, 0);
        // The script talks, waits, clicks, waits, prints the open screen and clicks again; the
        // "[screen]" line in the output comes from the "screen" step.
        String out = Play.run("interact", "tick 40", "click 1", "tick 60", "screen", "click 1");
        assertTrue(out.contains("[screen] DialogueScreen: Seyra (recording)"), out);
        assertTrue(out.contains("the shard has found you"), out);
        // The last click ends the recording, so no screen stays open.
        assertNull(Minecraft.getInstance().screen);
        // Talking to the droid and finishing its message are counted apart, each once.
        assertEquals(1, d.getStoryProgress("talk_r2d2"));
        assertEquals(1, d.getStoryProgress("dialogue_r2d2_message"));

        // A second talk to the same droid, with the message already marked played, must not open
        // the dialogue again.
        Play.run("interact");
        assertFalse(Minecraft.getInstance().screen instanceof DialogueScreen, "the message plays once");
    }

    @Test
    void anAnswerShiftsAlignmentAndLeavingKeepsTheTalkOpen() {
        ForceData d = Story.fresh();
        // Release order, the ep4 crawl marked seen and these three chapters done are what make the
        // Mandalorian speak on interaction.
        d.setSagaMode("release");
        d.recordStoryProgress("crawl_ep4", 1);
        for (String q : new String[] {"r1_hallway", "ep4_tantive", "ep4_sandcrawler"}) d.completeQuest(q);
        Story.spawn(ModEntities.MANDALORIAN.get(), 2, 0);
        Play.run("interact");
        assertTrue(Minecraft.getInstance().screen instanceof DialogueScreen, "the hunter speaks up");
        // The tick lets the escape close the screen before the record is read.
        Play.run("press escape", "tick");
        assertEquals(0, d.getStoryProgress("dialogue_ep4_cantina_hunter"), "leaving is not finishing");

        // The waits let each screen open before its click; the second answer leads to the fight,
        // and the following click ends the talk.
        String out = Play.run("tick 40", "interact", "tick 40", "click 2", "tick 40", "click 1");
        assertTrue(out.contains("Dark -2 §7(Bounty hunter)"), out);
        // The record starts at zero alignment, so this one answer accounts for the whole -2.
        assertEquals(-2, d.getAlignment());
        // The fight branch is recorded and the talk branch is not, so only the chosen answer
        // counts.
        assertEquals(1, d.getStoryProgress("hunter_fight"));
        assertEquals(0, d.getStoryProgress("hunter_talked"));
        assertEquals(1, d.getStoryProgress("dialogue_ep4_cantina_hunter"));
        assertNull(Minecraft.getInstance().screen);
    }
}
