/*
 * Plays the arcade commands as a player would and checks the credit balance held in ForceData
 * around each stake. A Pazaak round must take the stake up front and then pay back 100, 50 or
 * nothing. Stakes outside 10 to 5000, or beyond what the purse holds, are refused. The dogfight
 * ladder starts only in the space dimension, where its first wave puts two TIE fighters near the
 * player.
 */
package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import host.Launcher;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 6: the arcade menu, the dogfight ladder and the table games played on their screen. */
class ArcadeTest {
    private static int credits() { return ForceData.get(Launcher.player).getCredits(); }

    @Test
    void pazaakIsPlayedAtTheTable() {
        // The credit stick is used at once so the purse holds enough for a 50 stake.
        Play.run("play", "give pelvinor:credit_stick", "use");
        int before = credits();
        String out = Play.run("/starwars pazaak 50", "screen");
        assertTrue(out.contains("[screen] TableScreen: Pazaak"), out);
        assertEquals(before - 50, credits());
        out = Play.run("click 2"); // Stand, sent as a TableMove
        assertTrue(out.contains("[1] Play again"), out);
        // The payout is read from whichever outcome message appears, so the final balance is
        // before - 50 + back. For example, a start of 300 ends at 350 on a win, 300 on a draw and
        // 250 on a loss.
        int back = out.contains("§a✦ You win 100") ? 100 : out.contains("§eA draw: your 50 back") ? 50 : 0;
        assertTrue(back > 0 || out.contains("§cThe house takes your 50"), out);
        assertEquals(before - 50 + back, credits());
    }

    @Test
    void tablesTakeOnlyAStakeYouCanPay() {
        String out = Play.run("play", "/starwars sabacc 5", "/starwars dejarik 5000");
        assertTrue(out.contains("§cStakes run from 10 to 5000 credits."), out);
        assertTrue(out.contains("§cYou need 5000 credits to sit down."), out);
    }

    @Test
    void menuListsTheGamesAndTheLadderIsFlownInSpace() {
        String out = Play.run("play", "/starwars arcade");
        for (String g : new String[] {"[Podracing league]", "[Kessel Run time trial]", "[Dogfight ladder]",
                "[Pazaak]", "[Sabacc]", "[Dejarik]"}) assertTrue(out.contains(g), g);
        out = Play.run("/starwars arcade dogfight");
        assertTrue(out.contains("§cDogfights happen in Deep Space."), out);
        out = Play.run("/starwars space", "/starwars arcade dogfight", "tick 20");
        assertTrue(out.contains("§6Wave 1!"), out);
        var space = Launcher.server.getLevel(ModDimensions.SPACE);
        assertEquals(2, space.getEntities(Launcher.player, new AABB(Launcher.player.blockPosition()).inflate(120),
                e -> e.getType() == ModEntities.TIE_FIGHTER.get()).size());
    }
}
