/*
 * Covers two ways of getting about. Calling a ship needs a ship that was registered by boarding
 * it, and the caller must be on foot. Called from 80 blocks away, the ship flies in, lands and
 * parks within 12 blocks inside 300 ticks. Fast travel lists places discovered on arrival and
 * moves the player back to the landing site from 100 blocks off, and it refuses a second jump
 * during its cooldown.
 */
package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.gui.FastTravelScreen;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.network.StarWarsNetwork.SagaModePayload;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 3: calling your ship, and fast travel between known places. */
class ShipTravelTest {
    @Test
    void calledShipFliesInAndLandsBesideYou() {
        Play.run("play");
        PacketDistributor.sendToServer(new SagaModePayload("free")); // no story scene walks in
        ServerPlayer p = Launcher.player;
        String out = Play.run("key key.sneak", "/starwars ship call"); // shift skips a scene still playing
        assertTrue(out.contains("§7You don't have a ship yet."), out);
        // The egg goes on the block three over and one down, the ground beside the player, so the
        // ship spawns next to them.
        var at = p.blockPosition().offset(3, -1, 0);
        out = Play.run("give pelvinor:xwing_spawn_egg", "useon " + at.getX() + " " + at.getY() + " " + at.getZ(),
                "interact", "/starwars ship call");
        assertTrue(out.contains("§bX-wing registered to you.") && out.contains("§7Get out first, then call your ship."), out);
        // Boarding makes the ship the player's vehicle, so the reference is taken before stepping
        // out.
        StarshipEntity ship = (StarshipEntity) p.getVehicle();
        Play.run("hold key.sneak", "release key.sneak"); // steps out and walks away
        p.teleportTo(p.getX() + 80, p.getY(), p.getZ());
        out = Play.run("/starwars ship call", "tick 300");
        assertTrue(out.contains(" is on its way.") && out.contains(" has landed."), out);
        assertTrue(ship.isParked() && ship.distanceTo(p) < 12, ship.position() + " " + p.position());
    }

    @Test
    void travelScreenTakesYouToAKnownPlace() {
        Play.run("play");
        PacketDistributor.sendToServer(new SagaModePayload("free"));
        ServerPlayer p = Launcher.player;
        Play.run("/starwars planet jakku", "tick");
        Vec3 site = p.position(); // discovered on arrival
        p.teleportTo(p.getX() + 100, p.getY(), p.getZ());
        String out = Play.run("tick", "/starwars travel", "screen");
        assertInstanceOf(FastTravelScreen.class, Minecraft.getInstance().screen);
        assertTrue(out.contains("§fLanding site") && out.contains("[1] Travel"), out);
        out = Play.run("click 1");
        assertTrue(out.contains("[actionbar] §b⇄ Landing site"), out);
        // A 2 block tolerance allows for where exactly the player is set down at the site.
        assertTrue(p.position().distanceTo(site) < 2);
        // a second jump waits for the cooldown
        p.teleportTo(p.getX() + 100, p.getY(), p.getZ());
        out = Play.run("tick", "/starwars travel", "click 1");
        assertTrue(out.contains("§7Wait a moment before travelling again."), out);
        // Still being more than 90 of the 100 blocks away shows that the refused jump moved
        // nothing.
        assertTrue(p.position().distanceTo(site) > 90);
    }
}
