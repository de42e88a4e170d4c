/*
 * Runs the race commands end to end. The space circuit refuses to start until the player is in
 * Deep Space aboard a ship, and it counts as won once the ship passes each gate in turn. Stepping
 * out of the ship fails a running race. Engine tuning charges 800 credits for level 1, and the pod
 * league then seats the player in a craft beside racers tagged for the arcade.
 */
package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.CraftEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork.SagaModePayload;
import host.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 8: the space circuit, engine tuning and the pod races. */
class RaceTest {
    /** The circuit's gates, from where the race starts. */
    private static final int[][] GATES = {{80, 20, 0}, {145, 5, 65}, {80, -10, 140}, {0, 25, 170},
            {-85, 0, 100}, {-55, 15, 25}, {0, 0, 0}};

    @Test
    void spaceCircuitIsFlownThroughItsGates() {
        Play.run("play");
        PacketDistributor.sendToServer(new SagaModePayload("free")); // no story scene walks in
        ServerPlayer p = Launcher.player;
        String out = Play.run("/starwars planet scarif", "/starwars race start");
        assertTrue(out.contains("§cEnter Deep Space and pilot a Republic Interceptor to begin."), out);
        // The egg is used on the block beneath the player, so the X-wing spawns where the
        // following interact can board it.
        var at = p.blockPosition().below();
        out = Play.run("give pelvinor:xwing_spawn_egg", "useon " + at.getX() + " " + at.getY() + " " + at.getZ(),
                "interact", "/starwars space", "/starwars race start");
        assertTrue(out.contains("§bSPACE CIRCUIT STARTED"), out);
        Entity ship = p.getVehicle();
        Vec3 start = p.position();
        out = "";
        // Each gate is reached by teleporting the ship to its offset from the start and ticking
        // once, so the gates are passed in list order; the last entry returns to the start and
        // closes the lap.
        for (int[] g : GATES) {
            ship.teleportTo(start.x + g[0], start.y + g[1], start.z + g[2]);
            out += Play.run("tick");
        }
        assertTrue(out.contains("§aCIRCUIT COMPLETE"), out);
        assertEquals(1, ForceData.get(p).getStoryProgress("space_races_won"));
        // stepping out of the ship ends a race (once the arrival scenes are skipped)
        Play.run("key key.sneak", "/starwars race start");
        out = Play.run("hold key.sneak", "release key.sneak", "tick");
        assertTrue(out.contains("§cRace failed: ship abandoned or time expired."), out);
    }

    @Test
    void enginesAreTunedWithCreditsAndPodsRaceWithThem() {
        Play.run("play");
        PacketDistributor.sendToServer(new SagaModePayload("free"));
        String out = Play.run("/starwars race upgrade");
        assertTrue(out.contains("§cEngine level 1 costs 800 credits. You have 0."), out);
        // Two credit cases make 1000 credits here: 800 goes on the first engine level, which
        // leaves the 200 checked below.
        out = Play.run("give pelvinor:credit_case 2", "use", "use", "/starwars race upgrade", "/starwars arcade league");
        assertTrue(out.contains("§aEngines tuned to level 1"), out);
        assertEquals(200, ForceData.get(Launcher.player).getCredits());
        assertTrue(out.contains("Engines at level 1/3"), out);
        assertInstanceOf(CraftEntity.class, Launcher.player.getVehicle());
        // Three tagged racers within 20 blocks make up the field.
        assertEquals(3, Launcher.player.level().getEntities(Launcher.player,
                new AABB(Launcher.player.blockPosition()).inflate(20), e -> e.getTags().contains("swm_arcade")).size());
        assertTrue(Play.run("tick 100").contains("[actionbar] §aGO!"));
        // Holding and then releasing sneak steps the player out of the pod.
        Play.run("hold key.sneak", "release key.sneak");
    }
}
