/*
 * Tests share one free-play player, use beside() to spawn a ship or mount two blocks east of it,
 * board with "interact" and steer with held keys. Most of the tests step off by tapping sneak at
 * the end, so the following test starts on foot. The crash test sends ShipCrashPayload packets
 * straight to the server instead of flying into something, which lets it check the grace period,
 * the cooldown and the pilot check one at a time.
 */
package com.pelvinor.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.survival.SurvivalHandler;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 45: starships, vehicles and mounts: board, pilot, fire, crash reports, breaking orbit, riding. */
class StarshipTest {
    static ServerPlayer p;

    @BeforeAll
    static void freePlay() {
        p = Play.freePlay();
    }

    @Test
    void aPilotBoardsFliesAndFires() {
        Play.run("/starwars space", "key key.sneak", "tick 5"); // shift skips the arrival scene
        // The A-wing stands at x 802, within reach of the player's interact.
        StarshipEntity ship = beside(ModEntities.A_WING.get(), 800, 150, 800);
        String out = Play.run("interact");
        assertTrue(out.contains("§bPILOT"), out);
        assertSame(ship, p.getVehicle());
        assertEquals(1, ForceData.get(p).getStoryProgress("ship_flown"));
        // Look 0 0 faces +z, so 40 ticks of throttle must carry the ship more than 20 blocks south
        // of z 800.
        Play.run("look 0 0", "hold key.forward", "tick 40", "release key.forward"); // throttle
        assertTrue(ship.getZ() > 820, "ship at " + ship.position());
        Play.run("hold key.attack", "release key.attack", "tick 2"); // a tap fires on release
        // Exactly two bolts owned by the player within 40 blocks of the ship.
        assertEquals(2, p.serverLevel().getEntitiesOfClass(BlasterBolt.class, ship.getBoundingBox().inflate(40),
                b -> b.getOwner() == p).size()); // a volley from both wing guns
        Play.run("hold key.sneak", "release key.sneak");
        // After the sneak tap the player has no vehicle.
        assertTrue(p.getVehicle() == null, "sneaking steps off");
    }

    @Test
    void aHullThatOverlapsABlockStillFliesOff() {
        Play.run("/starwars space", "key key.sneak", "tick 5");
        StarshipEntity ship = beside(ModEntities.Y_WING.get(), 700, 150, 700);
        for (int i = 0; i < 3; i++) // a pillar through the hull, too tall to climb off
            p.level().setBlock(ship.blockPosition().above(i), Blocks.QUARTZ_PILLAR.defaultBlockState(), 3);
        Play.run("interact", "look 0 0", "hold key.forward", "tick 40", "release key.forward");
        // The ship must get more than 10 blocks south of z 700 even with the pillar through its
        // hull.
        assertTrue(ship.getZ() > 710, "ship at " + ship.position());
        Play.run("hold key.sneak", "release key.sneak");
    }

    @Test
    void crashReportsCountOnlyFromThePilotPastTheGraceAndCooldown() {
        Play.run("/starwars space", "tick 5");
        StarshipEntity ship = beside(ModEntities.A_WING.get(), 900, 150, 900);
        Play.run("interact");
        // The hull's full health, against which every later crash is measured.
        float full = ship.getHealth();
        // Sent right after boarding, so the grace period swallows it and health stays full.
        PacketDistributor.sendToServer(new StarWarsNetwork.ShipCrashPayload(1.5f));
        assertEquals(full, ship.getHealth(), "a ship just launched has grace");
        // 100 ticks take the ship past its grace period.
        Play.run("tick 100");
        PacketDistributor.sendToServer(new StarWarsNetwork.ShipCrashPayload(1.5f));
        float hit = ship.getHealth();
        // A report of 1.5 after the grace period removes more than 5 health.
        assertTrue(hit < full - 5, "hull " + hit);
        // Sent again with no tick in between, so it falls inside the cooldown and changes nothing.
        PacketDistributor.sendToServer(new StarWarsNetwork.ShipCrashPayload(1.5f));
        assertEquals(hit, ship.getHealth(), "one crash a second");
        // Once the player has stepped off, a report from the player no longer comes from the
        // pilot.
        Play.run("hold key.sneak", "release key.sneak", "tick 18");
        PacketDistributor.sendToServer(new StarWarsNetwork.ShipCrashPayload(1.5f));
        assertEquals(hit, ship.getHealth(), "only the pilot reports");
    }

    @Test
    void climbingOutOfAPlanetsSkyBreaksOrbitWithTheShip() {
        Play.run("/starwars planet naboo");
        // Six blocks under the build limit, so a short climb reaches the top of the sky.
        int top = p.level().getMaxBuildHeight() - 6;
        beside(ModEntities.A_WING.get(), 40, top, 40);
        Play.run("interact");
        // Ten ticks of climbing are enough to leave the planet for space.
        String out = Play.run("tick 10");
        assertTrue(out.contains("Breaking orbit"), out);
        assertEquals("pelvinor:space", p.level().dimension().location().toString());
        // The player arrives in space still riding a starship, so the ship travelled with its
        // pilot.
        assertInstanceOf(StarshipEntity.class, p.getVehicle());
        Play.run("hold key.sneak", "release key.sneak");
    }

    @Test
    void aTauntaunCarriesItsRiderAndBluntsHothsCold() {
        Play.run("/starwars planet hoth");
        // Top of the ground at x -200, z 150, where both the player and the tauntaun stand.
        int y = p.level().getHeight(Heightmap.Types.MOTION_BLOCKING, -200, 150);
        Mob tauntaun = beside(ModEntities.TAUNTAUN.get(), -200, y, 150);
        // On foot, Hoth's climate reads -70 here.
        assertEquals(-70f, SurvivalHandler.climate(p), 0.01f);
        Play.run("interact");
        assertSame(tauntaun, p.getVehicle());
        // Riding raises the climate to -10, a 60-point gain.
        assertEquals(-10f, SurvivalHandler.climate(p), 0.01f);
        Play.run("look 0 0", "hold key.forward", "tick 20", "release key.forward");
        // The tauntaun starts at z 150 and has to move more than three blocks south in 20 ticks.
        assertTrue(tauntaun.getZ() > 153, "tauntaun at " + tauntaun.position());
        Play.run("hold key.sneak", "release key.sneak");
    }

    /** Puts the player at x y z with the vehicle two blocks east. */
    private static <T extends Mob> T beside(EntityType<T> type, double x, double y, double z) {
        // The player is moved first so that serverLevel() is the level the vehicle spawns in.
        p.teleportTo(x, y, z);
        T v = type.create(p.serverLevel());
        v.moveTo(x + 2, y, z, 0, 0);
        p.serverLevel().addFreshEntity(v);
        return v;
    }
}
