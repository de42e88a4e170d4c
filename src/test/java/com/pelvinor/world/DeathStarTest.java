/*
 * Boards the Death Star once in @BeforeAll and runs every test against that one boarding. The
 * static player, the station level and the boarding output are shared, and each test teleports the
 * player and adds or removes mobs in the station without restoring what it changed. Before
 * boarding, deck blocks are laid under the hangar and under the stealth spot so the player and the
 * troopers have something to stand on. trooper() spawns a plain stormtrooper at y 60 on that deck
 * with a chosen facing.
 */
package com.pelvinor.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.economy.Credits;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.deathstar.DeathStar;
import com.pelvinor.world.deathstar.Prisoners;
import com.pelvinor.world.structure.StructureState;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 42: the Death Star: boarding, the interior, stealth and alarm, prisoners, station systems, the exhaust port. */
class DeathStarTest {
    static ServerPlayer p;
    /**
     * Read from the player's level after boarding, so it is the station only if the tractor beam
     * worked, which the first test asserts.
     */
    static ServerLevel ds;
    /**
     * Output of the 20 ticks spent in the beam, kept so the first test can check the titles shown
     * while boarding.
     */
    static String boarding;

    @BeforeAll
    static void boardByTheTractorBeam() {
        p = Play.freePlay();
        // The hangar's deck comes with the bundled Death Star map, which this build does not ship: decks are
        // laid where the beam sets you down and where the stealth test stands, so no one falls into the void.
        ServerLevel station = p.server.getLevel(ModDimensions.DEATH_STAR);
        // A 21 by 21 square one block below HANGAR, which is where the beam sets the player down.
        for (BlockPos q : BlockPos.betweenClosed(DeathStar.HANGAR.offset(-10, -1, -10), DeathStar.HANGAR.offset(10, -1, 10)))
            station.setBlock(q, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
        // A 13 by 13 deck at y 59 around x 1500, z 1500, under the player and the troopers of the
        // stealth test, who stand at y 60.
        for (BlockPos q : BlockPos.betweenClosed(new BlockPos(1494, 59, 1494), new BlockPos(1506, 59, 1506))) station.setBlock(q, Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 3);
        // teleportTo below keeps the current level, so the player has to be in space first for the
        // beam's coordinates to mean anything.
        Play.run("/starwars space", "tick 5");
        p.teleportTo(DeathStar.BEAM.x, DeathStar.BEAM.y, DeathStar.BEAM.z);
        boarding = Play.run("tick 20");
        // Taken after the ticks, because boarding moves the player into another level.
        ds = p.serverLevel();
    }

    @Test
    void flyingIntoTheBeamPullsYouIntoTheHangar() {
        assertTrue(boarding.contains("[title] §7That's no moon..."), boarding);
        assertTrue(boarding.contains("[title] §cTRACTOR BEAM"), boarding);
        assertEquals(ModDimensions.DEATH_STAR, ds.dimension());
        assertEquals(1, ForceData.get(p).getStoryProgress("deathstar_boarded"));
        // the interior is built and garrisoned; a fall out of the station lands back in the hangar
        assertTrue(StructureState.get(ds).extra.getInt("Interior") >= 1);
        // Searches a 6000-block-wide box for troopers tagged swm_deathstar, i.e. the garrison
        // placed with the interior.
        assertFalse(ds.getEntitiesOfClass(StormtrooperEntity.class, new AABB(-3000, -64, -3000, 3000, 400, 3000),
                t -> t.getTags().contains("swm_deathstar")).isEmpty());
        // Below the station's floor; five ticks are enough for the player to be returned to the
        // exact HANGAR block.
        p.teleportTo(700, -30, 600);
        String out = Play.run("tick 5");
        assertEquals(DeathStar.HANGAR, p.blockPosition());
        assertTrue(out.contains("A maintenance droid hauls you back into the hangar."), out);
    }

    @Test
    void aPrisonerIsFreedOnlyWithoutGuardsAndPaysOnce() {
        // Takes the first tagged prisoner anywhere in the station; the call throws if none was
        // spawned.
        Mob prisoner = ds.getEntitiesOfClass(Mob.class, new AABB(-3000, -64, -3000, 3000, 400, 3000),
                m -> m.getTags().contains(Prisoners.TAG)).get(0);
        p.teleportTo(prisoner.getX() + 1, prisoner.getY(), prisoner.getZ());
        // A trooper two blocks away on the prisoner's other side, aimed at the player, makes the
        // player guarded.
        Mob guard = ModEntities.STORMTROOPER.get().create(ds);
        guard.moveTo(prisoner.getX() - 2, prisoner.getY(), prisoner.getZ(), 0, 0);
        ds.addFreshEntity(guard);
        guard.setTarget(p);
        String out = Play.run("interact");
        assertTrue(out.contains("Not with the guards on you."), out);
        // The refused rescue leaves the prisoner's tag in place.
        assertTrue(prisoner.getTags().contains(Prisoners.TAG));
        // deal with the guards first
        ds.getEntitiesOfClass(Mob.class, new AABB(p.blockPosition()).inflate(12), m -> m.getTarget() == p).forEach(Entity::discard);
        ForceData d = ForceData.get(p);
        int align = d.getAlignment(), credits = Credits.balance(p);
        // The second interact checks that the reward is paid once: alignment 0 becomes 4, not 8,
        // and 500 credits become 560, not 620.
        Play.run("interact", "interact");
        assertEquals(align + 4, d.getAlignment());
        assertEquals(credits + 60, Credits.balance(p));
        assertEquals(1, d.getStoryProgress("deathstar_prisoners_freed"));
        assertFalse(prisoner.getTags().contains(Prisoners.TAG));
    }

    @Test
    void stealthTakedownFromBehindAndAWatcherRaisesTheAlarm() {
        p.teleportTo(1500.5, 60, 1497.5);  // a quiet deck, away from the hangar's garrison
        Play.run("tick " + 400); // the smuggling compartment's cover runs out
        // Sneaking is held only for the takedown and released before the watcher is spawned.
        Play.run("hold key.sneak");
        // Yaw 0 faces +z, the same way the player looks from z 1497.5, so the trooper at z 1500.5
        // has its back to the player.
        Mob unaware = trooper(1500.5, 1500.5, 0); // facing away, three blocks ahead
        String out = Play.run("attack");
        assertTrue(out.contains("Silent takedown."), out);
        assertFalse(unaware.isAlive());
        Play.run("release key.sneak");
        // Yaw 180 faces -z, toward the player, six blocks away on the same deck.
        Mob watcher = trooper(1500.5, 1503.5, 180); // facing the player
        // 60 ticks let suspicion build into the alarm, after which the watcher targets the player.
        out = Play.run("tick 60");
        assertTrue(out.contains("Suspicious"), out);
        assertTrue(out.contains("INTRUDER ALERT"), out);
        assertSame(p, watcher.getTarget());
    }

    @Test
    void bothTractorCouplingsTakeTheBeamOffline() {
        p.teleportTo(818.5, 24, 808.5);   // on the platform before the coupling panel, above the shaft
        // The first coupling panel is clicked at 817 25 807; one coupling alone leaves the beam
        // running.
        String out = Play.run("tick 20", "useon 817 25 807", "tick 20");
        assertTrue(out.contains("Coupling disengaged - §fthe other one too"), out);
        assertEquals(0, ForceData.get(p).getStoryProgress("tractor_beam_off"));
        // The second panel at 819 25 807 completes the pair, which shows the title and sets both
        // the story counter and the TractorOff flag.
        out = Play.run("useon 819 25 807", "tick 20");
        assertTrue(out.contains("[title] §bTRACTOR BEAM OFFLINE"), out);
        assertEquals(1, ForceData.get(p).getStoryProgress("tractor_beam_off"));
        assertTrue(StructureState.get(ds).extra.getBoolean("TractorOff"));
    }

    @Test
    void thePlansMarkOneExhaustPortOnTheHull() {
        // The first use places the port and reports it; the 40 ticks pass before the plans are
        // used again.
        String first = Play.run("give pelvinor:death_star_plans", "use", "tick 40");
        String second = Play.run("use");
        // Captures three signed integers, so ports at negative coordinates parse too.
        Matcher m = Pattern.compile("Exhaust port: §f(-?\\d+) (-?\\d+) (-?\\d+)").matcher(first);
        assertTrue(m.find(), first);
        BlockPos port = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        // The second use prints the same coordinates, so the port is placed once and then reused.
        assertTrue(second.contains(m.group()), second); // placed once, found again
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        assertTrue(space.getBlockState(port).is(ModBlocks.EXHAUST_PORT.get()));
        // The port block also sits one up and one east of the reported position, so the port is
        // more than a single block.
        assertTrue(space.getBlockState(port.offset(1, 1, 0)).is(ModBlocks.EXHAUST_PORT.get()));
    }

    private static Mob trooper(double x, double z, float yaw) {
        Mob t = ModEntities.STORMTROOPER.get().create(ds);
        t.getPersistentData().putString("sw_role", "NONE"); // a plain trooper, no shield
        t.moveTo(x, 60, z, yaw, 0);
        // moveTo turns only the body, so the head is turned too and both face the same way.
        t.setYHeadRot(yaw);
        ds.addFreshEntity(t);
        return t;
    }
}
