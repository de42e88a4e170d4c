/*
 * Tests two kinds of theft whose outcome is random, so each test retries up to 40 times. The first
 * test sneaks behind a freshly spawned trooper each try until it has seen both a successful lift
 * and a catch. It asserts each outcome's credits, counters, heat and the trooper's target, and
 * finally that only successful thefts moved alignment. The second test uses a slicer spike on an
 * Imperial board until a slice fails, and then checks the health lost and the heat drawn.
 */
package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.block.MissionTerminalBlock;
import com.pelvinor.economy.Theft;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModBlocks;
import host.Launcher;
import org.junit.jupiter.api.Test;

/** Job 38: lifting credits from a trooper's belt, and slicing a board's network; what happens when it goes wrong. */
class TheftTest {
    @Test
    void aTrooperRobbedFromBehindPaysOrCatchesYou() {
        ForceData d = Story.fresh();
        var p = Launcher.player;
        // Sneak is held through every try and released after the loop.
        Play.run("hold key.sneak");
        boolean robbed = false, caught = false;
        for (int tries = 0; tries < 40 && !(robbed && caught); tries++) {
            // The trooper stands 1.5 blocks south of the player with body yaw 0, which faces south
            // (+z), so his back is to the player.
            var trooper = Story.spawn(ModEntities.STORMTROOPER.get(), 0, 1.5);
            trooper.yBodyRot = 0;
            // These values are read before each try so that the try's own change can be measured.
            int thefts = d.getStoryProgress("thefts"), heat = d.getHeat(), credits = d.getCredits();
            String out = Play.run("interact");
            // A rise in the thefts counter marks a success; any other outcome is taken as a catch.
            if (d.getStoryProgress("thefts") > thefts) {
                robbed = true;
                assertEquals(thefts + 1, d.getStoryProgress("stolen_empire"));
                // The gain is at least the Empire mark's least amount.
                assertTrue(d.getCredits() - credits >= Theft.Mark.EMPIRE.least, out);
            } else {
                caught = true;
                assertTrue(out.contains("caught your hand!"), out);
                assertSame(p, trooper.getTarget(), "a trooper who catches you fights");
                // A catch adds 20 heat.
                assertEquals(heat + 20, d.getHeat());
            }
            // Each try gets a new trooper, so one who has already caught the player plays no part
            // in the next try.
            trooper.discard();
        }
        Play.run("release key.sneak");
        assertTrue(robbed && caught, "robbed " + robbed + ", caught " + caught);
        // The record starts at 0 and catches leave alignment alone, so it equals the Empire mark's
        // alignment times the thefts made.
        assertEquals(Theft.Mark.EMPIRE.alignment * d.getStoryProgress("thefts"), d.getAlignment());
    }

    @Test
    void aFailedSliceShocksTheSlicerAndAlertsTheEmpire() {
        ForceData d = Story.fresh();
        var p = Launcher.player;
        var at = p.blockPosition().east(2);
        p.level().setBlock(at, ModBlocks.MISSION_TERMINAL.get().defaultBlockState()
                .setValue(MissionTerminalBlock.BOARD, Missions.Board.IMPERIAL), 3);
        String out = "";
        for (int tries = 0; tries < 40 && !out.contains("Slice failed"); tries++) {
            // The Empire slice marker is cleared and health restored before each try, so every try
            // starts from the same state and the health check below sees a single surge.
            p.getPersistentData().remove("sw_sliced_EMPIRE");
            p.setHealth(p.getMaxHealth());
            // A new spike is given each try before it is used on the board.
            out = Play.run("give pelvinor:slicer_spike", "useon " + at.getX() + " " + at.getY() + " " + at.getZ());
        }
        assertTrue(out.contains("Slice failed §7- feedback surge!"), out);
        // A failed slice's surge costs exactly 2 health.
        assertEquals(p.getMaxHealth() - 2, p.getHealth());
        assertEquals(20, d.getHeat(), "only the failed slice of the Empire's network draws heat");
    }
}
