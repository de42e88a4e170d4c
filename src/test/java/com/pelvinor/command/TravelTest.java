package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.deathstar.DeathStar;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 2: travel by command and by the galaxy map; the arrival site is built once a planet. */
class TravelTest {
    private static String dim() { return Launcher.player.level().dimension().location().toString(); }

    /**
     * getAllEntities gives no size, so the entities are counted by walking them.
     */
    private static int entities(ServerLevel l) {
        int n = 0;
        for (var e : l.getAllEntities()) n++;
        return n;
    }

    @Test
    void planetCommandJumpsToThePlanet() {
        String out = Play.run("play", "/starwars planet tatooine", "tick 5");
        assertTrue(out.contains("[title] §fTATOOINE"), out);
        assertEquals("pelvinor:tatooine", Launcher.player.level().dimension().location().toString());
    }

    @Test
    void planetNamesAreLookedUpAndSpaceIsItsOwnCommand() {
        Play.run("play");
        String before = dim();
        String out = Play.run("/starwars planet nowhere");
        assertTrue(out.contains("[error] Unknown planet: nowhere"), out);
        // An unknown name leaves the player in the same dimension.
        assertEquals(before, dim());
        // Planet names are matched regardless of case.
        Play.run("/starwars planet KAMINO");
        assertEquals("pelvinor:kamino", dim());
        Play.run("/starwars space");
        assertEquals("pelvinor:space", dim());
    }

    @Test
    void arrivalSiteIsBuiltOncePerPlanet() {
        Play.run("play", "/starwars planet hoth");
        ServerLevel hoth = Launcher.server.getLevel(ModDimensions.HOTH);
        BlockPos landed = Launcher.player.blockPosition();
        // The first arrival must have placed the site's settlers, so the count is above zero.
        int built = entities(hoth);
        assertTrue(built > 0, "the landing site's settlers");
        Play.run("/starwars planet endor", "/starwars planet hoth");
        // Coming back lands on the same spot with the same entity count, so the site was not built
        // a second time.
        assertEquals(landed, Launcher.player.blockPosition());
        assertEquals(built, entities(hoth));
    }

    @Test
    void galaxyMapShowsWhereYouAreAndJumpsWithABeacon() {
        // Aboard the Death Star the map marks the station as where you are (issue 13).
        Play.run("play", "/starwars planet deathstar", "key key.sneak", "give pelvinor:hyperspace_beacon", "use"); // shift skips the arrival scene
        String map = Play.run("screen");
        assertTrue(map.contains("§a▼ you"));
        ItemStack beacon = Launcher.player.getMainHandItem();
        // Play.dot gives the screen point of a map label. Clicking it while holding a beacon jumps
        // there.
        Play.run("mouse " + Play.dot(map, "NABOO"));
        assertEquals("pelvinor:naboo", dim());
        // Each jump costs the beacon one point of durability.
        assertEquals(1, beacon.getDamageValue());
        // Empty space is no world; without a beacon, no jump.
        Play.run("key key.sneak", "use"); // shift skips Naboo's arrival scene
        // A click on empty map space jumps nowhere.
        assertTrue(Play.run("mouse 300 50").contains("nothing there"));
        // With the inventory cleared there is no beacon, so the Bespin click leaves the player on
        // Naboo.
        Launcher.player.getInventory().clearContent();
        Play.run("mouse " + Play.dot(map, "BESPIN"));
        assertEquals("pelvinor:naboo", dim());
        // The Death Star is reached through space, by its tractor beam.
        Play.run("give pelvinor:hyperspace_beacon", "use", "mouse " + Play.dot(map, "DEATH STAR"));
        assertEquals("pelvinor:space", dim());
        // The Death Star is reached through space: the player lands 34 blocks along x from the
        // tractor beam point.
        assertTrue(Launcher.player.position().distanceTo(DeathStar.BEAM.add(34, 0, 0)) < 2);
    }
}
