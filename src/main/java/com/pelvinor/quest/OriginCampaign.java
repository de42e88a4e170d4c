/*
 * Builds origin questlines from JSON resources. define resets all state, reads an index of origin
 * ids, then loads each origin's file, registering its missions with QuestManager as a linear chain
 * and mapping each mission to its origin. The lookups answer which origin a quest belongs to,
 * which origin a player has taken through a story-progress flag named after it, and whether a
 * quest is open to them. Errors are collected in a problems list and logged, never thrown out of
 * define.
 */
package com.pelvinor.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Character origin questlines, loaded from data/pelvinor/origins/: an _index.json naming the
 * origins, then one file for each. Each declares which Path its missions favour.
 */
public final class OriginCampaign {

    private static final String ROOT = "/data/pelvinor/origins/";

    private OriginCampaign() {}

    /** One origin: a lookup over added quests, plus the file's own words about it. */
    public record Line(String id, String name, Quest.Path path, String blurb,
                       List<String> missions) {}

    /**
     * Keeps index order, so lines() and originOf(ForceData) follow the index file.
     */
    private static final Map<String, Line> LINES = new LinkedHashMap<>();
    /**
     * Maps each mission id to its origin id. It is filled by load and by gate.
     */
    private static final Map<String, String> LINE_OF = new HashMap<>();
    private static final List<String> PROBLEMS = new ArrayList<>();

    public static Collection<Line> lines() {
        return Collections.unmodifiableCollection(LINES.values());
    }

    public static Line line(String id) {
        return LINES.get(id);
    }

    public static List<String> problems() {
        return Collections.unmodifiableList(PROBLEMS);
    }

    /** The origin line a quest belongs to (or null). */
    public static String originOf(String questId) {
        return LINE_OF.get(questId);
    }

    /** The line the player has taken, by its flag (empty if none). */
    public static String originOf(com.pelvinor.force.ForceData d) {
        // The first origin in index order whose flag is above zero wins, so with two flags set the
        // earlier-listed origin is returned.
        for (String id : LINES.keySet()) {
            if (d.getStoryProgress("origin_" + id) > 0) {
                return id;
            }
        }
        return "";
    }

    /** Origin quests are open only once their line has been taken; other quests always are. */
    public static boolean open(String questId, com.pelvinor.force.ForceData d) {
        String o = LINE_OF.get(questId);
        // Checks the quest's own origin flag, so quests of any taken origin are open, not only
        // those of the origin originOf returns.
        return o == null || d.getStoryProgress("origin_" + o) > 0;
    }

    static void gate(String questId, String origin) {
        LINE_OF.put(questId, origin);
    }

    static void define() {
        // Clearing first lets define run again without stale entries, and it also drops mappings
        // gate added earlier.
        LINES.clear();
        LINE_OF.clear();
        PROBLEMS.clear();
        com.google.gson.JsonObject index = read("_index.json");
        // Without an index nothing loads, and read has already recorded why.
        if (index == null) {
            return;
        }
        for (com.google.gson.JsonElement e : index.getAsJsonArray("origins")) {
            String id = e.getAsString();
            com.google.gson.JsonObject j = read(id + ".json");
            // A missing or unreadable origin file is recorded by read and skipped, and later
            // origins still load.
            if (j == null) {
                continue;
            }
            try {
                load(id, j);
            } catch (RuntimeException ex) {
                // Failures are caught per origin. Missions registered before the failure stay
                // registered with their LINE_OF entries, and no Line is added for that origin.
                problem(id + ".json: " + ex.getMessage());
            }
        }
    }

    private static void load(String id, com.google.gson.JsonObject j) {
        String name = j.get("name").getAsString();
        // path defaults to NEUTRAL, and an unknown name makes valueOf throw, ending this origin's
        // load.
        Quest.Path path = Quest.Path.valueOf(j.has("path") ? j.get("path").getAsString() : "NEUTRAL");
        String chapter = "Origin — " + name;
        List<String> ids = new ArrayList<>();
        String prev = null;
        int col = 0;
        for (com.google.gson.JsonElement me : j.getAsJsonArray("missions")) {
            com.google.gson.JsonObject m = me.getAsJsonObject();
            String mid = m.get("id").getAsString();
            List<Quest.Objective> obj = new ArrayList<>();
            for (com.google.gson.JsonElement oe : m.getAsJsonArray("objectives")) {
                com.google.gson.JsonObject o = oe.getAsJsonObject();
                obj.add(new Quest.Objective(o.get("progress").getAsString(), o.get("text").getAsString(),
                        o.has("count") ? o.get("count").getAsInt() : 1));
            }
            com.google.gson.JsonObject r = m.getAsJsonObject("rewards");
            List<String> text = new ArrayList<>();
            if (r.has("text")) {
                for (com.google.gson.JsonElement t : r.getAsJsonArray("text")) {
                    text.add(t.getAsString());
                }
            }
            List<java.util.function.Supplier<net.minecraft.world.item.ItemStack>> items = new ArrayList<>();
            if (r.has("items")) {
                for (com.google.gson.JsonElement ie : r.getAsJsonArray("items")) {
                    com.google.gson.JsonObject io = ie.getAsJsonObject();
                    net.minecraft.resources.ResourceLocation rl =
                            net.minecraft.resources.ResourceLocation.parse(io.get("item").getAsString());
                    int count = io.has("count") ? io.get("count").getAsInt() : 1;
                    // Item lookup is deferred into the supplier, so the registry is consulted only
                    // when the reward is built. An unregistered id then gives an empty stack.
                    items.add(() -> {
                        net.minecraft.world.item.Item it = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
                        return it == net.minecraft.world.item.Items.AIR ? net.minecraft.world.item.ItemStack.EMPTY
                                : new net.minecraft.world.item.ItemStack(it, count);
                    });
                }
            }
            int credits = r.has("credits") ? r.get("credits").getAsInt() : 0;
            // Each mission requires only the one before it, and the first requires none. col % 3
            // cycles 0, 1, 2 by position, so the fourth mission passes 0 again. xp defaults to
            // 200, and alignment and credits default to 0.
            QuestManager.origin(mid, chapter, m.get("title").getAsString(), m.get("text").getAsString(),
                    path, col % 3, prev == null ? List.of() : List.of(prev),
                    obj, text, r.has("xp") ? r.get("xp").getAsInt() : 200,
                    r.has("alignment") ? r.get("alignment").getAsInt() : 0, items, credits);
            LINE_OF.put(mid, id);
            ids.add(mid);
            prev = mid;
            col++;
        }
        // The Line is added only after every mission loaded, with an empty blurb if the file has
        // none.
        LINES.put(id, new Line(id, name, path,
                j.has("blurb") ? j.get("blurb").getAsString() : "", List.copyOf(ids)));
    }

    private static com.google.gson.JsonObject read(String name) {
        try (java.io.InputStream in = OriginCampaign.class
                .getResourceAsStream(ROOT + name)) {
            if (in == null) {
                problem("missing origin file " + name);
                return null;
            }
            // A parse failure or a non-object root is recorded and returned as null, so callers
            // only test for null.
            return com.google.gson.JsonParser.parseReader(
                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) {
            problem(name + ": " + ex.getMessage());
            return null;
        }
    }

    private static void problem(String what) {
        PROBLEMS.add(what);
        com.pelvinor.PelviNor.LOGGER.error("Origin questlines: {}", what);
    }
}
