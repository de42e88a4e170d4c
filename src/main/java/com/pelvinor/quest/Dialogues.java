/*
 * Loads dialogue definitions from JSON resources into an id-keyed map when the class initialises,
 * and runs conversations on the server. tryOpen picks the first trigger for an NPC whose quest is
 * available and whose dialogue is not yet done, then calls open. show sends a node and stores the
 * player's position in OPEN. choose checks a client report against that position, applies the
 * choice's effects and moves on. end clears the position, marks the dialogue done and tells the
 * client to close. A player must be shown a node before their choose reports are accepted.
 */
package com.pelvinor.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvinor.PelviNor;
import com.pelvinor.api.CompanionData;
import com.pelvinor.api.Galaxy;
import com.pelvinor.economy.Credits;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side dialogues. The server owns the cursor: it decides which node a player sees
 * next, records progress keys, applies alignment shifts and credits, and marks the
 * conversation complete in saved data so a trigger opens it once. The client renders
 * nodes and reports choices.
 *
 * Dialogue files live under data/pelvinor/dialogue/; addon dialogues under
 * data/pelvinor/companion_dialogue/.
 */
public final class Dialogues {
    private Dialogues() {}

    private static final String ROOT = "/data/pelvinor/dialogue/";
    /**
     * Sentinel indexes for choose. They are negative so they can never match a real choice index.
     */
    public static final int CONTINUE = -1;
    public static final int LEAVE = -2;

    public record Speaker(String name, int color, String portrait, int u, int v, int size, int texW) {}
    public record Choice(String text, String tag, String next, int align,
                         List<String> progress, int credits) {}
    public record Node(String speaker, String text, List<Choice> choices,
                       List<String> progress, String next) {}
    public record Trigger(String npc, String quest) {}
    public record Dialogue(String id, Map<String, Speaker> speakers, String start,
                           Map<String, Node> nodes, List<Trigger> triggers) {}

    /**
     * Kept in load order, so tryOpen checks dialogues in the order they were loaded. A later load
     * with the same id replaces the earlier entry.
     */
    private static final Map<String, Dialogue> DIALOGUES = new LinkedHashMap<>();
    private static final List<String> PROBLEMS = new ArrayList<>();
    /** Dialogue id and node id being shown to each player — guards stale client reports. */
    private static final Map<UUID, String[]> OPEN = new HashMap<>();

    static { load(); }

    public static Collection<Dialogue> all() { return Collections.unmodifiableCollection(DIALOGUES.values()); }
    public static Dialogue get(String id) { return DIALOGUES.get(id); }
    /** Load errors. */
    public static List<String> problems() { return Collections.unmodifiableList(PROBLEMS); }

    /** Opens the dialogue an NPC gives for a live, available quest — once. */
    public static boolean tryOpen(ServerPlayer p, String npc) {
        // The first matching trigger wins. A trigger is skipped when its quest is unknown, already
        // completed or has unmet prerequisites, or when its dialogue is already marked done by
        // end.
        ForceData d = ForceData.get(p);
        for (Dialogue dl : DIALOGUES.values()) {
            for (Trigger t : dl.triggers()) {
                if (!t.npc().equals(npc)) continue;
                Quest q = QuestManager.getQuestById(t.quest());
                if (q == null || d.hasCompletedQuest(q.id())
                        || !QuestManager.prerequisitesMet(q, d)) continue;
                if (d.getStoryProgress("dialogue_" + dl.id()) > 0) continue;
                open(p, dl.id());
                return true;
            }
        }
        return false;
    }

    public static boolean isOpen(ServerPlayer p) { return OPEN.containsKey(p.getUUID()); }

    public static void open(ServerPlayer p, String id) {
        Dialogue dl = DIALOGUES.get(id);
        // An unknown id does nothing and leaves no cursor behind.
        if (dl == null) return;
        show(p, dl, dl.start());
    }

    private static void show(ServerPlayer p, Dialogue dl, String nodeId) {
        Node n = dl.nodes().get(nodeId);
        // A missing node, whether an unknown start or a dangling next, ends the conversation and
        // marks it done.
        if (n == null) { end(p, dl); return; }
        // The cursor is set before progress is recorded, so a report for the previous node is now
        // rejected.
        OPEN.put(p.getUUID(), new String[]{dl.id(), nodeId});
        // A node's own progress is recorded the moment it is shown.
        record(p, n.progress());
        // Falls back to the node's speaker key as the name, in white, with the same portrait
        // defaults that parse uses.
        Speaker s = dl.speakers().getOrDefault(n.speaker(),
                new Speaker(n.speaker(), 0xFFFFFF, "", 8, 8, 8, 64));
        PacketDistributor.sendToPlayer(p, new StarWarsNetwork.DialoguePayload(
            dl.id(), nodeId, s.name(), s.color(), s.portrait(), s.u(), s.v(), s.size(), s.texW(),
            n.text(),
            n.choices().stream().map(Choice::text).toList(),
            n.choices().stream().map(Choice::tag).toList()));
    }

