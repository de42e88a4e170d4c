/*
 * Drives the base machines through console lines: blocks are placed with give and useon, their
 * state properties are read back with at, and time passes through tick lines or forced random
 * ticks. The @BeforeAll starts play once and switches to free saga mode, so all tests share one
 * world and one player, and each works at its own coordinates. The droid door, cloning vat and ray
 * shield tests each check both the refused and the accepted case of one interaction.
 */
package com.pelvinor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 25: the droid door, the cloning vat, the power generator and the ray shield (the turret
 * mount is covered by GearGameTests.turretMountPowersTurret).
 */
class BaseMachinesTest {
    /**
     * Reads from the player's current level, so it sees the placed blocks only while the player
     * stays in the level they were placed in.
     */
    private static BlockState at(int x, int y, int z) {
        return Launcher.player.level().getBlockState(new BlockPos(x, y, z));
    }

    @BeforeAll
    static void freePlay() {
        Play.run("play");
        // Free play, so no film chapter pulls the player away while these run.
        PacketDistributor.sendToServer(new StarWarsNetwork.SagaModePayload("free"));
    }

    @Test
    void droidDoorOpensOnlyForAnAstromech() {
        // Each useon targets the ground at y 63, so the two door panels stand at y 64, side by
        // side at x 12 and 13.
        Play.run("give pelvinor:droid_door", "useon 12 63 8", "give pelvinor:droid_door", "useon 13 63 8");
        assertTrue(Play.run("useon 12 64 8").contains("ACCESS DENIED"));
        assertFalse(at(12, 64, 8).getValue(DroidDoorBlock.OPEN));
        Play.run("give pelvinor:r2d2_spawn_egg", "useon 15 63 10");
        assertTrue(Play.run("useon 12 64 8").contains("ACCESS GRANTED"));
        assertTrue(at(12, 64, 8).getValue(DroidDoorBlock.OPEN) && at(13, 64, 8).getValue(DroidDoorBlock.OPEN));
        // An open panel must have an empty collision shape, so the player can pass through it.
        assertTrue(at(13, 64, 8).getCollisionShape(Launcher.player.level(), new BlockPos(13, 64, 8)).isEmpty());
        // The panels roll shut on their own, except one that somebody stands in.
        var p = Launcher.player;
        // With the astromech gone, only the player is left near the door for the closing checks.
        p.level().getEntitiesOfClass(com.pelvinor.entity.R2D2Entity.class, p.getBoundingBox().inflate(20)).forEach(r2 -> r2.discard());
        p.teleportTo(p.serverLevel(), 13.5, 64, 8.5, java.util.Set.of(), 0, 0);
        // After 100 ticks the empty panel at x 12 has shut while the occupied one at x 13 is still
        // open; once the player moves to the origin, 20 ticks are enough for it to shut too.
        Play.run("tick 100");
        assertTrue(!at(12, 64, 8).getValue(DroidDoorBlock.OPEN) && at(13, 64, 8).getValue(DroidDoorBlock.OPEN));
        p.teleportTo(p.serverLevel(), 0.5, 64, 0.5, java.util.Set.of(), 0, 0);
        Play.run("tick 20");
        assertFalse(at(13, 64, 8).getValue(DroidDoorBlock.OPEN));
    }

    @Test
    void cloningVatGrowsAClone() {
        // The vat stands two blocks tall at y 64 and 65; a kit used before any template is refused
        // and stays in hand, count 1.
        Play.run("give pelvinor:cloning_vat", "useon 2 63 12", "give pelvinor:clone_growth_kit");
        assertTrue(Play.run("useon 2 64 12").contains("Load a genetic template first."));
        assertEquals(1, Launcher.player.getMainHandItem().getCount());
        Play.run("give pelvinor:genetic_template", "useon 2 65 12", "give pelvinor:clone_growth_kit", "useon 2 64 12");
        assertTrue(at(2, 65, 12).getValue(CloningVatBlock.GROWING));
        // A running generator nearby halves the 2400 ticks.
        Play.run("give pelvinor:power_generator", "useon 5 63 12");
        // With the generator, 2400 ticks become 1200, so 1300 ticks finish the clone, while
        // without it they would fall short.
        String out = Play.run("tick 1300", "key key.sneak"); // shift skips the prologue the opening crawl gave way to
        assertTrue(out.contains("§freports for duty."), out);
        assertEquals(1, ForceData.get(Launcher.player).getStoryProgress("clones_grown"));
        assertFalse(at(2, 64, 12).getValue(CloningVatBlock.GROWING));
        // The new companion is sent away, so it stands in no other test's way.
        Launcher.player.level().getEntitiesOfClass(com.pelvinor.entity.CloneTrooperEntity.class,
                Launcher.player.getBoundingBox().inflate(30)).forEach(c -> c.discard());
    }

    @Test
    void generatorPowersTheRayShield() {
        Play.run("give pelvinor:power_generator", "useon 20 63 2", "give pelvinor:ray_shield", "useon 24 63 2");
        var level = Launcher.player.serverLevel();
        BlockPos shield = new BlockPos(24, 64, 2);
        // Using the generator switches it: the first use reports offline, the second online.
        assertTrue(Play.run("useon 20 64 2").contains("GNK station offline"));
        // The shield is checked only after a forced random tick, so the test does not wait for the
        // level to hand one out.
        at(24, 64, 2).randomTick(level, shield, level.random);
        assertFalse(RayShieldBlock.up(at(24, 64, 2)));
        assertTrue(at(24, 64, 2).getCollisionShape(level, shield).isEmpty());
        assertTrue(Play.run("useon 20 64 2").contains("GNK station online"));
        at(24, 64, 2).randomTick(level, shield, level.random);
        assertTrue(RayShieldBlock.up(at(24, 64, 2)));
    }
}
