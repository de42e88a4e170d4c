/*
 * Checks the story commands. A crawl opens for a known film, and an unknown film key is rejected.
 * Restaging in story mode replays the opening scene, which moves the player into space, while free
 * mode has no scene to restage. The last era set is the one shown. A turbolift runs only from a
 * pad and carries the player to a fixed stop.
 */
package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.cinematic.OpeningCrawlScreen;
import com.pelvinor.network.StarWarsNetwork.SagaModePayload;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 5: crawls, restaging a scene, the era, and the Death Star's turbolift. */
class StoryTest {
    @Test
    void crawlRollsAKnownFilmsOpening() {
        Play.run("play", "/starwars crawl ep4");
        assertInstanceOf(OpeningCrawlScreen.class, Minecraft.getInstance().screen);
        String out = Play.run("/starwars crawl ep99");
        assertTrue(out.contains("[error] Unknown film. Try ep1 to ep6."), out);
    }

    @Test
    void restageBringsBackTheNextScene() {
        Play.run("play", "/starwars planet corellia"); // the opening scene plays on any planet
        PacketDistributor.sendToServer(new SagaModePayload("story"));
        String out = Play.run("/starwars scene restage");
        assertTrue(out.contains("[title] §6THE PHANTOM MENACE"), out);
        // The opening scene is staged in space, so restaging it moves the player there.
        assertEquals("pelvinor:space", Launcher.player.level().dimension().location().toString());
        // free play has no next scene
        PacketDistributor.sendToServer(new SagaModePayload("free"));
        out = Play.run("/starwars scene restage");
        assertTrue(out.contains("[error] No story scene to restage here."), out);
    }

    @Test
    void eraIsDeclaredAndShown() {
        // the second declaration changes an era already chosen
        String out = Play.run("play", "/starwars era set clone_wars", "/starwars era set first_order", "/starwars era");
        assertTrue(out.contains("§eEra: The First Order"), out);
    }

    @Test
    void liftRidesFromAPadToAStop() {
        String out = Play.run("play", "/starwars planet deathstar", "/starwars lift concourse");
        assertTrue(out.contains("Stand at a turbolift pad to call the lift."), out);
        // The lift command checks where the player stands, so being on the pad is what allows the
        // ride.
        Launcher.player.teleportTo(690.5, 25, 610.5); // walks onto the hangar's lift pad
        out = Play.run("/starwars lift concourse");
        assertTrue(out.contains("[actionbar] §7Turbolift: §fTurbolift concourse"), out);
        // The exact block confirms the fixed point where the concourse stop sets the player down.
        assertEquals(new BlockPos(834, 24, 582), Launcher.player.blockPosition());
    }
}
