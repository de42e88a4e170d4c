package com.pelvinor.geopol;

import com.mojang.authlib.GameProfile;
import com.pelvinor.Play;
import com.pelvinor.client.cinematic.CinematicManager;
import com.pelvinor.combat.Combat;
import com.pelvinor.force.ForceData;
import host.Launcher;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** The faction tests' players: the console's own, and others who join beside it; all in free play,
 *  so no campaign scene carries them off into space. */
final class Geo {
    /**
     * Only static helpers; there is nothing to make an instance of.
     */
    private Geo() {}

    /** The console's player at the spawn, in a galaxy where every faction has been disbanded. */
    static ServerPlayer me() {
        Play.run("play");
        ServerPlayer p = Launcher.player;
        free(p);
        GeopolData d = data();
        // Iterates over a copy because disbanding removes the faction from the map being walked;
        // system factions stay.
        for (Faction f : new ArrayList<>(d.factions.values()))
            if (!d.isSystem(f)) FactionCommand.disband(Launcher.server, d, f, null);
        for (ServerPlayer o : Launcher.server.getPlayerList().getPlayers())
            o.teleportTo(Launcher.server.overworld(), o == p ? 0.5 : 300.5, 64, 0.5, 0, 0);
        long grace = Combat.of(p).untouchableUntil - p.level().getGameTime(); // after a trip
        // A remainder of zero or less means the window has already run out, so nothing is ticked.
        if (grace > 0) Play.run("tick " + grace);
        if (CinematicManager.active()) Play.run("key key.sneak"); // shift skips a scene, which claims the clicks
        return p;
    }

    /** Another player joins beside the console's. */
    static ServerPlayer join(String name) {
        Play.run("play");
        ServerPlayer p = FakePlayerFactory.get(Launcher.server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        p.setPos(1.5, 64, 0.5);
        Launcher.server.getPlayerList().hostJoin(p);
        free(p);
        return p;
    }

    private static void free(ServerPlayer p) {
        ForceData d = ForceData.get(p);
        d.setSagaMode("free");
        d.save(p);
    }

    static GeopolData data() { return GeopolData.get(Launcher.server); }

    /** Console lines run as that player. */
    static String as(ServerPlayer who, String... lines) {
        // Each line gets the prefix "as <name> ", so as(han, "use") runs "as Han use".
        return Play.run(Stream.of(lines).map(l -> "as " + who.getGameProfile().getName() + " " + l).toArray(String[]::new));
    }

    /** Console lines run on a server whose setting is changed to that value, then back to its default. */
    static String with(ModConfigSpec.IntValue setting, int value, String... lines) {
        setting.set(value);
        // The finally block puts the default back even when a line throws, so later tests never
        // see the changed value.
        try { return Play.run(lines); } finally { setting.set(setting.getDefault()); }
    }

    /** Lines that deposit that many 500-credit cases. */
    static String[] cases(int n, String... then) {
        // One "use" per case, so cases(3, "x") gives the give line, three uses, then "x": 1500
        // credits in all.
        List<String> l = new ArrayList<>(List.of("give pelvinor:credit_case " + n));
        for (int i = 0; i < n; i++) l.add("use");
        l.addAll(List.of(then));
        return l.toArray(String[]::new);
    }
}
