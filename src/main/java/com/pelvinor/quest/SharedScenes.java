package com.pelvinor.quest;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.network.StarWarsNetwork;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Multiplayer cutscenes: when two or more players watch a scene together (and skip voting
 * is enabled), more than half of them can vote to SKIP it for the whole group.
 */
public final class SharedScenes {
    private SharedScenes() {
    }

    private static final class Session {
        final String id;
        final Set<UUID> members = new HashSet<>();
        final Set<UUID> votes = new HashSet<>();

        Session(String id) {
            this.id = id;
        }
    }

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /** Play (or restage) a scene: solo runs it personally; a duo+ joins the group. */
    public static void play(Collection<ServerPlayer> watchers, String id) {
        // Only players whose client registered the cutscene channel take part, both in the scene
        // and in the vote head count.
        List<ServerPlayer> ok = watchers.stream()
            .filter(w -> w.connection.hasChannel(StarWarsNetwork.PlayCutscenePayload.TYPE)).toList();
        // A lone watcher, or skip voting switched off, gets no session and just plays the scene;
        // the play packet below is sent either way.
        if (ok.size() >= 2 && PelviNorConfig.skipVote()) {
            Session s = new Session(id);
            for (ServerPlayer p : ok) {
                s.members.add(p.getUUID());
                // Each member's entry is overwritten, so joining a new shared scene silently drops
                // any older session.
                SESSIONS.put(p.getUUID(), s);
            }
            // Tell each client the scene is shared, so it shows the skip vote UI.
            for (ServerPlayer p : ok)
                PacketDistributor.sendToPlayer(p,
                    new StarWarsNetwork.SharedScenePayload(id, ok.size()));
        }
        for (ServerPlayer p : ok)
            PacketDistributor.sendToPlayer(p, new StarWarsNetwork.PlayCutscenePayload(id));
    }

    /** A vote to skip. Majority (> half) skips the scene for everyone. */
    public static void vote(ServerPlayer p, String id) {
        Session s = SESSIONS.get(p.getUUID());
        // Votes for a scene other than the player's current session are ignored, so a stale vote
        // cannot skip a newer scene.
        if (s == null || !s.id.equals(id)) return;
        s.votes.add(p.getUUID());
        // Strict majority: with 2 members 2 votes are needed, with 3 members 2, with 4 members 3.
        int needed = s.members.size() / 2 + 1;
        boolean skip = s.votes.size() >= needed;
        for (UUID m : s.members) {
            ServerPlayer o = p.server.getPlayerList().getPlayer(m);
            if (o == null) continue;
            PacketDistributor.sendToPlayer(o, new StarWarsNetwork.SkipStatePayload(
                id, s.votes.size(), needed, skip));
            if (!skip && o != p)
                o.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§7" + p.getName().getString() + " wants to skip ("
                    + s.votes.size() + "/" + needed + ") - SHIFT to agree"), true);
        }
        // Once skipped the session is dropped for every member, so later votes or end reports for
        // it do nothing.
        if (skip) for (UUID m : s.members) SESSIONS.remove(m);
    }

    /** A player's scene finished - leave their session. */
    public static void ended(ServerPlayer p, String id) {
        Session s = SESSIONS.get(p.getUUID());
        if (s == null || !s.id.equals(id)) return;
        SESSIONS.remove(p.getUUID());
        // Leaving shrinks the member count, so the majority needed drops for those still watching.
        s.members.remove(p.getUUID());
        s.votes.remove(p.getUUID());
    }
}
