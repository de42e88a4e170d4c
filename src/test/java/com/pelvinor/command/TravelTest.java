package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import host.Launcher;
import org.junit.jupiter.api.Test;

/** Job 2: travel by command, and an unknown planet. */
class TravelTest {
    @Test
    void planetCommandJumpsToThePlanet() {
        String out = Play.run("play", "/starwars planet tatooine", "tick 5");
        assertTrue(out.contains("[title] §fTATOOINE"), out);
        assertEquals("pelvinor:tatooine", Launcher.player.level().dimension().location().toString());
    }
}
