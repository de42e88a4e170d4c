/*
 * Exercises faction diplomacy between two factions, one founded by the default player and one by a
 * second joined player, checking the reply text and the relation and treasury fields of the
 * Faction objects. Each test builds its own pair of factions with the Geo helpers and runs /f
 * commands for both sides, so a proposal or offer from one can be answered by the other. The
 * Faction objects are looked up by tag once and then read after later commands, so the assertions
 * see their current fields.
 */
package com.pelvinor.geopol;

import static com.pelvinor.geopol.Geo.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.Play;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 13: alliances, wars, peace and surrender, and sieges. */
class DiplomacyTest {
    @Test
    void anAllianceIsProposedAcceptedAndEnded() {
        me();
        ServerPlayer leia = join("Leia");
        Play.run(cases(1, "/f create AL Alliance"));
        as(leia, cases(1, "/f create LE Leias Escort"));
        Faction al = data().find("AL"), le = data().find("LE");
        // Three proposals in one run: a valid one, one at the player's own faction and one at a
        // tag that doesn't exist, each with its own reply.
        String out = Play.run("/f ally LE", "/f ally AL", "/f ally XX");
        assertTrue(out.contains("Alliance proposed to Leias Escort."), out);
        assertTrue(out.contains("Alliance proposes an alliance. §a[Accept]"), out);
        assertTrue(out.contains("That's your own faction."), out);
        assertTrue(out.contains("No faction called XX. /f list"), out);
        // A proposal alone leaves both NEUTRAL until the other side accepts.
        assertEquals(Faction.Relation.NEUTRAL, al.relation(le.id));
        assertTrue(as(leia, "/f ally AL").contains("§bAlliance are now allies."));
        assertEquals(Faction.Relation.ALLY, al.relation(le.id));
        // War on an ally is refused, the first neutral ends the alliance and the second reports it
        // is already neutral.
        out = Play.run("/f war LE", "/f info LE", "/f neutral LE", "/f neutral LE");
        assertTrue(out.contains("Break the alliance first (/f neutral LE)."), out);
        assertTrue(out.contains("Your stance: §ballied"), out);
        assertTrue(out.contains("The alliance between Alliance and Leias Escort is over."), out);
        assertTrue(out.contains("You're already neutral toward Leias Escort."), out);
        // Read from the other faction's side to show the change applies both ways.
        assertEquals(Faction.Relation.NEUTRAL, le.relation(al.id));
    }

    @Test
    void warCostsTheTreasuryAndPeaceTakesBothSides() {
        me();
        ServerPlayer lando = join("Lando");
        Play.run(cases(3, "/f create WA War Hawks"));
        as(lando, cases(1, "/f create LC Lando Crew"));
        Faction wa = data().find("WA"), lc = data().find("LC");
        // The treasury starts at 0, so the first declaration is refused for lack of 500 credits.
        assertTrue(Play.run("/f war LC").contains("Declaring war costs 500 credits from the treasury (it has 0)."));
        // Depositing 500 and declaring war spends it all; the second war is refused, and peace
        // from one side is only an offer.
        String out = Play.run("/f deposit 500", "/f war LC", "/f war LC", "/f wars", "/f peace LC");
        assertTrue(out.contains("War Hawks has declared war on §"), out);
        assertTrue(out.contains("Sieges may begin in 10 min."), out);
        assertTrue(out.contains("You're already at war with Lando Crew."), out);
        assertTrue(out.contains("War Hawks §7vs §"), out);
        assertTrue(out.contains("Peace offered to Lando Crew. They accept with /f peace WA."), out);
        assertEquals(0, wa.treasury);
        // Still ENEMY after the offer: peace needs both sides.
        assertEquals(Faction.Relation.ENEMY, lc.relation(wa.id));
        assertTrue(as(lando, "/f peace WA").contains("have made peace."));
        assertEquals(Faction.Relation.NEUTRAL, wa.relation(lc.id));
        // A new war right after peace is refused and keeps the deposit, so the treasury stays at
        // 500.
        out = Play.run("/f deposit 500", "/f war LC", "/f peace LC");
        assertTrue(out.contains("Your peace with Lando Crew holds for another 120 min."), out);
        assertTrue(out.contains("You aren't at war with Lando Crew."), out);
        assertEquals(500, wa.treasury);
    }

