package com.pelvinor;

import com.pelvinor.force.ForceData;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.server.level.ServerPlayer;

/** Plays the mod the way the console does: the same launcher, the same lines; returns what they printed. */
public final class Play {
    private Play() {}

    public static String run(String... lines) {
        Launcher.load();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            for (String l : lines) Launcher.line(l);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    /** Starts the world in free play, so no story scene carries the player off; returns the player. */
    public static ServerPlayer freePlay() {
        run("play");
        ForceData.get(Launcher.player).setSagaMode("free");
        return Launcher.player;
    }
}
