package com.pelvinor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.force.ForceData;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.server.level.ServerPlayer;

/** Plays the mod the way the console does: the same launcher, the same lines; returns what they printed. */
public final class Play {
    private Play() {}

    /**
     * Loads the launcher, feeds each line as the console would, and returns everything printed
     * meanwhile.
     */
    public static String run(String... lines) {
        Launcher.load();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Auto-flush, so each print reaches the buffer before it is read.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            for (String l : lines) Launcher.line(l);
        } finally {
            // Restored in finally, so a line that throws does not leave System.out pointing at the
            // buffer for later tests.
            System.setOut(out);
        }
        String printed = buf.toString(StandardCharsets.UTF_8);
        // The captured text is echoed to the real output so it still shows in the test log.
        out.print(printed);
        return printed;
    }

    /** Starts the world in free play, so no story scene carries the player off; returns the player. */
    public static ServerPlayer freePlay() {
        run("play");
        ForceData.get(Launcher.player).setSagaMode("free");
        return Launcher.player;
    }

    /** Where a world's dot is on the galaxy map printed by `screen`: 7 above the middle of its label. */
    public static String dot(String screen, String world) {
        // The world name goes into the pattern unquoted; "§." matches the colour code before the
        // label.
        Matcher m = Pattern.compile("§.(?:" + world + ")  \\((-?\\d+), (-?\\d+)\\)").matcher(screen);
        assertTrue(m.find(), world + " on the map");
        // Returns "x y" with y moved up 7: a label at (40, 30) gives "40 23".
        return m.group(1) + " " + (Integer.parseInt(m.group(2)) - 7);
    }
}
