package com.pelvinor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.economy.Credits;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 26: the activity post, the arena console (duel ladder, survival) and the Imperial lift. */
class ActivityArenaLiftTest {
    /**
     * Runs once for the class; the tests share one world and player, so each places its block at
     * its own offset.
     */
    @BeforeAll
    static void freePlay() {
        Play.run("play");
        // Free play, so no film chapter pulls the player away while these run.
        PacketDistributor.sendToServer(new StarWarsNetwork.SagaModePayload("free"));
    }

    /** Places the held block near the player, on the ground, and returns where it stands. */
    private static BlockPos placeBeside(int dx, int dz) {
        Play.run("key key.sneak"); // shift skips a first landing's scene, which claims the clicks
        // Walks down to the first non-air block, so the held block is used on the ground's top and
        // stands on the block above.
        BlockPos ground = Launcher.player.blockPosition().offset(dx, 0, dz);
        while (Launcher.player.level().getBlockState(ground).isAir()) ground = ground.below();
        useon(ground);
        return ground.above();
    }

    private static String useon(BlockPos b) {
        return Play.run("useon " + b.getX() + " " + b.getY() + " " + b.getZ());
    }

    private static String dim() {
        return Launcher.player.level().dimension().location().toString();
    }

    @Test
    void activityPostStartsThePlanetsActivity() {
        Play.run("/starwars planet coruscant", "give pelvinor:activity_post");
        // On Coruscant the post has nothing to start.
        assertTrue(useon(placeBeside(0, 2)).contains("Nothing is happening on this world right now."));
        Play.run("/starwars planet hoth", "give pelvinor:activity_post");
        BlockPos post = placeBeside(0, 2);
        // Never played here, so a new world's first run is not held back by a cooldown.
        String out = useon(post);
        assertTrue(out.contains("Imperial walkers on the north ridge!"), out);
        assertEquals("Defend Echo Base", ForceData.get(Launcher.player).getActivity().getString("Title"));
        // A second use while a run is on is refused.
        assertTrue(useon(post).contains("You're already in the middle of something."));
        // Leaving the world ends the run.
        assertTrue(Play.run("/starwars planet coruscant", "tick 5").contains("You left the world."));
    }

    @Test
    void aDuelOnTheLadderIsFoughtInTheArena() {
        Play.run("/starwars planet coruscant", "give pelvinor:arena_console");
        BlockPos console = placeBeside(2, 0);
        useon(console);
        // The ladder menu lists the first opponent as option 1.
        assertTrue(Play.run("screen").contains("[1] §f1. Temple Guardian"));
        // Five ticks let the duel start and the player be moved.
        String out = Play.run("click 1", "tick 5");
        assertTrue(out.contains("[subtitle] §7vs §cTemple Guardian"), out);
        // Already on Coruscant, the duellist is still brought into the arena.
        assertEquals("pelvinor:coruscant", dim());
        // Set exactly at the bottom centre of the block 8 west of and 1 above the arena origin.
        assertEquals(Vec3.atBottomCenterOf(com.pelvinor.world.ArenaModes.ARENA.offset(-8, 1, 0)), Launcher.player.position());
        var foes = Launcher.player.level().getEntitiesOfClass(Mob.class, Launcher.player.getBoundingBox().inflate(20),
                m -> m.getType() == ModEntities.JEDI_BOSS.get() && m.getPersistentData().getBoolean("sw_duel"));
        // Exactly one boss tagged sw_duel, so the kill below ends this duel and no other.
        assertEquals(1, foes.size());
        // Read before the kill, so the reward shows as the difference: 300 credits.
        int credits = Credits.balance(Launcher.player);
        foes.get(0).kill();
        out = Play.run("tick 120");
        assertTrue(out.contains("You defeated Temple Guardian!"), out);
        assertEquals(1, ForceData.get(Launcher.player).getStoryProgress("duel_ladder"));
        assertEquals(credits + 300, Credits.balance(Launcher.player));
        // After the win the player is back within 3 blocks of the console.
        assertTrue(Launcher.player.position().distanceTo(Vec3.atBottomCenterOf(console)) < 3);
    }

    @Test
    void theArenaLocksTheLadderAndSurvivalEndsWhenYouLeave() {
        Play.run("/starwars planet coruscant", "give pelvinor:arena_console");
        BlockPos console = placeBeside(-2, 0);
        // A locked opponent is refused: the player stays where they are.
        Vec3 here = Launcher.player.position();
        // Sent as a packet with no menu open; the player's position must not change.
        PacketDistributor.sendToServer(new StarWarsNetwork.ArenaActionPayload(console, 4));
        Play.run("tick 5");
        assertEquals(here, Launcher.player.position());
        useon(console);
        // Option 7 starts the survival run.
        Play.run("click 7", "tick 5");
        assertEquals("pelvinor:death_star", dim());
        assertEquals("Death Star Survival", ForceData.get(Launcher.player).getActivity().getString("Title"));
        // Leaving the station ends the run, and the player is sent back home.
        String out = Play.run("tick 100", "/starwars planet tatooine", "tick 10");
        assertTrue(out.contains("§c☠ Survival over."), out);
        assertTrue(ForceData.get(Launcher.player).getActivity().isEmpty());
        // Sent back to Coruscant, where the run began, not to Tatooine, which was asked for.
        assertEquals("pelvinor:coruscant", dim());
    }

    @Test
    void theTurboliftRidesBetweenStops() {
        Play.run("/starwars planet death_star", "key key.sneak"); // shift skips the arrival scene
        var p = Launcher.player;
        // Called away from a pad, the lift refuses.
        assertTrue(Play.run("/starwars lift detention").contains("Stand at a turbolift pad to call the lift."));
        // Walk onto the hangar pad and use it.
        p.teleportTo(p.serverLevel(), 690.5, 24.2, 610.5, java.util.Set.of(), 0, 0);
        String menu = Play.run("useon 690 24 610");
        assertTrue(menu.contains("Hangar 327 §7(you are here)") && menu.contains("§b▸ §fDetention Block AA-23"), menu);
        Play.run("/starwars lift detention");
        assertEquals(new Vec3(832.5, 24.125, 452.5), p.position());   // set down at 0.2 up, standing on the pad
    }
}
