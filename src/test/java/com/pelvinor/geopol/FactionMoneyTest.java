/*
 * Tests the faction treasury and what moves money in and out: deposits and withdrawals against a
 * player's Credits balance, tax on members' earnings, the government type's effect on taxed money,
 * colour and motto limits, faction and ally chat, and the timed payday with upkeep. Results are
 * read from reply text, Credits.balance and the Faction's treasury, claim count, gov, color and
 * motto fields.
 */
package com.pelvinor.geopol;

import static com.pelvinor.geopol.Geo.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.Play;
import com.pelvinor.economy.Credits;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 12: the treasury, taxes, payday, government, colour, motto and faction chat. */
class FactionMoneyTest {
    @Test
    void depositWithdrawAndTaxMoveCredits() {
        ServerPlayer me = me(), kes = join("Kes");
        Play.run(cases(1, "/f create TR Tax Realm", "/f invite Kes"));
        as(kes, "/f join TR");
        Faction f = data().find("TR");
        int balance = Credits.balance(me);
        // Deposit 200 and withdraw 50 leave 150 in the treasury and the player 150 poorer; the
        // next two lines are refused for lack of funds, tax 30 is over the cap and tax 10 is set.
        String out = Play.run("/f deposit 200", "/f withdraw 50", "/f withdraw 500", "/f deposit 100000", "/f tax 30", "/f tax 10");
        assertEquals(balance - 150, Credits.balance(me));
        assertEquals(150, f.treasury);
        assertTrue(out.contains("The treasury only holds 150 credits."), out);
        assertTrue(out.contains("You only have " + (balance - 150) + " credits."), out);
        assertTrue(out.contains("The highest tax this server allows is 25%."), out);
        as(kes, cases(1));
        // Worked: with 10% tax the member keeps 450 of 500 and 50 goes in, so 150 + 50 = 200.
        assertEquals(450, Credits.balance(kes), "a member's earnings are taxed");
        assertEquals(200, f.treasury);
        assertTrue(as(kes, "/f withdraw 10").contains("Only a faction leader can do that."));
    }

    @Test
    void governmentColourAndMotto() {
        ServerPlayer me = me();
        Play.run(cases(1, "/f create GF Gov Folk"));
        Faction f = data().find("GF");
        // The second cartel is already in place, order is refused by the change cooldown, senate
        // is unknown, bold is not a colour and 61 characters is too long a motto.
        String out = Play.run("/f gov cartel", "/f gov cartel", "/f gov order", "/f gov senate",
                "/f color red", "/f color bold", "/f motto Hope lives", "/f motto " + "x".repeat(61));
        assertEquals(Faction.Gov.CARTEL, f.gov);
        assertTrue(out.contains("Gov Folk has reformed as a Hutt Cartel."), out);
        assertTrue(out.contains("Gov Folk is already a Hutt Cartel."), out);
        assertTrue(out.contains("Your government changed recently. Try again in 1440 min."), out);
        assertTrue(out.contains("No government called senate."), out);
        assertEquals(ChatFormatting.RED, f.color);
        assertTrue(out.contains("Pick one of the chat colours"), out);
        assertEquals("Hope lives", f.motto);
        assertTrue(out.contains("Keep the motto to 60 characters."), out);
        // A cartel banks a quarter more than the tax it takes.
        Play.run("/f tax 10");
        long treasury = f.treasury;
        int balance = Credits.balance(me);
        Play.run(cases(1));
        assertEquals(balance + 450, Credits.balance(me));
        assertEquals(treasury + 62, f.treasury);
    }

    @Test
    void chatReachesTheFactionAllychatItsAlliesToo() {
        me();
        ServerPlayer poe = join("Poe"), bee = join("Bee"), zed = join("Zed");
        Play.run(cases(1, "/f create CH Chatters", "/f invite Poe"));
        as(poe, "/f join CH");
        as(bee, cases(1, "/f create BE Bee Hive", "/f ally CH"));
        Play.run("/f ally BE");
        String chat = Play.run("/f chat hello"), ally = Play.run("/f allychat hi");
        // Split length minus one counts the messages: faction chat reaches two players, allychat
        // three with the ally.
        assertEquals(2, chat.split("§fPlayer§7: hello").length - 1, chat);
        assertEquals(3, ally.split("§fPlayer§7: hi").length - 1, ally);
        // A player with no faction can't use faction chat.
        assertTrue(as(zed, "/f chat hey").contains("You aren't in a faction."));
    }

    @Test
    void paydayComesOnTimeChargesUpkeepAndShedsUnpaidLand() {
        me();
        Play.run(cases(1, "/f create PD Pay Day", "/f deposit 50", "/f claim"));
        Faction f = data().find("PD");
        Play.run("tick 20"); // the payday clock has started
        // paydayMinutes at 1 and 1200 ticks, one minute at 20 ticks a second.
        String out = with(PelviNorConfig.INSTANCE.paydayMinutes, 1, "tick 1200");
        // Two parts from the split means exactly one payday message.
        assertEquals(2, out.split("Payday for Pay Day").length, out);
        assertTrue(out.contains("Payday for Pay Day: §a+0 ¢ §7from 0 governed world(s), §c-1 ¢"), out);
        // The claim took the whole 50 deposit, so the 1 credit upkeep can't be paid and the claim
        // is dropped.
        assertTrue(out.contains("1 chunk(s) of your newest land were abandoned."), out);
        assertEquals(0, f.claimCount());
    }
}
