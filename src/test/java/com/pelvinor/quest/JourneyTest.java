package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.Classes;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModItems;
import host.Launcher;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 35: the journey chosen on the new-game screen, and the origin questline it opens. The first test starts
 *  the world from the title screen, so it runs first. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JourneyTest {
    /** New Game, Sith, start on Tatooine, Continue, Create: the world starts with that journey. */
    @Test
    @Order(1)
    void aNewGameStartsTheChosenJourney() {
        String out = Play.run("click 1", "click 8", "click 6", "click 25", "click 1");
        assertTrue(out.contains("Your journey begins as a §9Jedi Guardian§e (Story order)."), out);
        var p = Launcher.player;
        ForceData d = ForceData.get(p);
        assertEquals("sith", OriginCampaign.originOf(d));
        // -30 is the alignment the Sith origin starts at.
        assertEquals(-30, d.getAlignment());
        assertEquals(1, p.getInventory().countItem(ModItems.RED_LIGHTSABER.get()));
        // The cooldown on changing class runs from the journey's start, in real time (issue 13).
        assertTrue(Classes.remainingMs(d) > Classes.COOLDOWN_MS - 60_000, "class cooldown " + Classes.remainingMs(d));

        // 220 ticks, eleven seconds, for the move to Tatooine to finish.
        Play.run("tick 220");
        assertEquals("pelvinor:tatooine", p.level().dimension().location().toString());

        // The Sith line's first mission: wrong an innocent while dark enough, and it is attuned.
        Story.spawn(ModEntities.CITIZEN.get(), 2, 0).hurt(p.damageSources().playerAttack(p), 1000f);
        out = Play.run("tick 40");
        assertTrue(out.contains("Attuned: The Acolyte §6+150 ¢"), out);
        // Attuning the first mission meets the second one's prerequisites.
        assertTrue(QuestManager.prerequisitesMet(QuestManager.getQuestById("origin_sith_2"), d));
    }

    @Test
    @Order(2)
    void aJourneyStartsOnlyOnce() {
        // Runs on the world and journey the first test started.
        ForceData d = ForceData.get(Launcher.player);
        int alignment = d.getAlignment();
        // A second start, for another origin, must change neither alignment nor origin progress.
        String out = Story.send(new StarWarsNetwork.StartJourneyPayload("home", "jedi", 1f, 30, true, "story", "imperial"));
        assertFalse(out.contains("Your journey begins"), out);
        assertEquals(alignment, d.getAlignment());
        assertEquals(0, d.getStoryProgress("origin_jedi"));
    }
}
