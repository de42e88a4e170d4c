package com.pelvinor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.world.deathstar.DeathStar;
import com.pelvinor.world.deathstar.DeathStarHeist;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 28: the Imperial terminal's plans heist, and a ship's walkable interior (seats and hatch). */
class HeistAndShipInteriorTest {
    /**
     * Runs once; every test here shares one world and player.
     */
    @BeforeAll
    static void freePlay() {
        Play.run("play");
        // Free play, so no film chapter pulls the player away while these run.
        PacketDistributor.sendToServer(new StarWarsNetwork.SagaModePayload("free"));
    }

    private static String useon(BlockPos b) {
        return Play.run("useon " + b.getX() + " " + b.getY() + " " + b.getZ());
    }

    /** On the Death Star with no plans, an Imperial terminal set beside the player. */
    private static BlockPos terminalOnTheDeathStar() {
        // The hangar's deck comes with the bundled Death Star map, which this build does not ship: one is laid.
        ServerLevel station = Launcher.server.getLevel(ModDimensions.DEATH_STAR);
        // A 21 × 21 deck one block below the hangar. Flag 3 updates neighbours and sends the
        // change to clients.
        for (BlockPos q : BlockPos.betweenClosed(DeathStar.HANGAR.offset(-10, -1, -10), DeathStar.HANGAR.offset(10, -1, 10)))
            station.setBlock(q, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
        Play.run("/starwars planet death_star");
        // Emptied, so no plans from an earlier test remain in the pack.
        Launcher.player.getInventory().clearContent();
        BlockPos t = Launcher.player.blockPosition().east();
        Play.run("give pelvinor:imperial_terminal");
        useon(t);
        return t;
    }

    /** The interior block of this kind (and seat station, if given) nearest the player. */
    private static BlockPos find(net.minecraft.world.level.block.Block block, ShipSeatBlock.Station station) {
        var p = Launcher.player;
        // Scans 8 blocks sideways and 6 up or down; the first match in scan order is returned.
        for (BlockPos q : BlockPos.betweenClosed(p.blockPosition().offset(-8, -6, -8), p.blockPosition().offset(8, 6, 8))) {
            var s = p.level().getBlockState(q);
            // immutable, since betweenClosed hands out one reused mutable position.
            if (s.is(block) && (station == null || s.getValue(ShipSeatBlock.STATION) == station)) return q.immutable();
        }
        // null when no such block is in range.
        return null;
    }

    @Test
    void slicingTheArchiveTerminalStealsThePlans() {
        BlockPos t = terminalOnTheDeathStar();
        // the alarm sends troopers to the vault: the player holds out at the terminal, unhurt
        Launcher.player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 4));
        assertTrue(useon(t).contains("Slicing into the Imperial data vault"));
        // 210 ticks is long enough for the slice to finish.
        String out = Play.run("tick 210");
        assertTrue(out.contains("[title] §6THE PLANS ARE YOURS"), out);
        var p = Launcher.player;
        assertTrue(DeathStarHeist.hasPlans(p));
        assertEquals(1, ForceData.get(p).getStoryProgress("plans_stolen"));
        assertTrue(useon(t).contains("The archive is empty - the plans are in your pack."));
        // Leaving the station with them confirms the escape.
        assertTrue(Play.run("/starwars planet tatooine").contains("[title] §6HOPE"));
        assertEquals(1, ForceData.get(p).getStoryProgress("plans_escaped"));
    }

    @Test
    void walkingAwayFromTheTerminalLosesTheSlice() {
        BlockPos t = terminalOnTheDeathStar();
        // The terminal was placed by the helper; this use starts the slice.
        useon(t);
        var p = Launcher.player;
        // 8 blocks away is far enough to drop the connection within 20 ticks.
        p.teleportTo(p.serverLevel(), t.getX() + 8.5, t.getY(), t.getZ() + 0.5, java.util.Set.of(), 0, 0);
        assertTrue(Play.run("tick 20").contains("Connection lost - you walked away from the terminal."));
        p.teleportTo(p.serverLevel(), t.getX() + 1.5, t.getY(), t.getZ() + 0.5, java.util.Set.of(), 0, 0);
        // Coming back does not resume it: even after the full 210 ticks there are no plans.
        Play.run("tick 210");
        assertFalse(DeathStarHeist.hasPlans(p));
    }

    @Test
    void aShipIsBoardedAndLeftThroughItsInterior() {
        Play.run("/starwars planet tatooine", "key key.sneak", "give pelvinor:xwing_spawn_egg"); // shift skips the arrival scene
        var p = Launcher.player;
        BlockPos ground = p.blockPosition().offset(2, 0, 0);
        while (p.level().getBlockState(ground).isAir()) ground = ground.below();
        useon(ground);
        // A sneaking right-click walks aboard instead of taking the cockpit.
        assertTrue(Play.run("hold key.sneak", "interact", "release key.sneak").contains("§bAboard."));
        assertTrue(ShipInteriors.inInterior(p));
        // The player's x alone gives the interior slot.
        int slot = ShipInteriors.slotAt(p.getX());
        // The ship is the one within 8 blocks of where it was spawned whose interior slot matches
        // the player's.
        StarshipEntity ship = p.level().getEntitiesOfClass(StarshipEntity.class, new net.minecraft.world.phys.AABB(ground).inflate(8),
                s -> s.interiorSlot() == slot).get(0);
        // The pilot's seat takes the controls of the ship outside.
        useon(find(ModBlocks.SHIP_SEAT.get(), ShipSeatBlock.Station.PILOT));
        // The very same entity, not just another ship.
        assertSame(ship, p.getVehicle());
        assertTrue(ship.isPilot(p));
        // Leaving the seat (sneaking) walks the player back inside; the hatch lets them out beside the ship.
        Play.run("hold key.sneak", "release key.sneak");
        assertTrue(ShipInteriors.inInterior(p));
        useon(find(ModBlocks.SHIP_HATCH.get(), null));
        assertFalse(ShipInteriors.inInterior(p));
        assertEquals("pelvinor:tatooine", p.level().dimension().location().toString());
        // The hatch sets the player down within 6 blocks of the ship.
        assertTrue(p.distanceTo(ship) < 6);
    }

    @Test
    void gunnerStationsManTheGunsAndLooseSeatsGoNowhere() {
        Play.run("/starwars planet naboo", "key key.sneak", "give pelvinor:xwing_spawn_egg");
        var p = Launcher.player;
        BlockPos ground = p.blockPosition().offset(-2, 0, 0);
        while (p.level().getBlockState(ground).isAir()) ground = ground.below();
        useon(ground);
        Play.run("hold key.sneak", "interact", "release key.sneak");
        BlockPos gunner = find(ModBlocks.SHIP_SEAT.get(), ShipSeatBlock.Station.GUNNER);
        assertNotNull(gunner);
        useon(gunner);
        // A gunner rides as a passenger but is not the pilot.
        assertTrue(p.getVehicle() instanceof StarshipEntity ship && !ship.isPilot(p) && ship.getPassengers().contains(p));
        Play.run("hold key.sneak", "release key.sneak");
        // Out through the hatch first, so the loose seat below is tried from outside any interior.
        useon(find(ModBlocks.SHIP_HATCH.get(), null));
        // A seat that is not inside a ship's interior is connected to nothing.
        BlockPos loose = p.blockPosition().above(3);
        p.level().setBlock(loose, ModBlocks.SHIP_SEAT.get().defaultBlockState(), 3);
        assertTrue(useon(loose).contains("This station is not connected to a ship."));
        // A refused seat leaves the player on foot.
        assertNull(p.getVehicle());
    }
}
