/*
 * Loads every hero definition once, at class initialisation, from one JSON resource into an
 * insertion-ordered map keyed by each hero's JSON key, and exposes read-only lookups over it. Load
 * failures are not thrown. Each one is recorded as a line in a problems list and logged, so
 * problems() shows what was skipped.
 */
package com.pelvinor.quest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvinor.PelviNor;
import com.pelvinor.force.ForcePowers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The saga's playable heroes, read from data/pelvinor/heroes.json: their name, skin, kit,
 * and powers. Everything about who they are lives in the file; this class only loads it.
 */
public final class HeroRoster {

    private HeroRoster() {}

    /** One starting kit item. */
    public record Kit(ResourceLocation item, int count) {}

    /** One playable hero, wholly data. */
    public record Hero(String id, String name, ResourceLocation skin, boolean slim,
            List<Kit> kit, List<ForcePowers> powers) {}

    /**
     * Keys are the entries of the file's heroes object, and LinkedHashMap keeps file order, which
     * all() returns.
     */
    private static final Map<String, Hero> HEROES = new LinkedHashMap<>();
    private static final List<String> PROBLEMS = new ArrayList<>();

    static {
        // Runs at class initialisation, so the roster is filled before any static method returns
        // and is never reloaded.
        load();
    }

    /**
     * A null id returns null without touching the map, and an unknown id also gives null.
     */
    public static Hero get(String id) {
        return id == null ? null : HEROES.get(id);
    }

    public static Collection<Hero> all() {
        return Collections.unmodifiableCollection(HEROES.values());
    }

    public static List<String> problems() {
        return Collections.unmodifiableList(PROBLEMS);
    }

    private static void load() {
        try (InputStream in = HeroRoster.class.getResourceAsStream("/data/pelvinor/heroes.json")) {
            if (in == null) {
                problem("missing heroes.json");
                return;
            }
            JsonObject root = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Each hero is built fully before put. A bad field jumps to the outer catch: heroes
            // already put stay, this hero and every later one are skipped, and one problem is
            // recorded.
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("heroes").entrySet()) {
                JsonObject h = e.getValue().getAsJsonObject();
                List<Kit> kit = new ArrayList<>();
                for (JsonElement k : h.getAsJsonArray("kit")) {
                    JsonObject o = k.getAsJsonObject();
                    kit.add(new Kit(ResourceLocation.parse(o.get("item").getAsString()),
                            o.has("count") ? o.get("count").getAsInt() : 1));
                }
                List<ForcePowers> powers = new ArrayList<>();
                for (JsonElement p : h.getAsJsonArray("powers")) {
                    // An unknown power name is recorded and skipped, and the hero still loads with
                    // its other powers.
                    try {
                        powers.add(ForcePowers.valueOf(p.getAsString()));
                    } catch (IllegalArgumentException ex) {
                        problem(e.getKey() + ": unknown power " + p.getAsString());
                    }
                }
                // slim is false unless present and true, and count above defaults to 1. The lists
                // are copied so the record holds unmodifiable lists.
                HEROES.put(e.getKey(), new Hero(e.getKey(), h.get("name").getAsString(),
                        ResourceLocation.parse(h.get("skin").getAsString()),
                        h.has("slim") && h.get("slim").getAsBoolean(),
                        List.copyOf(kit), List.copyOf(powers)));
            }
        } catch (Exception ex) {
            problem("heroes.json: " + ex.getMessage());
        }
    }

    private static void problem(String what) {
        PROBLEMS.add(what);
        PelviNor.LOGGER.error("Heroes: {}", what);
    }
}
