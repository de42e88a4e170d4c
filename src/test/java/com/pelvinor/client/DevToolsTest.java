/*
 * Checks two kinds of developer entry point. The Death Star self-test is switched on by a system
 * property and runs in this JVM. The SW_SHOTS, SW_TOUR and SW_PLAYTEST drivers are read from
 * environment variables, which Java can only give to a new process. console() therefore starts
 * host.Launcher in a child JVM, writes the scripted console lines to its stdin and returns
 * everything it printed. stoppedByItself() then checks that the driver ended the game before the
 * last scripted line was read.
 */
package com.pelvinor.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.registry.ModDimensions;
import host.Launcher;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 53: the Death Star self-test (a system property) and the dev drivers (environment variables, so each runs the console in a game of its own). */
class DevToolsTest {
    /** The console started as a developer would, {@code NAME=value mvn -q compile exec:java}; returns all it printed and logged. */
    private static String console(String env, String value, String... lines) throws Exception {
        // Same java binary and classpath as this test JVM, so the child loads the same classes.
        // stderr is merged into stdout so that log lines are captured too.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.Launcher").redirectErrorStream(true);
        pb.environment().put(env, value);
        Process p = pb.start();
        // Closing the writer at the end of the try block ends the child's input once every line is
        // written.
        try (var in = p.outputWriter(StandardCharsets.UTF_8)) { for (String l : lines) in.write(l + "\n"); }
        // Reading to the end blocks until the child closes its output. The timed wait after it
        // then fails the test, with the output, if the process has not exited within 60 seconds.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
        return out;
    }

    /** The driver stops the game itself: the console quits before the line left after it. */
    private static void stoppedByItself(String out) {
        assertTrue(out.contains("[host] bye"), out);
        // "> screen" appears only if the console went on to read the final screen line, so its
        // absence shows the game stopped first.
        assertFalse(out.contains("> screen"), "no line is read after the game stopped: " + out);
    }

    @Test
    void selfTestPopulatesTheDeathStarWhenTheServerStarts() {
        System.setProperty("swm.selftest", "true");
        Play.run("play");
        var ds = Launcher.server.getLevel(ModDimensions.DEATH_STAR);
        // The box spans ±30,000 blocks across and -64 to 400 in height, so the search covers crew
        // placed anywhere in the dimension.
        var all = new AABB(-30_000, -64, -30_000, 30_000, 400, 30_000);
        assertTrue(ds.getEntitiesOfClass(Entity.class, all, e -> e.getTags().contains("swm_deathstar_deck")).size() > 0, "command deck crew");
        assertTrue(ds.getEntitiesOfClass(Entity.class, all, e -> e.getTags().contains("swm_deathstar_interior")).size() > 0, "interior crew");
    }

    @Test
    void devShotsStepsThroughTheMenusThenStops() throws Exception {
        String out = console("SW_SHOTS", "1", "tick 95", "screen", "tick 180", "screen", "tick 40", "screen");
        // indexOf returns -1 when a text is absent, so the contains check is needed to prove the
        // journey screen appeared before the codex.
        assertTrue(out.indexOf("[screen] JourneyScreen") < out.indexOf("[screen] CodexScreen") && out.contains("[screen] JourneyScreen"), out);
        // Only the output from the last tick line on is checked, because earlier screen lines were
        // meant to be read and echoed.
        stoppedByItself(out.substring(out.indexOf("> tick 40")));
    }

    @Test
    void devTourVisitsThePlanetAndLogsWhatLivesThere() throws Exception {
        String out = console("SW_TOUR", "tatooine", "tick 5", "tick 800", "screen");
        assertTrue(out.contains("SWM-TOUR arrived pelvinor:tatooine"), out);
        assertTrue(out.contains("SWM-TOUR mobs within 96: {") && out.contains("SWM-TOUR nav points: ["), out);
        stoppedByItself(out);
    }

    @Test
    void devPlaytestRunsItsScriptToTheEnd() throws Exception {
        // Fifteen lines of "tick 100" give the script up to 1,500 ticks. The trailing screen line
        // at index 15 must never be read.
        String[] lines = new String[16];
        java.util.Arrays.fill(lines, "tick 100");
        lines[15] = "screen";
        String out = console("SW_PLAYTEST", "fresh_save", lines);
        assertTrue(out.contains("SWM-PLAYTEST DONE fails="), out);
        assertFalse(out.contains("SWM-PLAYTEST FAIL"), out);
        assertTrue(out.contains("PASS intro_ep4 cutscene playing (from JSON)"), out);
        assertTrue(out.contains("PASS dialogue recorded talk_han_solo") && out.contains("PASS scene restaged on demand"), out);
        stoppedByItself(out);
    }
}
