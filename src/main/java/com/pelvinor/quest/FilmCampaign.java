package com.pelvinor.quest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvinor.PelviNor;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.LightsaberItem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The film campaign: films and their chapters loaded from data/pelvinor/campaign/.
 * Each chapter carries its beats, scene, objectives and rewards, and is defined as a quest.
 * Saga modes order the films; a film's entry chapter then requires the previous film's exit.
 */
public final class FilmCampaign {
    private FilmCampaign() {}

    private static final String ROOT = "/data/pelvinor/campaign/";

    /** One beat of a chapter: its type (see BEAT_TYPES) and its text. */
    public record Beat(String type, String text) {}

    public record ItemReward(ResourceLocation item, int count, boolean lit) {}
    /** An objective: the progress key, its line, the count it waits on and an optional dimension. */
    public record Objective(String key, String text, int count, String dimension) {}
    /** Where a chapter happens: a dimension, "any planet", or a place named in prose. */
    public record Where(String dimension, boolean anyPlanet, String place) {}

    /** A chapter's scene: the builder that makes it, its title card and the builder's arguments. */
    public record Scene(String builder, String title, String subtitle, JsonObject args) {}

    public record Chapter(String id, String film, String title, String text, String why,
                          Where where, Scene scene, int column, List<String> requires,
                          List<Beat> beats, List<Objective> objectives,
                          List<String> rewardText, int xp, List<ItemReward> items,
                          int forceLevels, String forceLevelsTitle, boolean sagaTitle,
                          boolean finale, List<String> impliedBy, List<String> heroes,
                          int par, List<String> replayReset, String condition) {}

    /** Opening crawl: episode, title and the text lines. */
    public record Crawl(String episode, String title, List<String> text) {}

    public record Film(String id, String title, Crawl crawl,
                       List<Chapter> chapters, String exit, boolean standalone) {}

    /** The beat types a chapter may use. */
    public static final Set<String> BEAT_TYPES = Set.of(
        "cinematic", "combat", "traversal", "stealth", "vehicle", "puzzle",
        "dialogue", "setpiece", "boss", "chase", "escape", "explore");

    private static final List<Film> FILMS = new ArrayList<>();
    private static final Map<String, Chapter> CHAPTERS = new LinkedHashMap<>();
    private static final List<String> PROBLEMS = new ArrayList<>();

    public static List<Film> films() { return Collections.unmodifiableList(FILMS); }
    public static Chapter chapter(String id) { return CHAPTERS.get(id); }
    public static Collection<Chapter> chapters() { return Collections.unmodifiableCollection(CHAPTERS.values()); }

    public static Film film(String id) {
        for (Film f : FILMS) if (f.id().equals(id)) return f;
        return null;
    }

    /** Film id order per saga mode id, read from the index's "orders". */
    private static final Map<String, List<String>> ORDERS = new HashMap<>();

    /** Film order of a saga: the mode's listed films first, then the rest in load order;
     *  standalone films are left out. FREE has no order at all. */
    public static List<Film> filmsIn(SagaMode mode) {
        // FREE has no film order, so under FREE requires gives entry chapters no prerequisite and
        // notBefore always holds.
        if (mode == SagaMode.FREE) return List.of();
        List<Film> out = new ArrayList<>();
        // Listed ids that are unknown are skipped, and a repeated id is added only once.
        for (String id : ORDERS.getOrDefault(mode.id, List.of())) {
            Film f = film(id);
            if (f != null && !out.contains(f)) out.add(f);
        }
        for (Film f : FILMS) if (!out.contains(f)) out.add(f); // films the order doesn't name follow
        // Standalone films are removed after the merge, so naming one in an order has no effect.
        out.removeIf(Film::standalone);
        return out;
    }

    /** A film's entry chapter: one whose prerequisites name no chapter of its own film. */
    public static boolean isEntry(Chapter c) {
        Film f = film(c.film());
        if (f == null) return false;
        Set<String> own = new HashSet<>();
        for (Chapter x : f.chapters()) own.add(x.id());
        // A requirement may list alternatives separated by '|'. If any one of them belongs to the
        // film, the chapter is not an entry.
        for (String r : c.requires())
            for (String alt : r.split("\\|"))
                if (own.contains(alt)) return false;
        return true;
    }

    /** Prerequisites under a mode's routing: an entry chapter of a non-standalone film
     *  requires the previous film's exit chapter; everything else uses the data. */
    public static List<String> requires(Chapter c, SagaMode mode) {
        // film() cannot be null here, because isEntry already returned false for chapters of
        // unknown films.
        if (!isEntry(c) || film(c.film()).standalone()) return c.requires();
        List<Film> order = filmsIn(mode);
        int at = order.indexOf(film(c.film()));
        // The first film in the order, or a film missing from it (index -1), gets no prerequisite.
        // Otherwise the prerequisite is the previous film's exit.
        return at <= 0 ? List.of() : List.of(order.get(at - 1).exit());
    }

