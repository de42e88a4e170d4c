/*
 * Exercises Galactic Conquest by command and finds the spawned fighters by their conquest tags
 * within 200 blocks of the player. Alignment picks the side. At positive alignment the player
 * fights for the Republic with clone troopers as allies; at negative alignment it is the Empire,
 * with clone troopers as the enemy. A battle refuses to start twice or aboard the Death Star, and
 * stopping it clears both tagged sides. Victory needs the ground won first and then the five
 * fighters waiting in orbit destroyed.
 */
package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.network.StarWarsNetwork.SagaModePayload;
import host.Launcher;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 7: Galactic Conquest, started and stopped by command. */
class ConquestTest {
    /**
     * The search leaves out the player itself and covers a box reaching 200 blocks in every
     * direction, so only entities inside that box count.
     */
    private static List<Entity> tagged(String tag) {
        return Launcher.player.level().getEntities(Launcher.player,
                new AABB(Launcher.player.blockPosition()).inflate(200), e -> e.getTags().contains(tag));
    }

    @Test
    void battleStartsOnAPlanetAndStops() {
        Play.run("play");
        PacketDistributor.sendToServer(new SagaModePayload("free")); // no story scene walks in
        String out = Play.run("/starwars planet utapau", "/starwars alignment 50", "/starwars conquest", "tick 20");
        assertTrue(out.contains("[subtitle] §7For the Republic - hold the command posts"), out);
        assertTrue(out.contains("§aBattle started."), out);
        List<Entity> allies = tagged("swm_conquest_ally");
        assertFalse(allies.isEmpty());
        assertTrue(allies.stream().allMatch(e -> e.getType() == ModEntities.CLONE_TROOPER.get()));
        assertFalse(tagged("swm_conquest_enemy").isEmpty());
        out = Play.run("/starwars conquest");
        assertTrue(out.contains("§cYou're already in a battle."), out);
        Play.run("/starwars conquest stop");
        assertTrue(tagged("swm_conquest_ally").isEmpty() && tagged("swm_conquest_enemy").isEmpty());
    }

    @Test
    void darkSideFightsForTheEmpireAndNotAboardTheStation() {
        Play.run("play");
        PacketDistributor.sendToServer(new SagaModePayload("free"));
        String out = Play.run("/starwars planet deathstar", "/starwars conquest");
        assertTrue(out.contains("§cGalactic Conquest is fought on a planet's surface."), out);
        out = Play.run("/starwars planet geonosis", "/starwars alignment -50", "/starwars conquest", "tick 20");
        assertTrue(out.contains("[subtitle] §7For the Empire - hold the command posts"), out);
        List<Entity> enemies = tagged("swm_conquest_enemy");
        assertFalse(enemies.isEmpty());
        assertTrue(enemies.stream().allMatch(e -> e.getType() == ModEntities.CLONE_TROOPER.get()));
        // Under the Empire no clone trooper fights on the player's side; the check also passes
        // when the ally list is empty.
        assertTrue(tagged("swm_conquest_ally").stream().noneMatch(e -> e.getType() == ModEntities.CLONE_TROOPER.get()));
        Play.run("/starwars conquest stop");
    }

    @Test
    void groundWonThenTheFleetInOrbitMustFallBeforeVictory() {
        Play.run("play");
        PacketDistributor.sendToServer(new SagaModePayload("free"));
        // Invulnerability keeps the player alive through up to 200 rounds of fighting.
        Launcher.player.setInvulnerable(true);
        String out = Play.run("/starwars planet utapau", "/starwars alignment 50", "/starwars conquest");
        // Each round kills every tagged enemy in reach and advances 20 ticks, stopping as soon as
        // the ground-won message appears; the 200 round cap keeps a stalled battle from looping
        // forever.
        for (int i = 0; i < 200 && !out.contains("THE GROUND IS OURS"); i++) {
            tagged("swm_conquest_enemy").forEach(Entity::kill);
            out = Play.run("tick 20");
        }
        assertTrue(out.contains("THE GROUND IS OURS"), out);
        out = Play.run("/starwars space", "tick 20");
        assertTrue(out.contains("Enemy fighters left: 5"), out);
        // Winning the ground alone must not end the campaign.
        assertFalse(out.contains("VICTORY"), out);
        List<TieFighterEntity> fleet = Launcher.player.level().getEntitiesOfClass(TieFighterEntity.class,
                new AABB(Launcher.player.blockPosition()).inflate(200), Entity::isAlive);
        assertEquals(5, fleet.size());
        fleet.forEach(Entity::kill);
        // One more 20 tick step lets the battle notice the empty fleet before victory is
        // announced.
        out = Play.run("tick 20");
        assertTrue(out.contains("VICTORY") && out.contains("Galactic Conquest won!"), out);
        Launcher.player.setInvulnerable(false);
    }
}
