package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.pelvinor.Play;
import com.pelvinor.client.cinematic.CinematicManager;
import com.pelvinor.economy.Market;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import host.Launcher;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 40: planet tales and the rumours that lead to them, banter, pair scenes and the shared-scene skip vote. */
class TalesAndScenesTest {
    @Test
    void aRumourLeadsToATaleAndThenToTheNext() {
        ForceData d = Story.fresh();
        Play.run("/starwars planet tatooine", "tick 5", "key key.sneak"); // shift skips the arrival scene, which claims the clicks
        var c = Story.spawn(ModEntities.CITIZEN.get(), 2, 0);
        // A Tatooine scrapper is the citizen who tells this rumour.
        c.configure("tatooine", Market.Profession.SCRAPPER, c.getRandom());
        String out = Play.run("interact", "click 4");
        assertTrue(out.contains("Farmers out by Anchorhead can't pay"), out);
        // Two more talks make three with Tatooine's citizens in all.
        Play.run("interact", "interact");
        assertEquals(3, d.getStoryProgress("talk_citizen_tatooine"));
        out = Story.send(new StarWarsNetwork.AttuneQuestPayload("tale_tatooine_1"));
        assertTrue(out.contains("Attuned: Water Debt §6+150 ¢"), out);
        // With the first tale done, the same question gives the next rumour.
        out = Play.run("interact", "click 4");
        assertTrue(out.contains("The Jawas saw who's been stealing"), out);
    }

    @Test
    void aTrooperBantersLineByLineButNotOnEveryClick() {
        Story.fresh();
        // A trooper on guard: he stands, and whatever roams the planet leaves him be.
        var trooper = Story.spawn(ModEntities.STORMTROOPER.get(), 2, 0);
        trooper.setNoAi(true);
        trooper.setInvulnerable(true);
        String first = Play.run("tick 40", "interact");
        // A click right after the first gets no line.
        String again = Play.run("interact");
        // After 30 more ticks the next line comes.
        String later = Play.run("tick 30", "interact");
        assertTrue(first.contains("[chat] §f[Stormtrooper] §7\"Move along. Move along.\""), first);
        assertFalse(again.contains("[Stormtrooper]"), again);
        assertTrue(later.contains("[chat] §f[Stormtrooper] §7\"Let me see your identification.\""), later);
    }

    @Test
    void aFallenAnakinWhoMeetsPadmeChokesHer() {
        Story.fresh();
        Story.spawn(ModEntities.FALLEN_ANAKIN.get(), 3, 0);
        var padme = Story.spawn(ModEntities.PADME.get(), 5, 0);
        // Even a Padmé whom no blow can touch does not survive the choke (issue 13).
        padme.setInvulnerable(true);
        Play.run("tick 20");
        // Within twenty ticks of the two meeting, their pair scene is playing.
        assertEquals("pair_fallen_padme", CinematicManager.sceneId());
        // Skipping the scene ends it at once; the choke takes four and a half seconds.
        String out = Play.run("key key.sneak", "tick 100");
        assertTrue(out.contains("Padmé goes still."), out);
        assertFalse(padme.isAlive());
    }

    @Test
    void aMajorityVoteSkipsASharedScene() {
        Story.fresh();
        // A second player on the same server and level, so the scene has two watchers.
        ServerPlayer friend = new ServerPlayer(Launcher.server, Launcher.player.serverLevel(), new GameProfile(UUID.randomUUID(), "Friend"));
        Launcher.server.getPlayerList().hostJoin(friend);
        try {
            SharedScenes.play(List.of(Launcher.player, friend), "quest_awakening");
            String out = Play.run("key key.sneak");
            // One vote of two is counted and shown, but is no majority.
            assertTrue(out.contains("Player wants to skip (1/2) - SHIFT to agree"), out);
            assertEquals("quest_awakening", CinematicManager.sceneId(), "one vote of two skips nothing");
            // The friend has no client, so the vote goes to the server directly.
            SharedScenes.vote(friend, "quest_awakening");
            Play.run("tick");
            assertFalse(CinematicManager.active(), "two of two skip it for both");
        } finally {
            // The friend leaves in finally, so a failed check does not leave two players for later
            // tests.
            Launcher.server.getPlayerList().hostLeave(friend);
        }
        // Watching alone, there is no vote: SHIFT skips.
        SharedScenes.play(List.of(Launcher.player), "quest_awakening");
        Play.run("key key.sneak");
        assertFalse(CinematicManager.active());
    }
}