    /** True when a does not come before b in the chosen order — or when the order has no
     *  opinion. */
    public static boolean notBefore(String a, String b, SagaMode mode) {
        Chapter ca = chapter(a), cb = chapter(b);
        if (ca == null || cb == null || ca.film().equals(cb.film())) return true;
        List<Film> order = filmsIn(mode);
        int ia = order.indexOf(film(ca.film())), ib = order.indexOf(film(cb.film()));
        // Equal indices only arise for the same film, which returned earlier, so ia >= ib here
        // means a's film comes after b's.
        return ia < 0 || ib < 0 || ia >= ib;
    }
    /** Problems found while loading. */
    public static List<String> problems() { return Collections.unmodifiableList(PROBLEMS); }

    /** Loads the campaign and defines every chapter as a quest. */
    static void define() {
        // Chapters are defined as quests with their raw data requires, not the mode-routed list;
        // routing is applied through requires(Chapter, SagaMode).
        load();
        for (Film f : FILMS) {
            for (Chapter c : f.chapters()) {
                List<Quest.Objective> obj = c.objectives().stream()
                    .map(o -> new Quest.Objective(o.key(), o.text(), o.count())).toList();
                List<Supplier<ItemStack>> stacks = c.items().stream()
                    .map(FilmCampaign::stack).toList();
                // The 0 passes no second reward amount. The action is null when the chapter has no
                // scripted grants.
                QuestManager.episode(c.id(), f.title(), c.title(), c.text(),
                    c.column(), c.requires(), obj, c.rewardText(), c.xp(), 0,
                    action(c), stacks);
            }
        }
    }

    private static Supplier<ItemStack> stack(ItemReward r) {
        return () -> {
            Item item = BuiltInRegistries.ITEM.get(r.item());
            // A failed registry lookup gives AIR here, so an unknown id produces an empty stack
            // plus a log entry and does not throw.
            if (item == Items.AIR) {
                // Resolved at grant time, not load time.
                PelviNor.LOGGER.error("Campaign reward {} is not a registered item", r.item());
                return ItemStack.EMPTY;
            }
            ItemStack s = new ItemStack(item, r.count());
            return r.lit() ? LightsaberItem.lit(s) : s;
        };
    }

    /** The scripted grants: Force levels and the saga title; null when a chapter has neither. */
    private static Consumer<ServerPlayer> action(Chapter c) {
        // When this returns null, QuestManager gets no action for the chapter.
        if (c.forceLevels() <= 0 && !c.sagaTitle()) return null;
        return p -> {
            ForceData d = ForceData.get(p);
            if (c.forceLevels() > 0) {
                d.setLevel(d.getLevel() + c.forceLevels());
                d.save(p);
                p.sendSystemMessage(Component.literal("§b✦ " + c.forceLevelsTitle()
                    + " §7(Force level +" + c.forceLevels() + ")"));
            }
            if (c.sagaTitle()) {
                // Only a negative alignment gives the Sith title; zero counts as Jedi. The key
                // becomes, for example, "title_jedi_master".
                String t = d.getAlignment() < 0 ? "Dark Lord of the Sith" : "Jedi Master";
                d.recordStoryProgress("title_" + t.replace(' ', '_').toLowerCase(Locale.ROOT), 1);
                d.save(p);
                // The title is announced to every player on the server, not only to the one who
                // earned it.
                p.server.getPlayerList().broadcastSystemMessage(Component.literal(
                    "§6✦ " + p.getName().getString() + " is now a §l" + t + "§6."), false);
            }
        };
    }

    // ---- loading ------------------------------------------------------------

    private static void load() {
        FILMS.clear();
        CHAPTERS.clear();
        PROBLEMS.clear();
        JsonObject index = read("_index.json");
        if (index == null) return;
        for (var e : index.getAsJsonArray("films")) {
            String file = e.getAsString();
            JsonObject json = read(file + ".json");
            if (json == null) continue;
            try { FILMS.add(film(file, json)); }
            catch (RuntimeException ex) { problem(file + ".json: " + ex.getMessage()); }
        }
        // Duplicate ids across films would silently overwrite a chapter — report it.
        for (Film f : FILMS) for (Chapter c : f.chapters()) {
            if (CHAPTERS.put(c.id(), c) != null) problem("duplicate chapter id " + c.id());
        }
        ORDERS.clear();
        // ORDERS is filled last, but only after the index has been read. A missing index returns
        // early and leaves old orders in place.
        if (index.has("orders")) {
            for (var e : index.getAsJsonObject("orders").entrySet())
                ORDERS.put(e.getKey(), strings(e.getValue().getAsJsonArray()));
        }
    }

