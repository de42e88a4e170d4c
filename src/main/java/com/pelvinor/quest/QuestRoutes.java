package com.pelvinor.quest;

import java.util.Locale;
import java.util.Map;

/**
 * Turns quest objectives into places the player can travel to: for each objective it works out a
 * dimension and, where known, a named place, so the Saga menu can give a direction.
 */
public final class QuestRoutes {

    private QuestRoutes() {}

    /**
     * A destination. `dimension` is a registry id (`pelvinor:tatooine`), or null when no single world
     * applies. `anyPlanet` marks chapters that can be played on any planet.
     */
    public record Route(String dimension, boolean anyPlanet, String place) {
        public static final Route ANYWHERE = new Route(null, false, "");
    }

    /** The worlds an objective key or text can name. */
    private static final String[] WORLDS = {
            "tatooine", "hoth", "endor", "mustafar", "dagobah", "kamino", "coruscant", "naboo",
            "kashyyyk", "jakku", "yavin4", "bogano", "korriban", "exegol", "kef_bir", "kijimi",
            "pasaana", "crait", "cantonica", "ahch_to", "starkiller", "takodana", "vandor",
            "corellia", "scarif", "eadu", "jedha", "bespin", "utapau", "geonosis", "space"
    };

    /** Objective key -> the named place within its world. */
    private static final Map<String, String> PLACES = Map.of(
            "missions_temple", "the Jedi Temple Archives",
            "talk_obi_wan", "the Jedi Temple",
            "talk_ahsoka", "the Jedi Temple"
    );

    /** Objectives whose world cannot be read off the key: objective key -> world path. */
    private static final Map<String, String> KNOWN = Map.ofEntries(
            Map.entry("missions_temple", "coruscant"),
            Map.entry("deathstar_boarded", "space"),
            Map.entry("plans_stolen", "death_star"),
            Map.entry("plans_escaped", "death_star"),
            Map.entry("talk_leia", "death_star"),
            Map.entry("trench_run", "space"),
            Map.entry("throne_victory", "space"),
            Map.entry("kill_rancor", "tatooine"),
            Map.entry("talk_jabba", "tatooine"),
            Map.entry("talk_r2d2", "tatooine"),
            Map.entry("cave_vision", "dagobah"),
            Map.entry("meditations", "dagobah"),
            Map.entry("talk_yoda", "dagobah"),
            Map.entry("kyber_sacrificed", "mustafar"),
            Map.entry("hoth_minutes", "hoth"),
            Map.entry("boonta_eve", "tatooine"),
            Map.entry("corellia_escaped", "corellia"),
            Map.entry("coaxium_stolen", "vandor"),
            Map.entry("jedha_ambush", "jedha"),
            Map.entry("eadu_sabotage", "eadu"),
            Map.entry("scarif_beach", "scarif"),
            Map.entry("plans_sent", "scarif"),
            // The Sequel chapters.
            Map.entry("niima_escape", "jakku"),
            Map.entry("castle_defended", "takodana"),
            Map.entry("skywalker_saber", "takodana"),
            Map.entry("shield_down", "starkiller"),
            Map.entry("oscillator_blown", "starkiller"),
            Map.entry("kylo_scarred", "starkiller"),
            Map.entry("island_meditated", "ahch_to"),
            Map.entry("fathier_escape", "cantonica"),
            Map.entry("crait_held", "crait"),
            Map.entry("crait_escape", "crait"),
            Map.entry("pasaana_chase", "pasaana"),
            Map.entry("droid_memory", "kijimi"),
            Map.entry("kijimi_escape", "kijimi"),
            Map.entry("kef_bir_duel", "kef_bir"),
            Map.entry("exegol_victory", "exegol"),
            Map.entry("atat_tripped", "hoth"),
            Map.entry("kill_tie_fighter", "space"),
            Map.entry("bounty_kill_tie_fighter", "space")
    );

    /** Where objective `o` of quest `q` takes place. */
    public static Route route(Quest q, Quest.Objective o) {
        // A chapter block decides when there is one: an explicit objective dimension first, then a
        // `visit_` key that names a world, otherwise the chapter's own dimension.
        FilmCampaign.Chapter ch = FilmCampaign.chapter(q.id());
        // With no chapter block the route comes from infer() and the PLACES table instead of the
        // chapter's location.
        if (ch != null) {
            // An objective's own dimension beats everything else, including an any-planet chapter,
            // so a single fixed step can still be pinned to one world.
            for (FilmCampaign.Objective co : ch.objectives()) {
                if (co.key().equals(o.key()) && co.dimension() != null) {
                    return new Route(co.dimension(), false, ch.where().place());
                }
            }
            String inferred = infer(o);
            // Anything that is not an explicit `visit_` lives where the chapter lives.
            if (ch.where().anyPlanet()) return new Route(null, true, ch.where().place());
            // Only visit_ keys may move the route off the chapter's world; a KNOWN entry or a
            // world named in the text is computed but ignored here.
            String dim = inferred != null && o.key().startsWith("visit_") ? inferred : ch.where().dimension();
            return new Route(dim, false, ch.where().place());
        }
        String dim = infer(o);
        // A named place in a quest that also asks to visit Coruscant is on Coruscant.
        if (dim == null && PLACES.containsKey(o.key())
                && q.objectives().stream().anyMatch(x -> x.key().equals("visit_coruscant"))) {
            dim = "pelvinor:coruscant";
        }
        // A named place with no dimension is dropped, because ANYWHERE has an empty place.
        return dim == null
                ? Route.ANYWHERE
                : new Route(dim, false, PLACES.getOrDefault(o.key(), ""));
    }