    @Test
    void surrenderPaysAQuarterOfTheTreasury() {
        me();
        ServerPlayer wedge = join("Wedge");
        Play.run(cases(2, "/f create SU Surrenderers", "/f deposit 700"));
        as(wedge, cases(1, "/f create WG Wedge Group"));
        Faction su = data().find("SU"), wg = data().find("WG");
        String out = Play.run("/f war WG", "/f surrender WG");
        assertTrue(out.contains("Surrenderers has surrendered to §"), out);
        assertTrue(out.contains("paying 50 ¢ in reparations"), out);
        // Worked: 700 less the 500 war cost leaves 200; a quarter, 50, goes as reparations,
        // leaving 150 here and giving the other side 50.
        assertEquals(150, su.treasury);
        assertEquals(50, wg.treasury);
        // Surrender ends the war in neutrality.
        assertEquals(Faction.Relation.NEUTRAL, su.relation(wg.id));
    }

    @Test
    void aSiegeAfterTheWarmupTakesTheEnemysLand() {
        me();
        ServerPlayer jyn = join("Jyn");
        Play.run(cases(2, "/f create SG Siege Gang", "/f deposit 500"));
        as(jyn, cases(1, "/f create JY Jyn Rebels", "/f deposit 50", "/f claim"));
        Faction sg = data().find("SG"), jy = data().find("JY");
        // A siege before war is refused, and one right after declaring is refused while the warmup
        // runs.
        String out = Play.run("/f siege", "/f war JY", "/f siege");
        assertTrue(out.contains("You aren't at war with Jyn Rebels. /f war JY"), out);
        assertTrue(out.contains("The war with Jyn Rebels starts in 10 min."), out);
        // with is given the warmup setting and 0 for these lines, after which the siege starts and
        // a second siege on the same faction is refused.
        out = with(PelviNorConfig.INSTANCE.warWarmupMinutes, 0, "/f siege", "/f wars", "/f siege");
        assertTrue(out.contains("Siege Gang is besieging §"), out);
        assertTrue(out.contains("Siege: §fSiege Gang §7→ §fJyn Rebels §7on the Homeworld at 0, 0"), out);
        assertTrue(out.contains("Jyn Rebels is already under siege."), out);
        // Claimed land can't be given up while a siege is running.
        assertTrue(as(jyn, "/f unclaim").contains("Not while it's under siege."));
        // Stone placed at 5 64 5, inside the defender's chunk 0,0, stays during the siege.
        Play.run("give minecraft:stone", "useon 5 63 5");
        assertEquals(Blocks.STONE, jyn.level().getBlockState(new BlockPos(5, 64, 5)).getBlock(), "attackers breach");

        // The defender is moved to 100.5, 64, 100.5, away from chunk 0,0, before time passes.
        jyn.teleportTo(jyn.serverLevel(), 100.5, 64, 100.5, 0, 0);
        // With siegeMinutes at 1, 1220 ticks is 61 seconds at 20 ticks a second, just past the
        // minute.
        out = with(PelviNorConfig.INSTANCE.siegeMinutes, 1, "tick 1220");
        assertTrue(out.contains("Siege Gang has taken 1 chunk of Jyn Rebels's land on the Homeworld!"), out);
        // The chunk now belongs to the attacker, and no siege remains against the defender.
        assertEquals(sg, data().ownerAt("minecraft:overworld", ChunkPos.asLong(0, 0)));
        assertNull(Sieges.against(jy.id));
    }
}
