/*
 * Tests the admin faction commands: marking and unclaiming safezone land, the build bypass toggle,
 * making and staffing a faction with no members, setting its treasury, disbanding, ending sieges
 * and wars, and running payday by hand. Each test sets up players and factions with the Geo
 * helpers, runs admin lines through Play.run, then checks the reply text together with world or
 * faction data such as block states at fixed positions in chunk 0,0, faction ranks and treasuries.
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

/** Job 14: /fadmin. */
class FactionAdminTest {
    /**
     * Key of chunk 0,0, which holds the block positions 5 to 7 the tests place at.
     */
    static final long HERE = ChunkPos.asLong(0, 0);

    @Test
    void aSafeZoneForbidsBuildingAndFighting() {
        ServerPlayer me = me(), wes = join("Wes");
        // The chunk becomes owned by the safezone faction that ownerAt then returns.
        assertTrue(Play.run("/fadmin safezone").contains("Made 1 chunk(s) Safe Zone"));
        assertEquals(data().safezone(), data().ownerAt("minecraft:overworld", HERE));
        // The second player tries to place stone and to attack; both must fail.
        String out = as(wes, "give minecraft:stone", "useon 5 63 5", "attack");
        assertTrue(out.contains("No fighting in the Safe Zone."), out);
        // A hurtTime of 0 means the attack did not land.
        assertEquals(0, me.hurtTime);
        assertEquals(Blocks.AIR, me.level().getBlockState(new BlockPos(5, 64, 5)).getBlock());
        assertTrue(Play.run("/fadmin unclaim").contains("Unclaimed 1 chunk(s)."));
        assertNull(data().ownerAt("minecraft:overworld", HERE));
    }

    @Test
    void bypassLetsAnAdminBuildAnywhereUntilToggledOff() {
        ServerPlayer me = me(), zev = join("Zev");
        as(zev, cases(1, "/f create ZV Zev Guard", "/f deposit 50", "/f claim"));
        // Three stones for three tries on another faction's land: before bypass, with it on, after
        // turning it off; only the middle one, at 6 64 6, is placed.
        String out = Play.run("give minecraft:stone 3", "useon 5 63 5", "/fadmin bypass", "useon 6 63 6", "/fadmin bypass", "useon 7 63 7");
        assertTrue(out.contains("Bypass on"), out);
        assertTrue(out.contains("Bypass off."), out);
        assertEquals(Blocks.AIR, me.level().getBlockState(new BlockPos(5, 64, 5)).getBlock());
        assertEquals(Blocks.STONE, me.level().getBlockState(new BlockPos(6, 64, 6)).getBlock());
        assertEquals(Blocks.AIR, me.level().getBlockState(new BlockPos(7, 64, 7)).getBlock());
    }

    @Test
    void createPutFundAndDisbandAFaction() {
        ServerPlayer me = me(), pip = join("Pip");
        // admiral is not a rank and is answered with the rank list; putting Pip as leader moves
        // Player down to officer.
        String out = Play.run("/fadmin create IN Imperial Navy", "/fadmin put Player IN leader", "/fadmin put Pip IN admiral",
                "/fadmin put Pip IN leader", "/fadmin treasury IN 300", "/fadmin treasury IN -1000", "/fadmin disband XX");
        Faction in = data().find("IN");
        assertTrue(out.contains("Imperial Navy with no members."), out);
        assertTrue(out.contains("Player is now leader of Imperial Navy."), out);
        assertTrue(out.contains("Ranks: recruit, member, officer, leader."), out);
        assertEquals(Faction.Rank.LEADER, in.rank(pip.getUUID()));
        assertEquals(Faction.Rank.OFFICER, in.rank(me.getUUID()), "one leader at a time");
        assertTrue(out.contains("Imperial Navy's treasury is now 300 ¢."), out);
        // After the 300 and -1000 lines the treasury ends at 0.
        assertEquals(0, in.treasury);
        assertTrue(out.contains("No faction called XX. /f list"), out);
        assertTrue(Play.run("/fadmin disband IN").contains("Imperial Navy has been disbanded by an admin."));
        // Disbanding leaves the former member with no faction.
        assertNull(data().of(pip.getUUID()));
    }

    @Test
    void endsiegeAndPeaceStopTheFighting() {
        me();
        ServerPlayer kay = join("Kay");
        // The war line here runs before KY exists, so war is declared again once KY is founded.
        Play.run(cases(3, "/f create AT Attackers", "/f deposit 500", "/f war KY"));
        as(kay, cases(1, "/f create KY Kay Keep", "/f deposit 50", "/f claim"));
        Faction at = data().find("AT"), ky = data().find("KY");
        Play.run("/f war KY");
        // A siege is started with no warmup so endsiege has one to end.
        with(PelviNorConfig.INSTANCE.warWarmupMinutes, 0, "/f siege");
        // The second endsiege finds no siege, and peace between a faction and itself is refused.
        String out = Play.run("/fadmin endsiege KY", "/fadmin endsiege KY", "/fadmin peace AT AT", "/fadmin peace AT KY");
        assertTrue(out.contains("The siege of Kay Keep was called off by an admin."), out);
        assertTrue(out.contains("That faction isn't under siege."), out);
        assertNull(Sieges.against(ky.id));
        assertTrue(out.contains("Name two different factions."), out);
        assertTrue(out.contains("The war between Attackers and Kay Keep has been ended by the Senate"), out);
        assertEquals(Faction.Relation.NEUTRAL, at.relation(ky.id));
    }

    @Test
    void paydayPaysGovernorsAndChargesUpkeep() {
        me();
        Play.run(cases(2, "/f create PG Planet Governors", "/f deposit 600", "/f claim 1"));
        Faction pg = data().find("PG");
        // Income is read from planetIncome, not fixed; the upkeep expected is 9 for the 9 chunks
        // claim 1 takes.
        long income = data().planetIncome(pg, "minecraft:overworld");
        String out = Play.run("/fadmin payday");
        assertTrue(out.contains("Payday for Planet Governors: §a+" + income + " ¢ §7from 1 governed world(s), §c-9 ¢"), out);
        assertTrue(out.contains("Payday run."), out);
        // The treasury is expected to equal income less the 9 upkeep.
        assertEquals(income - 9, pg.treasury);
    }
}
