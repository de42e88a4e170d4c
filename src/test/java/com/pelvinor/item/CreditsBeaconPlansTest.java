/*
 * Checks three items by using them from the reset player's hand and matching the printed lines,
 * plus the balance Credits keeps, the client screen that opens, and the exhaust port DeathStar
 * finds in the space dimension.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.gui.PlanetTravelScreen;
import com.pelvinor.economy.Credits;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.deathstar.DeathStar;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 19: credit items deposit, the hyperspace beacon opens the galaxy map, the Death Star plans show the exhaust port. */
class CreditsBeaconPlansTest {
    @Test
    void creditsDepositOneOrTheWholeStack() {
        ServerPlayer p = Kit.me();
        int before = Credits.balance(p);
        // A plain use deposits one chip of five: 25 credits, with 4 chips left.
        String out = Play.run("give pelvinor:credit_chip 5", "use");
        assertTrue(out.contains("+25 ¢ §7deposited"), out);
        assertEquals(before + 25, Credits.balance(p));
        assertEquals(4, p.getMainHandItem().getCount());
        // Sneak-use deposits the 4 left, 4 × 25 = 100, so the balance ends 125 above the start.
        Play.run("hold key.sneak", "use", "release key.sneak");
        assertEquals(before + 125, Credits.balance(p), "sneaking deposits the rest of the stack");
        assertTrue(p.getMainHandItem().isEmpty());
    }

    @Test
    void beaconOpensTheGalaxyMap() {
        Kit.me();
        // The opened screen is checked on the client directly, and the printed output must name
        // the map and Tatooine.
        String out = Play.run("give pelvinor:hyperspace_beacon", "use", "screen");
        assertTrue(Minecraft.getInstance().screen instanceof PlanetTravelScreen, out);
        assertTrue(out.contains("Galaxy Map") && out.contains("TATOOINE"), out);
    }

    @Test
    void plansShowTheExhaustPort() {
        Kit.me();
        String out = Play.run("give pelvinor:death_star_plans", "use");
        // The expected port comes from the same DeathStar method on the space level, so the check
        // is on the message's wording and numbers, not a fixed spot.
        BlockPos port = DeathStar.exhaustPort(Launcher.server.getLevel(ModDimensions.SPACE));
        assertTrue(out.contains("Exhaust port: §f" + port.getX() + " " + port.getY() + " " + port.getZ()), out);
    }
}