    /** A player's answer (or advance / close). node is echoed back to reject stale reports. */
    public static void choose(ServerPlayer p, String dialogue, String node, int index) {
        String[] at = OPEN.get(p.getUUID());
        // Runs only when the report echoes the exact dialogue and node last shown. A duplicate or
        // late packet for an earlier node is dropped.
        if (at == null || !at[0].equals(dialogue) || !at[1].equals(node)) return;
        Dialogue dl = DIALOGUES.get(dialogue);
        Node n = dl == null ? null : dl.nodes().get(node);
        // If the data no longer has this node, the cursor is cleared without marking the dialogue
        // done.
        if (n == null) { OPEN.remove(p.getUUID()); return; }
        // Leaving clears the cursor but skips end. The dialogue is not marked done, no close
        // packet is sent, and the trigger can open it again.
        if (index == LEAVE) { OPEN.remove(p.getUUID()); return; }
        // CONTINUE advances only a node without choices. On a node with choices it falls through
        // and is rejected by the range check below.
        if (index == CONTINUE && n.choices().isEmpty()) {
            if (n.next() == null) end(p, dl); else show(p, dl, n.next());
            return;
        }
        // Out-of-range indexes are ignored, and the player stays on the same node.
        if (index < 0 || index >= n.choices().size()) return;
        Choice c = n.choices().get(index);
        Replays.onChoice(p, c.tag());
        ForceData d = ForceData.get(p);
        // Only the speaker's name is used for the alignment shift label, so the zeroed fallback
        // fields here have no effect.
        if (c.align() != 0) Alignment.shift(p, d, c.align(), "(" + (dl.speakers()
                .getOrDefault(n.speaker(),
                        new Speaker(n.speaker(), 0, "", 0, 0, 0, 0)).name()) + ")");
        // Credits may be negative. The client balance is synced after every change.
        if (c.credits() != 0) { d.addCredits(c.credits()); Credits.sync(p); }
        record(p, c.progress());
        // Choice progress is recorded before the next node is shown, so the next node's own
        // progress comes after it.
        if (c.next() == null) end(p, dl); else show(p, dl, c.next());
    }

    private static void end(ServerPlayer p, Dialogue dl) {
        OPEN.remove(p.getUUID());
        ForceData d = ForceData.get(p);
        // Sets the same key that tryOpen checks for a value above 0.
        d.recordStoryProgress("dialogue_" + dl.id(), 1); // marks the dialogue done so it opens once
        d.save(p);
        PacketDistributor.sendToPlayer(p, StarWarsNetwork.DialoguePayload.close());
    }

    /** Records the keys through the player's party share and fires them as dialogue events. */
    private static void record(ServerPlayer p, List<String> keys) {
        // Skips the party share and the events when there are no keys.
        if (keys.isEmpty()) return;
        // The callback adds 1 to each key on that player's data and saves it.
        Party.share(p, null, o -> {
            ForceData od = ForceData.get(o);
            for (String k : keys) QuestManager.record(od, k, 1);
            od.save(o);
        });
        // Dialogue events fire once per key, and only for the player who made the choice.
        for (String k : keys) Galaxy.fireDialogue(p, k);
    }

    // ---- loading ------------------------------------------------------------

