/*
 * Exercises the mission terminal's board menus from the console: screen prints the open menu,
 * click picks an entry, and the player's ForceData holds the accepted mission and the heat. Each
 * test starts with Play.run("play") and places its own terminal at a different x.
 */
package com.pelvinor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.economy.Credits;
import com.pelvinor.force.ForceData;
import com.pelvinor.quest.Missions;
import com.pelvinor.world.Territory;
import host.Launcher;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/**
 * Job 27: the mission terminal's board (accept, abandon, wipe a record, switch boards); slicing
 * it with a spike is covered by TheftGameTests.aSpikeWorksOnARealTerminal.
 */
class MissionTerminalTest {
    @Test
    void aJobIsTakenAndAbandonedAtTheBoard() {
        // Placed on 2 63 2, the terminal stands at 2 64 2, which the second useon opens.
        Play.run("play", "give pelvinor:mission_terminal", "useon 2 63 2", "useon 2 64 2");
        String board = Play.run("screen");
        assertTrue(board.contains("CANTINA JOB BOARD") && board.contains("[1] Accept"), board);
        String out = Play.run("click 1");
        assertTrue(out.contains("[Cantina Job Board] §fJob accepted: "), out);
        ForceData d = ForceData.get(Launcher.player);
        String title = d.getMission().getString("Title");
        assertTrue(!title.isEmpty() && out.contains(title));
        // Reopened while a mission is held, entry 1 becomes Abandon, which fails the job and
        // clears it.
        Play.run("useon 2 64 2");
        out = Play.run("screen", "click 1");
        assertTrue(out.contains("[1] §cAbandon job") && out.contains("Job failed: §f" + title + " §7— You abandoned the job."), out);
        assertTrue(d.getMission().isEmpty());
    }

    @Test
    void aWantedPlayerPaysToWipeTheRecord() {
        Play.run("play", "give pelvinor:mission_terminal", "useon 4 63 2");
        var p = Launcher.player;
        ForceData d = ForceData.get(p);
        // At 150 heat the slicer asks 450 credits, that is 150 plus 300 for one star; once 500
        // credits are given, the wipe leaves a balance of 50.
        Territory.addHeat(p, d, 150);
        Play.run("useon 4 64 2");
        // The wipe costs 150 plus 300 a star; without the credits the record stays.
        assertTrue(Play.run("screen", "click 6").contains("§cThe slicer wants 450 credits."));
        assertEquals(150, d.getHeat());
        Credits.give(p, 500, "test");
        Play.run("useon 4 64 2", "click 6");
        assertEquals(0, d.getHeat());
        assertEquals(50, Credits.balance(p));
    }

    @Test
    void aSneakClickSwitchesBoardsAndTheTempleShutsOutTheDark() {
        // Alignment -50 puts the player on the dark side, so the temple board refuses them; at 50
        // the same board opens.
        Play.run("play", "give pelvinor:mission_terminal", "useon 6 63 2", "/starwars alignment -50");
        var p = Launcher.player;
        // A sneaking use switches the block's BOARD property from the cantina board to the temple
        // board instead of opening a menu.
        String out = Play.run("hold key.sneak", "useon 6 64 2", "release key.sneak");
        assertEquals(Missions.Board.TEMPLE, p.level().getBlockState(new BlockPos(6, 64, 2)).getValue(MissionTerminalBlock.BOARD));
        assertTrue(out.contains("The archive will not serve one so steeped in the dark side."), out);
        Play.run("/starwars alignment 50");
        assertTrue(Play.run("useon 6 64 2", "screen").contains("JEDI TEMPLE ARCHIVES"));
    }
}
