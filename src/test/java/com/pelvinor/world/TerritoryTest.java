/*
 * Checks territory control, heat and wanted level, era swaps, world events and overworld life with
 * one shared free-play player. spawn() places a mob a given distance south of the player with the
 * combat role set to NONE, and down() kills a mob with a player attack so the kill is credited to
 * the player. The tests change shared state such as heat, wanted level, era and event rate, and
 * set it back at the end so later tests start from the defaults.
 */
package com.pelvinor.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.Play;
import com.pelvinor.entity.BattleDroidEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.RepublicStarfighterEntity;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModItems;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 43: territory and the wanted level, era effects, world events, population, overworld life. */
class TerritoryTest {
    static ServerPlayer p;

    @BeforeAll
    static void freePlay() {
        p = Play.freePlay();
    }

    @Test
    void downingImperialsLiberatesTheirWorldAndMakesYouWanted() {
        Play.run("/starwars planet hoth");
        ForceData d = ForceData.get(p);
        // A walker at the player's own position, tagged below as a campaign walker.
        Mob story = spawn(ModEntities.AT_AT.get(), 0);
        story.addTag("swm_campaign");
        down(story); // a scripted story walker leaves no trace
        // The campaign walker changes nothing: Hoth's control stays 60 and heat stays 0.
        assertEquals(60, Territory.control(p.server, "hoth"));
        assertEquals(0, d.getHeat());
        for (int i = 0; i < 5; i++) {
            down(spawn(ModEntities.AT_AT.get(), 0));
        }
        assertEquals(50, Territory.control(p.server, "hoth")); // 60 less 2 a walker: liberated
        // Five walkers give 300 heat, 60 each, which puts the player at three stars.
        assertEquals(300, d.getHeat());
        assertEquals(3, d.getWanted());
        String out = Play.run("tick 620"); // lying low for half a minute starts to cool the trail
        assertEquals(2, d.getWanted());
        assertTrue(out.contains("Wanted level down to ★★"), out);
        // Heat and wanted level are cleared so that later tests are not interdicted or hunted.
        d.setHeat(0);
        d.setWanted(0);
    }

    @Test
    void theEraRenamesOrReplacesTheGarrison() {
        Play.run("/starwars planet bespin", "/starwars era set first_order");
        // The finally block restores the imperial era even if an assertion fails.
        try {
            assertEquals("First Order Stormtrooper", spawn(ModEntities.STORMTROOPER.get(), 0).getName().getString());
            Play.run("/starwars era set clone_wars");
            // In the clone_wars era a stormtrooper spawned 20 blocks south is replaced by a battle
            // droid.
            spawn(ModEntities.STORMTROOPER.get(), 20);
            // The box around the block 20 south of the player, widened by 2, holds only the mob
            // that spawn() just added.
            AABB there = new AABB(p.blockPosition().offset(0, 0, 20)).inflate(2);
            assertEquals(0, p.serverLevel().getEntitiesOfClass(StormtrooperEntity.class, there).size());
            assertEquals(1, p.serverLevel().getEntitiesOfClass(BattleDroidEntity.class, there).size());
            assertEquals("Droid Starfighter", spawn(ModEntities.TIE_FIGHTER.get(), 30).getName().getString());
        } finally {
            Play.run("/starwars era set imperial");
        }
    }

    @Test
    void patrolsSweepImperialWorldsAndACaravanHaulerDropsItsCargo() {
        PelviNorConfig.INSTANCE.eventRate.set(3.0); // an event every two minutes; on Exegol nine in ten are patrols
        Play.run("/starwars planet exegol");
        String out = "";
        // At most three waits; the loop stops as soon as a patrol has been announced.
        for (int i = 0; i < 3 && !out.contains("patrol is sweeping the area"); i++) // to the next two-minute mark
            out = Play.run("tick " + (Math.floorMod(1199 - p.tickCount, 2400) + 1));
        // The rate is reset before the asserts, so a failing check does not leave events running
        // fast for other tests.
        PelviNorConfig.INSTANCE.eventRate.set(1.0);
        assertTrue(out.contains("patrol is sweeping the area."), out);
        // A patrol includes at least one trooper with the OFFICER role within 80 blocks.
        assertFalse(p.serverLevel().getEntitiesOfClass(StormtrooperEntity.class, p.getBoundingBox().inflate(80),
                t -> "OFFICER".equals(t.getPersistentData().getString("sw_role"))).isEmpty());
        Mob hauler = spawn(ModEntities.SUPER_BATTLE_DROID.get(), 10);
        // The sw_cargo flag marks this droid as a hauler, so killing it drops durasteel ingots
        // close by.
        hauler.getPersistentData().putBoolean("sw_cargo", true);
        down(hauler);
        assertFalse(p.serverLevel().getEntitiesOfClass(ItemEntity.class, hauler.getBoundingBox().inflate(3),
                i -> i.getItem().is(ModItems.DURASTEEL_INGOT.get())).isEmpty());
    }

    @Test
    void coruscantTrafficFliesOverAndShipsCrashOnTheHomeworld() {
        // 240 ticks give the Coruscant traffic time to spawn and fly within 160 blocks of the
        // player.
        Play.run("/starwars planet coruscant", "tick 240");
        assertFalse(p.serverLevel().getEntitiesOfClass(RepublicStarfighterEntity.class, p.getBoundingBox().inflate(160)).isEmpty());
        ServerLevel home = p.server.overworld();
        // Puts the player on the overworld surface at x 0, z 0.
        p.teleportTo(home, 0.5, home.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5, Set.of(), 0, 0);
        // A fixed seed makes the crash landing's random rolls the same on every run.
        OverworldLife.crashLanding(home, p, RandomSource.create(7));
        // Nav points are compound tags (type 10), matched by their text for a crash-site entry in
        // the overworld.
        assertTrue(ForceData.get(p).getNav().getList("Points", 10).stream()
                .anyMatch(t -> t.toString().contains("Crash site") && t.toString().contains("minecraft:overworld")));
    }

    /** Adds a mob dz blocks south of the player, the way the world adds one (a trooper without a combat role). */
    private static <T extends Mob> T spawn(EntityType<T> type, int dz) {
        T m = type.create(p.serverLevel());
        // The NONE role marks the mob as plain, as the world's own spawns do; a trooper then gets
        // no combat role.
        m.getPersistentData().putString("sw_role", "NONE");
        m.moveTo(p.getX(), p.getY(), p.getZ() + dz, 0, 0);
        p.serverLevel().addFreshEntity(m);
        return m;
    }

    private static void down(Mob m) {
        // One hit of a million damage kills in one blow, and player-attack damage credits the kill
        // to the player.
        m.hurt(p.damageSources().playerAttack(p), 1e6f);
    }
}
