package com.pelvinor.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModItems;
import com.pelvinor.space.AsteroidFeature;
import com.pelvinor.space.SpaceManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 44: space: low gravity, vacuum, landing by flight, the Star Destroyer, the asteroid field; interdiction on the way. */
class SpaceTest {
    static ServerPlayer p;

    @BeforeAll
    static void freePlay() {
        p = Play.freePlay();
    }

    @Test
    void flyingPastTheStarDestroyerAndIntoAPlanetLandsOnIt() {
        Play.run("/starwars space", "tick 5");
        // The asteroid field reaches the space arrival point, past the station's clear zone.
        assertTrue(asteroidRockNear(p.serverLevel(), p.getBlockX(), p.getBlockZ()), "the asteroid field around the station");
        // Flying 200 blocks east of the Star Destroyer's spot calls it in.
        p.teleportTo(SpaceManager.STAR_DESTROYER.x + 200, 150, SpaceManager.STAR_DESTROYER.z);
        String out = Play.run("tick 20");
        assertTrue(out.contains("An Imperial Star Destroyer drops out of hyperspace."), out);
        // A second pass must not build it again.
        assertFalse(Play.run("tick 20").contains("Star Destroyer drops"), "built once");
        p.teleportTo(1400, 140, 100); // 100 blocks from Tatooine, inside its 165 arrival distance
        out = Play.run("tick 10");
        assertTrue(out.contains("Entering the atmosphere of TATOOINE"), out);
        assertEquals("pelvinor:tatooine", p.level().dimension().location().toString());
    }

    @Test
    void openSpaceIsLowGravityVacuumUnlessYourHelmetSealsYou() {
        Play.run("/starwars space", "tick 5");
        p.teleportTo(700, 150, -700);
        p.setAirSupply(300);
        Play.run("tick 40");
        // Space gravity is a fifth of the default 0.08, so 0.016. It must return to 0.08 on a
        // planet.
        assertEquals(0.08 * 0.2, p.getAttributeValue(Attributes.GRAVITY), 1e-6);
        // Without a helmet the vacuum drains air. The sealed helmet keeps it at a full 300.
        assertTrue(p.getAirSupply() < 300, "air " + p.getAirSupply());
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.STORMTROOPER_HELMET.get()));
        p.setAirSupply(300);
        Play.run("tick 40");
        assertEquals(300, p.getAirSupply());
        // The helmet is taken off so it does not carry into the other tests.
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        Play.run("/starwars planet naboo", "tick");
        assertEquals(0.08, p.getAttributeValue(Attributes.GRAVITY), 1e-6);
    }

    @Test
    void interdictionRisesWithImperialControlAndYourWantedLevel() {
        ForceData d = ForceData.get(p);
        Play.run("/starwars planet naboo", "give pelvinor:hyperspace_beacon");
        d.setWanted(0);
        // the same dice (8 of 100) for each jump: Hoth's lane (27%) is caught, Dagobah's (0%) is not ...
        assertEquals(2, jump("HOTH"));
        assertEquals("pelvinor:hoth", p.level().dimension().location().toString());
        assertEquals(0, jump("DAGOBAH"));
        assertEquals("pelvinor:dagobah", p.level().dimension().location().toString());
        // ... until three stars of wanted add 24 to it, and a bigger patrol
        d.setWanted(3);
        Play.run("/starwars planet naboo");
        // The roll is 8 again. Wanted adds 24 to Dagobah's 0%, so the jump is caught and the
        // patrol grows from two to five.
        assertEquals(5, jump("DAGOBAH"));
        d.setWanted(0);
        // from space in a ship, Exegol's lane (80%) drops the ship with its pilot aboard, and the ambush comes at it
        Play.run("/starwars space", "key key.sneak", "tick 5");
        p.teleportTo(600, 150, 600);
        StarshipEntity ship = ModEntities.REPUBLIC_STARFIGHTER.get().create(p.serverLevel());
        ship.moveTo(602, 150, 600, 0, 0);
        p.serverLevel().addFreshEntity(ship);
        // Yaw -90 faces east, toward the ship two blocks off, and interacting boards it.
        Play.run("look -90 0", "interact");
        click("EXEGOL", "key key.pelvinor.hyperdrive");
        assertSame(ship, p.getVehicle());
        // The interdiction drops the ship with the player still aboard, far off at z below -4000.
        assertTrue(ship.getZ() < -4000, "ship at " + ship.position());
        // At least two other ships within 150 blocks form the ambush.
        assertTrue(p.serverLevel().getEntitiesOfClass(StarshipEntity.class, ship.getBoundingBox().inflate(150), s -> s != ship).size() >= 2);
        // The player steps off the ship so the next test starts on foot.
        Play.run("hold key.sneak", "release key.sneak");
    }

    /** An asteroid's rock tops some column in the chunks around, past the station's clear zone. */
    private static boolean asteroidRockNear(ServerLevel l, int px, int pz) {
        // This covers 256 by 256 columns around the point.
        for (int x = px - 128; x < px + 128; x++) for (int z = pz - 128; z < pz + 128; z++) {
            // Block x and z shifted by 4 give chunk coordinates. Chunks in the station's clear
            // zone are skipped.
            if (AsteroidFeature.excluded(x >> 4, z >> 4)) continue;
            // WORLD_SURFACE gives the height above the top block, so one less is the top block
            // itself.
            BlockState top = l.getBlockState(new BlockPos(x, l.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z));
            if (top.is(Blocks.STONE) || top.is(Blocks.ANDESITE) || top.is(Blocks.TUFF) || top.is(Blocks.COBBLED_DEEPSLATE)) return true;
        }
        return false;
    }

    /** Opens the galaxy map with the line given and clicks the world's dot. */
    private static void click(String world, String open) {
        String dot = Play.dot(Play.run(open, "screen"), world);
        // The reseed comes after the map is open and just before the click, so the jump's roll is
        // the first draw.
        p.getRandom().setSeed(2); // its first roll of 100 is 8
        Play.run("mouse " + dot, "tick");
    }

    /** Jumps by clicking the world's dot on the galaxy map and counts the patrol waiting at the landing. */
    private static int jump(String world) {
        Play.run("key key.sneak", "tick 12"); // shift skips the last landing's scene, which claims the clicks
        click(world, "use");
        // The patrol is every mob within 20 blocks that targets the player.
        return p.serverLevel().getEntitiesOfClass(Mob.class, new AABB(p.blockPosition()).inflate(20), m -> m.getTarget() == p).size();
    }
}
