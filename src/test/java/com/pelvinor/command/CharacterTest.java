/*
 * Checks character commands against the player's ForceData. The class command opens the selection
 * screen when given no argument, sets a role when given a valid one and leaves the class unchanged
 * when given an unknown one. The origin can be set once. A journey start packet sets the class and
 * stamps its cooldown. Admin commands set Force level and alignment and refill energy, and the
 * argument parser rejects levels above 20.
 */
package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.gui.ClassSelectScreen;
import com.pelvinor.force.Classes;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.PlayerClass;
import com.pelvinor.network.StarWarsNetwork.StartJourneyPayload;
import com.pelvinor.quest.OriginCampaign;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 4: class and origin, and the admin's Force level and alignment. */
class CharacterTest {
    private static ForceData data() { return ForceData.get(Launcher.player); }

    @Test
    void classCommandOpensTheChoiceAndPicksARole() {
        Play.run("play", "/starwars class");
        assertInstanceOf(ClassSelectScreen.class, Minecraft.getInstance().screen);
        String out = Play.run("/starwars class guardian");
        assertTrue(out.contains("§eYou are now a §9Jedi Guardian"), out);
        assertEquals(PlayerClass.GUARDIAN, data().getPlayerClass());
        // An unknown role name falls back to the prompt text and must leave the earlier class in
        // place.
        out = Play.run("/starwars class bogus");
        assertTrue(out.contains("Choose your role in the squad:"), out);
        assertEquals(PlayerClass.GUARDIAN, data().getPlayerClass());
    }

    @Test
    void originIsChosenOnce() {
        String out = Play.run("play", "/starwars origin bogus", "/starwars origin jedi", "/starwars origin sith");
        assertTrue(out.contains("§e✦ Origin: Jedi."), out);
        // Splitting on the error text gives one more piece than there are matches, so a count of 2
        // means both the unknown origin and the second, conflicting one were refused.
        assertEquals(2, out.split("\\[error\\] You can only choose an origin").length - 1, out);
        assertEquals("jedi", OriginCampaign.originOf(data()));
    }

    @Test
    void journeyClassStartsTheRoleCooldown() {
        Play.run("play", "/starwars forcelevel 1"); // the journey is for a new, level 1 character
        PacketDistributor.sendToServer(new StartJourneyPayload("home", "smuggler", 1f, 0, false, "free", "imperial"));
        data().resetProgress("origin_smuggler"); // leaves originIsChosenOnce its first choice
        assertEquals(PlayerClass.SMUGGLER, data().getPlayerClass());
        // stamped in milliseconds like Classes reads it, not in game ticks (issue 13)
        assertTrue(Classes.remainingMs(data()) > 29 * 60_000L);
    }

    @Test
    void adminSetsForceLevelAndAlignment() {
        String out = Play.run("play", "/starwars forcelevel 7", "/starwars alignment -40", "/starwars forcelevel 30");
        assertTrue(out.contains("§bForce level set to 7") && out.contains("§bAlignment set to -40"), out);
        assertTrue(out.contains("[error] Integer must not be more than 20, found 30"), out);
        assertEquals(7, data().getLevel());
        // Setting the level also fills energy to the new maximum.
        assertEquals(data().getMaxEnergy(), data().getEnergy());
        assertEquals(-40, data().getAlignment());
    }
}
