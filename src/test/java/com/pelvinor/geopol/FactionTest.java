/*
 * Tests founding and ending factions: the create command with its fee and tag and name rules, info
 * and list output, inviting, joining, promotion, leadership hand-over, kicking and leaving, and
 * the two-step disband. State is checked through lookups by tag (find) and by player UUID (of),
 * ranks on the Faction object, chunk ownership and the founder's Credits balance.
 */
package com.pelvinor.geopol;

import static com.pelvinor.geopol.Geo.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.economy.Credits;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** Job 10: founding a faction, its roster and ranks, and disbanding it. */
class FactionTest {
    @Test
    void createFoundsAFactionShownInInfoAndList() {
        ServerPlayer me = me();
        int before = Credits.balance(me);
        String out = Play.run(cases(1, "/f create RS Rebel Scum", "/f info", "/f list"));
        assertTrue(out.contains("Player has founded"), out);
        assertTrue(out.contains("Leader: §fPlayer §7· Members (1)"), out);
        assertTrue(out.contains("Rebel Scum §7· Republic · 1 members (1 on)"), out);
        assertEquals("Rebel Scum", data().of(me.getUUID()).name);
        // Worked: the balance is expected to gain 500 beside the 250 founding fee, ending at
        // before + 250.
        assertEquals(before + 500 - 250, Credits.balance(me));
    }

    @Test
    void foundingNeedsCreditsAFreeNameAndNoFaction() {
        me();
        ServerPlayer poor = join("Poor");
        // A new player with 0 credits can't pay the 250 fee.
        assertTrue(as(poor, "/f create PF Poor Folk").contains("Founding a faction costs 250 credits. You have 0."));
        Play.run(cases(1, "/f create CN Crimson Navy"));
        // Tag cn clashes with CN despite case, crimson navy clashes with Crimson Navy, and B is
        // too short for the 2-5 rule.
        String out = as(poor, cases(1, "/f create cn Blue Navy", "/f create BN crimson navy", "/f create B Blue Navy"));
        assertTrue(out.contains("The tag [CN] belongs to Crimson Navy."), out);
        assertTrue(out.contains("There is already a faction called Crimson Navy."), out);
        assertTrue(out.contains("Tags are 2-5 letters or digits."), out);
        // A founder already in a faction must leave before founding another.
        assertTrue(Play.run("/f create XX Other").contains("Leave Crimson Navy first"));
        assertNull(data().of(poor.getUUID()));
    }

    @Test
    void inviteJoinRanksKickAndLeave() {
        ServerPlayer me = me(), han = join("Han"), chewie = join("Chewie");
        Play.run(cases(1, "/f create SR Smugglers Run"));
        Faction f = data().find("SR");
        // Joining without an invite is refused.
        assertTrue(as(han, "/f join SR").contains("Smugglers Run hasn't invited you."));
        Play.run("/f invite Han", "/f invite Chewie");
        assertTrue(as(han, "/f join SR").contains("Han has joined Smugglers Run as a recruit."));
        as(chewie, "/f join SR");
        assertEquals(Faction.Rank.RECRUIT, f.rank(han.getUUID()));
        assertTrue(as(han, "/f invite Player").contains("Only a faction officer or higher can do that."));
        // Promotion stops at officer, so the third promote is refused; the leader can't leave
        // without handing over.
        String out = Play.run("/f promote Han", "/f promote Han", "/f promote Han", "/f promote Chewie", "/f promote Chewie", "/f leave");
        assertEquals(Faction.Rank.OFFICER, f.rank(han.getUUID()));
        assertTrue(out.contains("Han is already an officer."), out);
        assertTrue(out.contains("Hand the faction to someone first"), out);
        // Both are officers now, so neither may kick the other.
        assertTrue(as(han, "/f kick Chewie").contains("You can only kick lower ranks."));
        // Handing over leadership moves the old leader down to officer.
        Play.run("/f leader Han");
        assertEquals(Faction.Rank.LEADER, f.rank(han.getUUID()));
        assertEquals(Faction.Rank.OFFICER, f.rank(me.getUUID()));
        // The new leader demotes and then kicks the former one.
        out = as(han, "/f demote Player", "/f kick Player");
        assertTrue(out.contains("You were kicked from Smugglers Run."), out);
        assertNull(data().of(me.getUUID()));
        as(chewie, "/f leave");
        as(han, "/f leave");
        assertNull(data().find("SR"), "the last member leaving disbands");
    }

    @Test
    void disbandAsksFirstThenFreesTheLand() {
        ServerPlayer me = me();
        // Without confirm, disband only asks; the faction and its chunk remain until confirmed.
        String out = Play.run(cases(1, "/f create DB Doomed Band", "/f deposit 50", "/f claim", "/f disband"));
        assertTrue(out.contains("Disband Doomed Band? Its land, treasury and wars all go. §4[Disband]"), out);
        Faction f = data().find("DB");
        assertEquals(f, data().ownerAt("minecraft:overworld", ChunkPos.asLong(0, 0)));
        assertTrue(Play.run("/f disband confirm").contains("Doomed Band has been disbanded by Player."));
        assertNull(data().find("DB"));
        assertNull(data().of(me.getUUID()));
        // Disbanding frees the faction's land.
        assertNull(data().ownerAt("minecraft:overworld", ChunkPos.asLong(0, 0)));
    }
}
