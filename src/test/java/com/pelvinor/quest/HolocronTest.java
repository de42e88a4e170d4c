/*
 * Checks the Holocron trials through the quest book screen, attune messages sent as the client,
 * and deeds done in the world. send wraps Story.send, which returns what the player was shown
 * while the server handled the message, plus one tick's output. An "assist:" prefix on the quest
 * id asks for the trial's skip rather than its attunement. The tests read the results from the
 * ForceData counters and completed quests, from credits and from the inventory. They check the
 * refusals (locked trials, the skip's price, alignment trials) and that a bounty resets after it
 * pays.
 */
package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModItems;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 33: the Holocron's trials, their skip and attunement, and the deeds that fill them. */
class HolocronTest {
    /**
     * Sends an attune request for the id as the client and returns what was shown plus a tick's
     * output; an id such as "assist:jedi_master" requests that trial's skip.
     */
    private static String send(String questId) {
        return Story.send(new StarWarsNetwork.AttuneQuestPayload(questId));
    }

    @Test
    void skipAndAttuneTheOpenTrialFromTheBook() {
        ForceData d = Story.fresh();
        // With the three tutorials done, awakening is the open trial the book offers.
        for (String tut : new String[] {"tut_codex", "tut_dodge", "tut_force"}) d.completeQuest(tut);
        // In the book the clicks skip the open trial, which hands over a shard to fill the gap,
        // and then attune it for 75 credits.
        String out = Play.run("tick 40", "give pelvinor:quest_book", "use", "click 3", "click 1");
        assertTrue(out.contains("The shard fills the gap for you"), out);
        assertTrue(out.contains("Attuned: The Singing Stone §6+75 ¢"), out);
        assertTrue(d.hasCompletedQuest("awakening"));
        // The inventory was emptied by Story.fresh, so exactly one shard means the skip gave one.
        assertEquals(1, Launcher.player.getInventory().countItem(ModItems.HOLOCRON_SHARD.get()));
    }

    @Test
    void killsCraftsMiningAndVisitsFillTheTrials() {
        ForceData d = Story.fresh();
        var p = Launcher.player;
        BlockPos at = p.blockPosition().below().east(2);
        // ground is the block under the player two blocks east and ore the block above it, written
        // as "x y z" for the script.
        String ground = at.getX() + " " + at.getY() + " " + at.getZ(), ore = at.getX() + " " + (at.getY() + 1) + " " + at.getZ();
        // The kyber ore is placed on the ground and both blocks are broken, so only one of the two
        // breaks is kyber ore.
        Play.run("give pelvinor:kyber_ore", "useon " + ground, "break " + ore, "break " + ground);
        // A 1000-point player attack kills the trooper at once, which counts as the player's kill.
        Story.spawn(ModEntities.STORMTROOPER.get(), 2, 0).hurt(p.damageSources().playerAttack(p), 1000f);
        Play.run("give pelvinor:kyber_crystal", "give pelvinor:durasteel_ingot 2", "craft pelvinor:blue_lightsaber",
                "/starwars planet tatooine", "tick 5");
        assertEquals(1, d.getStoryProgress("kyber_mined"), "only kyber ore counts");
        // Mining and the trooper kill each fill both their own counter and the matching counter
        // with a "bounty_" prefix.
        assertEquals(1, d.getStoryProgress("bounty_kyber_mined"));
        assertEquals(1, d.getStoryProgress("lightsaber_crafted"));
        assertEquals(1, d.getStoryProgress("craft_blue_lightsaber"));
        assertEquals(1, d.getStoryProgress("kill_stormtrooper"));
        assertEquals(1, d.getStoryProgress("bounty_kill_stormtrooper"));
        assertEquals(1, d.getStoryProgress("visit_tatooine"));
    }

    @Test
    void attuneAndSkipKeepTheirRules() {
        ForceData d = Story.fresh();
        // A fresh record has not met awakening's prerequisites, so attuning is refused and nothing
        // completes.
        String out = send("awakening");
        assertTrue(out.contains("That trial is incomplete or locked."), out);
        assertFalse(d.hasCompletedQuest("awakening"));

        d.completeQuest("coordinates");
        d.completeQuest("water_is_life");
        out = send("assist:tatooine_arrival");
        // The reply names the 125-credit price, and visit_tatooine stays 0, so the trial was not
        // filled for free.
        assertTrue(out.contains("Skipping this trial costs 125 credits."), out);
        assertEquals(0, d.getStoryProgress("visit_tatooine"));

        d.completeQuest("emperor");
        d.completeQuest("jedi_dagobah");
        d.addCredits(1000);
        out = send("assist:jedi_master");
        // An alignment trial refuses its skip even with 1000 credits on hand, and none are taken.
        assertTrue(out.contains("Alignment can't be skipped"), out);
        assertEquals(1000, d.getCredits());

        // A bounty pays each time its counters fill, and starts again from nothing.
        d.completeQuest("awakening");
        // Four kyber mined are recorded straight through QuestManager, with no blocks broken.
        QuestManager.record(d, "kyber_mined", 4);
        out = send("bounty_kyber");
        assertTrue(out.contains("Attuned: Bounty: Crystal Run"), out);
        assertFalse(d.hasCompletedQuest("bounty_kyber"));
        // Attuning pays the bounty (two diamonds here) and sets its counter back to 0, but does
        // not mark the bounty completed, so it can be filled again.
        assertEquals(0, d.getStoryProgress("bounty_kyber_mined"));
        assertEquals(2, Launcher.player.getInventory().countItem(Items.DIAMOND));
    }
}
