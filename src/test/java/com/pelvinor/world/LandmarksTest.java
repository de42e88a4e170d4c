/*
 * Switches planets and runs ticks through Play.run, then checks story progress, navigation points,
 * blocks and entities to confirm each planet's landmarks were built. Free play is turned on once
 * before all tests. Pad positions come from the StructureState extra tag (PadGround, PadShip), and
 * the palace and town come from fixed offsets off its arrival point, so these checks depend on
 * generation placing things exactly there.
 */
package com.pelvinor.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.JabbaEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.world.structure.StructureState;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 41: regional landmarks, tractor pads, settlements and towns, Jabba's palace, the Death Star site. */
class LandmarksTest {
    @BeforeAll
    static void freePlay() {
        Play.freePlay();
    }

    @Test
    void aNewRegionBuildsItsLandmarkOnceAndPinsIt() {
        // Two hundred ticks after arriving on Endor give the region's landmark time to be built
        // and announced.
        String out = Play.run("/starwars planet endor", "tick 200");
        assertTrue(out.contains("[title] §6LANDMARK DISCOVERED"), out);
        ForceData d = ForceData.get(Launcher.player);
        assertEquals(1, d.getStoryProgress("discover_endor"));
        // Points are read as compound tags (type 10), and the match skips the landing site, so the
        // landmark itself must have been pinned.
        assertTrue(d.getNav().getList("Points", 10).stream().anyMatch(t -> t.toString().contains("pelvinor:endor")
                && !t.toString().contains("Landing site")), d.getNav().toString());
        // the same region again: no second build, no second count
        out = Play.run("tick 200");
        assertFalse(out.contains("LANDMARK DISCOVERED"), out);
        assertEquals(1, d.getStoryProgress("discover_endor"));
    }

    @Test
    void hothTractorPadLiftsToTheHangarAndLowersBack() {
        Play.run("/starwars planet hoth");
        ServerPlayer p = Launcher.player;
        var extra = StructureState.get(p.serverLevel()).extra;
        BlockPos ground = NbtUtils.readBlockPos(extra, "PadGround").orElseThrow();
        BlockPos ship = NbtUtils.readBlockPos(extra, "PadShip").orElseThrow();
        // Stepping onto the pad's centre (+0.5 on x and z) sets off the beam, and within ten ticks
        // the player must be six blocks south of PadShip.
        p.teleportTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
        String out = Play.run("tick 10");
        assertEquals(ship.offset(0, 0, 6), p.blockPosition());
        assertTrue(out.contains("Tractor beam engaged"), out);
        // the ladder shaft up from the ship's corridor opens into its bridge
        assertTrue(p.level().getBlockState(ship.offset(0, 7 + 43, -74 + 158)).isAir());
        p.teleportTo(ship.getX() + 0.5, ship.getY(), ship.getZ() + 0.5);
        out = Play.run("tick 10");
        assertTrue(out.contains("The beam lowers you back to the surface."), out);
        // set down beside the pad at its height, the player drops onto the snow there
        Play.run("tick 20");
        BlockPos snow = ground.offset(3, 0, 3);
        while (p.level().getBlockState(snow.below()).isAir()) snow = snow.below();
        assertEquals(snow, p.blockPosition());
    }

    @Test
    void hothsAndKaminosLandmarkFeaturesStandInSight() {
        Play.run("/starwars planet naboo", "/starwars planet hoth", "tick");
        assertTrue(standingGenerators(4) > 0, "a GNK generator of an Echo Base or a shield ruin, standing on the ground");
        // the generator in a cloning platform's vat stands on the platform's deck
        Play.run("/starwars planet kamino", "tick");
        assertTrue(standingGenerators(32) > 0, "a GNK generator standing on a cloning platform's deck");
    }

    /**
     * Counts power generators that have a solid block beneath them, in a box reaching 128 blocks
     * out on x and z and dy up and down; with dy 4 the box is 257 by 9 by 257.
     */
    private static int standingGenerators(int dy) {
        ServerPlayer p = Launcher.player;
        int found = 0;
        for (BlockPos b : BlockPos.betweenClosed(p.blockPosition().offset(-128, -dy, -128), p.blockPosition().offset(128, dy, 128)))
            if (p.serverLevel().getBlockState(b).is(ModBlocks.POWER_GENERATOR.get()) && p.serverLevel().getBlockState(b.below()).isSolid()) found++;
        return found;
    }

    @Test
    void tatooineGetsJabbasPalaceTownsAndAPadToTheDeathStar() {
        Play.run("/starwars planet tatooine");
        ServerPlayer p = Launcher.player;
        StructureState st = StructureState.get(p.serverLevel());
        // The palace and the town are each searched in a box inflated 30 blocks sideways and 80
        // vertically around a fixed offset from arrival.
        BlockPos palace = st.arrival.offset(-110, 0, 90);
        // Exactly one Jabba is required, so a duplicate spawn fails the test.
        assertEquals(1, p.serverLevel().getEntitiesOfClass(JabbaEntity.class, new AABB(palace).inflate(30, 80, 30)).size());
        BlockPos town = st.arrival.offset(-46, 0, -40);
        assertFalse(p.serverLevel().getEntitiesOfClass(CitizenEntity.class, new AABB(town).inflate(30, 80, 30)).isEmpty());
        BlockPos pad = NbtUtils.readBlockPos(st.extra, "PadGround").orElseThrow();
        p.teleportTo(pad.getX() + 0.5, pad.getY(), pad.getZ() + 0.5);
        String out = Play.run("tick 10");
        assertTrue(out.contains("[title] §cTRACTOR BEAM"), out);
        // The pad must actually move the player into the Death Star dimension, not just show the
        // title.
        assertEquals("pelvinor:death_star", p.level().dimension().location().toString());
    }
}
