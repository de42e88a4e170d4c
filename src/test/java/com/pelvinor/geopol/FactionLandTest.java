/*
 * Tests land claims: claiming a square of chunks, the chat map and planet list, the faction home
 * and its delayed teleport, who may claim and at what cost, and what claimed land lets outsiders
 * and allies do. It checks reply text, chunk ownership in the overworld through ownerAt, block
 * states and lever power at fixed positions, and the default player's hurt timer.
 */
package com.pelvinor.geopol;

import static com.pelvinor.geopol.Geo.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import org.junit.jupiter.api.Test;

/** Job 11: claiming land, the map and the planets, the faction home, and what claims protect. */
class FactionLandTest {
    /**
     * Dimension id used for ownership lookups and to check where the home teleport lands.
     */
    static final String HOMEWORLD = "minecraft:overworld";

    @Test
    void claimedLandShowsOnTheMapGovernsAndHasAHome() {
        ServerPlayer me = me();
        // claim 1 is expected to take 9 chunks, a 3 by 3 square, of which chunk (1, -1) is one.
        String out = Play.run(cases(2, "/f create LA Land Army", "/f deposit 600", "/f claim 1", "/f map", "/f planets", "/f sethome"));
        Faction f = data().find("LA");
        assertTrue(out.contains("Claimed 9 chunks for Land Army"), out);
        assertEquals(f, data().ownerAt(HOMEWORLD, ChunkPos.asLong(1, -1)));
        assertTrue(out.contains("§8-§a#§f§l+§r§a#§8-"), out);
        assertTrue(out.contains("§fthe Homeworld §7— " + f.badge() + " " + f.color + "Land Army"), out);
        // /f home waits 5 s; 100 ticks is that delay at 20 ticks a second, after which the player
        // is back in the overworld.
        out = Play.run("/starwars planet tatooine", "/f home", "tick 100");
        assertTrue(out.contains("Heading home in 5 s."), out);
        assertEquals(HOMEWORLD, me.level().dimension().location().toString());
    }

    @Test
    void claimsNeedAnOfficerAndATreasuryAndAHomeOwnLand() {
        me();
        ServerPlayer rey = join("Rey");
        Play.run(cases(1, "/f create CR Claim Rules", "/f invite Rey"));
        as(rey, "/f join CR");
        // With an empty treasury and no land, claim, unclaim, sethome and home are each refused.
        String out = Play.run("/f claim", "/f unclaim", "/f sethome", "/f home");
        assertTrue(out.contains("The treasury needs 50 credits for this claim (it has 0)."), out);
        assertTrue(out.contains("Your faction doesn't hold this chunk."), out);
        assertTrue(out.contains("Stand in your own land to set the home."), out);
        assertTrue(out.contains("Your faction has no home yet."), out);
        // A recruit is below officer and may not claim.
        assertTrue(as(rey, "/f claim").contains("Only a faction officer or higher can do that."));
        // Deposit 100, one claim costs 50, the repeat claim is refused and unclaim frees the
        // chunk; the treasury stays at 50, so unclaiming refunds nothing.
        out = Play.run("/f deposit 100", "/f claim", "/f claim", "/f unclaim");
        assertTrue(out.contains("Your faction already holds all of that."), out);
        assertTrue(out.contains("Gave up this chunk. Land 0/40."), out);
        assertEquals(50, data().find("CR").treasury);
        assertNull(data().ownerAt(HOMEWORLD, ChunkPos.asLong(0, 0)));
    }

    @Test
    void outsidersCantBuildOrUseAlliesMayUseAndFriendsCantFight() {
        ServerPlayer me = me(), finn = join("Finn");
        BlockPos lever = new BlockPos(3, 64, 3), stone = new BlockPos(5, 64, 5);
        // The owner places a lever at 3 64 3 on the claimed chunk.
        Play.run(cases(1, "/f create PL Protected Land", "/f deposit 50", "/f claim", "give minecraft:lever", "useon 3 63 3"));
        // An unaffiliated player tries to build, flip the lever and attack: build and use are
        // blocked, the attack lands.
        String out = as(finn, "give minecraft:stone 4", "useon 5 63 5", "useon 3 64 3", "attack");
        assertTrue(out.contains("This land belongs to"), out);
        assertEquals(Blocks.AIR, me.level().getBlockState(stone).getBlock());
        assertFalse(me.level().getBlockState(lever).getValue(LeverBlock.POWERED));
        assertTrue(me.hurtTime > 0, "a neutral outsider can fight");

        // The second player founds a faction and proposes an alliance, which the owner accepts on
        // the next line.
        as(finn, cases(1, "/f create FA Finn Allies", "/f ally PL", "tick 20"));
        Play.run("/f ally FA");
        // The same three actions, now as an ally.
        as(finn, "give minecraft:stone 4", "useon 5 63 5", "useon 3 64 3", "attack");
        // An ally still can't build.
        assertEquals(Blocks.AIR, me.level().getBlockState(stone).getBlock());
        assertTrue(me.level().getBlockState(lever).getValue(LeverBlock.POWERED), "an ally may use");
        assertEquals(0, me.hurtTime, "allies can't fight");
    }
}