    private static void load() {
        // Clearing first makes a repeated call start from an empty map and problem list.
        DIALOGUES.clear();
        PROBLEMS.clear();
        JsonObject index = read("_index.json");
        // read has already logged the missing or broken index. No dialogues are loaded in that
        // case.
        if (index == null) return;
        for (var e : index.getAsJsonArray("dialogues")) {
            String id = e.getAsString();
            JsonObject j = read(id + ".json");
            if (j == null) continue;
            // A file that fails to parse is reported and skipped, and loading goes on with the
            // next id.
            try { DIALOGUES.put(id, parse(id, j)); }
            catch (RuntimeException ex) { problem(id + ".json: " + ex.getMessage()); }
        }
        // Addon dialogues live in the companion_dialogue folder under their own index.
        for (var idx : CompanionData.read(
                "data/pelvinor/companion_dialogue/_index.json")) {
            JsonArray list;
            // An index that is not an object, or has no dialogues array, becomes null here and is
            // reported below.
            try { list = idx.json().getAsJsonObject().getAsJsonArray("dialogues"); }
            catch (RuntimeException ex) { list = null; }
            if (list == null) { problem(idx.modId() + "/_index.json: no dialogues array"); continue; }
            for (var e : list) {
                String id = e.getAsString();
                for (var f : CompanionData.read(
                        "data/pelvinor/companion_dialogue/" + id + ".json")) {
                    // Only the file from the same mod as this index is used. A companion id equal
                    // to a base id replaces the base dialogue.
                    if (!f.modId().equals(idx.modId())) continue;
                    try { DIALOGUES.put(id, parse(id, f.json().getAsJsonObject())); }
                    catch (RuntimeException ex) {
                        problem(idx.modId() + "/" + id + ".json: " + ex.getMessage());
                    }
                }
            }
        }
    }

    private static JsonObject read(String name) {
        // ROOT starts with a slash, so the name is resolved from the classpath root and not from
        // this class's package.
        try (InputStream in = Dialogues.class.getResourceAsStream(ROOT + name)) {
            if (in == null) { problem("missing dialogue file " + name); return null; }
            return JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) { problem(name + ": " + ex.getMessage()); return null; }
    }

    private static void problem(String what) {
        PROBLEMS.add(what);
        PelviNor.LOGGER.error("Dialogue: {}", what);
    }

    private static Dialogue parse(String id, JsonObject j) {
        Map<String, Speaker> speakers = new LinkedHashMap<>();
        // A missing speakers or nodes object throws here, and load records that as a problem for
        // this file.
        for (var e : j.getAsJsonObject("speakers").entrySet()) {
            JsonObject s = e.getValue().getAsJsonObject();
            // Defaults in Speaker order: u 8, v 8, size 8, texture width 64.
            int[] uv = {8, 8, 8, 64};
            if (s.has("portrait_uv")) {
                JsonArray a = s.getAsJsonArray("portrait_uv");
                // Exactly four entries are read. A shorter array throws, and a longer one is
                // truncated.
                for (int i = 0; i < 4; i++) uv[i] = a.get(i).getAsInt();
            }
            speakers.put(e.getKey(), new Speaker(
                s.get("name").getAsString(),
                Integer.parseInt(s.get("color").getAsString().replace("#", ""), 16),
                s.has("portrait") ? s.get("portrait").getAsString() : "",
                uv[0], uv[1], uv[2], uv[3]));
        }
        Map<String, Node> nodes = new LinkedHashMap<>();
        for (var e : j.getAsJsonObject("nodes").entrySet()) {
            JsonObject n = e.getValue().getAsJsonObject();
            List<Choice> choices = new ArrayList<>();
            if (n.has("choices")) {
                for (var ce : n.getAsJsonArray("choices")) {
                    JsonObject c = ce.getAsJsonObject();
                    String tag = c.has("tag") ? c.get("tag").getAsString() : "";
                    // Alignment value by explicit field, or by the tag: light +2, dark -2.
                    int align = c.has("align") ? c.get("align").getAsInt()
                              : tag.equals("light") ? 2 : tag.equals("dark") ? -2 : 0;
                    choices.add(new Choice(c.get("text").getAsString(), tag,
                        c.has("next") ? c.get("next").getAsString() : null, align,
                        strings(c, "progress"),
                        c.has("credits") ? c.get("credits").getAsInt() : 0));
                }
            }
            // Speaker and text are required on every node. Its choices list is copied so it cannot
            // change later.
            nodes.put(e.getKey(), new Node(n.get("speaker").getAsString(),
                n.get("text").getAsString(), List.copyOf(choices), strings(n, "progress"),
                n.has("next") ? n.get("next").getAsString() : null));
        }
        List<Trigger> triggers = new ArrayList<>();
        if (j.has("triggers")) for (var te : j.getAsJsonArray("triggers")) {
            JsonObject t = te.getAsJsonObject();
            triggers.add(new Trigger(t.get("npc").getAsString(), t.get("quest").getAsString()));
        }
        // Start is required but not checked against the nodes. An unknown start makes show end the
        // dialogue at once.
        return new Dialogue(id, speakers, j.get("start").getAsString(),
            nodes, List.copyOf(triggers));
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        // A missing key yields an empty list. Non-string elements throw from getAsString.
        if (o.has(key)) for (var e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return List.copyOf(out);
    }
}