    private static JsonObject read(String name) {
        try (InputStream in = FilmCampaign.class.getResourceAsStream(ROOT + name)) {
            if (in == null) { problem("missing campaign file " + name); return null; }
            return JsonParser.parseReader(
                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) { problem(name + ": " + ex.getMessage()); return null; }
    }

    private static void problem(String what) {
        PROBLEMS.add(what);
        PelviNor.LOGGER.error("Film campaign: {}", what);
    }

    private static Film film(String id, JsonObject j) {
        Crawl crawl = null;
        if (j.has("crawl")) {
            JsonObject c = j.getAsJsonObject("crawl");
            crawl = new Crawl(str(c, "episode", ""), str(c, "title", ""),
                strings(c.getAsJsonArray("text")));
        }
        String title = req(j, "title");
        List<Chapter> chapters = new ArrayList<>();
        for (var e : j.getAsJsonArray("chapters")) chapters.add(chapter(str(j, "id", id), e.getAsJsonObject()));
        // The exit defaults to the last chapter, or to "" for a film with no chapters. A file may
        // also set its own id apart from its file name.
        return new Film(str(j, "id", id), title, crawl, List.copyOf(chapters),
            str(j, "exit", chapters.isEmpty() ? "" : chapters.get(chapters.size() - 1).id()),
            j.has("standalone") && j.get("standalone").getAsBoolean());
    }

    private static Chapter chapter(String film, JsonObject c) {
        String id = req(c, "id");
        JsonObject w = c.has("where") ? c.getAsJsonObject("where") : new JsonObject();
        Where where = new Where(str(w, "dimension", null),
            w.has("any_planet") && w.get("any_planet").getAsBoolean(),
            str(w, "place", ""));
        List<Beat> beats = new ArrayList<>();
        if (c.has("beats")) for (var e : c.getAsJsonArray("beats")) {
            JsonObject b = e.getAsJsonObject();
            beats.add(new Beat(req(b, "type"), str(b, "text", "")));
        }
        List<Objective> objectives = new ArrayList<>();
        // "objectives" is required; a chapter without it throws and drops the whole film.
        for (var e : c.getAsJsonArray("objectives")) {
            JsonObject o = e.getAsJsonObject();
            objectives.add(new Objective(req(o, "progress"), req(o, "text"),
                o.has("count") ? o.get("count").getAsInt() : 1,
                str(o, "dimension", null)));
        }
        JsonObject r = c.has("rewards") ? c.getAsJsonObject("rewards") : new JsonObject();
        List<ItemReward> items = new ArrayList<>();
        if (r.has("items")) for (var e : r.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            // ResourceLocation.parse throws on a malformed id, which drops the whole film. An id
            // that is well formed but not registered fails only later, at grant time.
            items.add(new ItemReward(ResourceLocation.parse(req(i, "item")),
                i.has("count") ? i.get("count").getAsInt() : 1,
                i.has("lit") && i.get("lit").getAsBoolean()));
        }
        Scene scene = null;
        if (c.has("scene")) {
            JsonObject sc = c.getAsJsonObject("scene");
            scene = new Scene(req(sc, "builder"), str(sc, "title", ""), str(sc, "subtitle", ""),
                sc.has("args") ? sc.getAsJsonObject("args") : new JsonObject());
        }
        // The defaults are column 1, par 600, xp 0 and an objective count of 1. The "if" condition
        // defaults to "".
        return new Chapter(id, film, req(c, "title"), req(c, "text"),
            str(c, "why", ""), where, scene,
            c.has("column") ? c.get("column").getAsInt() : 1,
            c.has("requires") ? strings(c.getAsJsonArray("requires")) : List.of(),
            List.copyOf(beats), List.copyOf(objectives),
            r.has("text") ? strings(r.getAsJsonArray("text")) : List.of(),
            r.has("xp") ? r.get("xp").getAsInt() : 0,
            List.copyOf(items),
            r.has("force_levels") ? r.get("force_levels").getAsInt() : 0,
            str(r, "force_levels_title", ""),
            r.has("saga_title") && r.get("saga_title").getAsBoolean(),
            c.has("finale") && c.get("finale").getAsBoolean(),
            c.has("implied_by") ? strings(c.getAsJsonArray("implied_by")) : List.of(),
            c.has("heroes") ? strings(c.getAsJsonArray("heroes")) : List.of(),
            c.has("par") ? c.get("par").getAsInt() : 600,
            c.has("replay_reset") ? strings(c.getAsJsonArray("replay_reset")) : List.of(),
            str(c, "if", ""));
    }

    private static String req(JsonObject o, String key) {
        // The message quotes the object's "id" when it has one, so errors can name the offending
        // chapter.
        if (!o.has(key)) throw new IllegalArgumentException("missing \"" + key + "\" in " + o.get("id"));
        return o.get(key).getAsString();
    }

    private static String str(JsonObject o, String key, String def) {
        // An explicit JSON null counts as absent, so callers get the default.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (var e : a) out.add(e.getAsString());
        return List.copyOf(out);
    }
}