    /** Guesses the dimension of an objective from its key, then from its text; null if none. */
    private static String infer(Quest.Objective o) {
        // KNOWN keys are all lower case, so a mixed-case objective key still matches.
        String k = o.key().toLowerCase(Locale.ROOT);
        // KNOWN wins over the prefix rule; for example "missions_temple" maps to
        // "pelvinor:coruscant".
        if (KNOWN.containsKey(k)) return "pelvinor:" + KNOWN.get(k);
        // `visit_x` / `discover_x` name their world outright.
        for (String prefix : new String[]{"visit_", "discover_"}) {
            if (k.startsWith(prefix)) {
                String w = k.substring(prefix.length());
                // A prefix followed by an unlisted name, such as "visit_death_star", falls through
                // to the text search because death_star is not in WORLDS.
                if (isWorld(w)) return "pelvinor:" + w;
            }
        }
        // Fall back on the words around it.
        String t = o.text().toLowerCase(Locale.ROOT);
        // WORLDS is scanned in array order and the first hit wins, so the order decides text that
        // names two worlds.
        for (String w : WORLDS) {
            // Only "on x" or "(x" counts, so a world named in passing elsewhere in the text is
            // ignored; a prefix still matches, so "on hothx" gives hoth.
            if (t.contains("on " + w) || t.contains("(" + w)) return "pelvinor:" + w;
        }
        return null;
    }

    private static boolean isWorld(String w) {
        for (String x : WORLDS) if (x.equals(w)) return true;
        return false;
    }

    /** Why the player is doing this quest: the chapter's own line, or the description's first sentence. */
    public static String why(Quest q) {
        FilmCampaign.Chapter ch = FilmCampaign.chapter(q.id());
        if (ch != null && !ch.why().isEmpty()) return ch.why();
        // Otherwise the first sentence of the description.
        String d = q.description().getString();
        // The split needs a dot followed by a space, so a final full stop at the very end does not
        // split the text.
        int dot = d.indexOf(". ");
        // dot > 0 means a description that starts with ". " or has no such break comes back whole;
        // "Go. Now." gives "Go.".
        return dot > 0 ? d.substring(0, dot + 1) : d;
    }

    /** The display name of a world. */
    public static String worldName(String dimension) {
        if (dimension == null) return "";
        // With no colon, indexOf returns -1 and the whole string is used as the path.
        String path = dimension.substring(dimension.indexOf(':') + 1);
        if (path.equals("space")) return "Deep Space";
        if (path.equals("death_star")) return "the Death Star";
        if (path.equals("overworld")) return "your homeworld";
        // Names the generic fallback below would get wrong.
        if (path.equals("yavin4")) return "Yavin 4";
        if (path.equals("bogano")) return "Bogano";
        if (path.equals("korriban")) return "Korriban";
        if (path.equals("exegol")) return "Exegol";
        if (path.equals("kef_bir")) return "Kef Bir";
        if (path.equals("kijimi")) return "Kijimi";
        if (path.equals("pasaana")) return "Pasaana";
        if (path.equals("crait")) return "Crait";
        if (path.equals("cantonica")) return "Cantonica";
        if (path.equals("ahch_to")) return "Ahch-To";
        if (path.equals("starkiller")) return "Starkiller Base";
        if (path.equals("takodana")) return "Takodana";
        if (path.equals("vandor")) return "Vandor";
        if (path.equals("corellia")) return "Corellia";
        if (path.equals("scarif")) return "Scarif";
        if (path.equals("eadu")) return "Eadu";
        if (path.equals("jedha")) return "Jedha";
        if (path.equals("bespin")) return "Bespin";
        if (path.equals("utapau")) return "Utapau";
        if (path.equals("geonosis")) return "Geonosis";
        // The generic form only capitalises the first letter and turns underscores into spaces, so
        // "ahch_to" would come out "Ahch to"; an empty path makes charAt throw.
        return Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
    }

    /** How to get to a world. */
    public static String travelHint(String dimension) {
        // Unlike worldName, a null dimension is not handled here and throws.
        String path = dimension.substring(dimension.indexOf(':') + 1);
        return switch (path) {
            case "space" -> "Reach orbit: fly a starfighter straight up past the clouds, or press H in a ship";
            case "death_star" -> "Board the Death Star: fly into the tractor beam on its hull in Deep Space";
            default -> "Travel to " + worldName(dimension) + ": press H in a ship or use a Hyperspace Beacon";
        };
    }
}
