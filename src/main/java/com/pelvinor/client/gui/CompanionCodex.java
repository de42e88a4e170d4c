/*
 * Feeds codex tabs for the optional starwars_* modules into a caller-supplied (tab, lines) sink.
 * addTopics first runs shipped, which sends every page that parses from companion_codex.json
 * resources to the sink and records the mod id behind it. Then addTopics adds a hardcoded tab for
 * each of seven module ids, but only when ModList reports that module loaded and no parsed page
 * came from it. Shipped tabs therefore reach the sink before any builtin tab. A module whose page
 * fails to parse falls back to its builtin text.
 */
package com.pelvinor.client.gui;

import com.pelvinor.PelviNor;
import com.pelvinor.api.CompanionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.neoforged.fml.ModList;

/** Codex topics for the optional starwars_* modules, one tab per loaded module. */
final class CompanionCodex {
    /**
     * Static helper only; never instantiated.
     */
    private CompanionCodex() {}

    /** Adds the pages shipped in companion_codex.json and returns the mod ids they came from
     *  (mapped to their tab), so the builtin topics can skip those mods. */
    private static Map<String, String> shipped(
            BiConsumer<String, List<String>> add) {
        // Keyed by mod id, so a mod with two entries keeps the tab of the later one, while both
        // pages still reach add.
        Map<String, String> ids = new HashMap<>();
        // Each entry pairs the providing mod's id with its parsed JSON; every entry is handled
        // independently inside its own try.
        for (var e : CompanionData.read("data/pelvinor/companion_codex.json")) {
            try {
                // A non-object root throws an IllegalStateException, which the catch below turns
                // into a logged, skipped entry.
                var root = e.json().getAsJsonObject();
                List<String> lines = new ArrayList<>();
                // "topics" is an array of string arrays, flattened in order:
                // [["§eA","a"],["§eB","b"]] becomes ["§eA","a","§eB","b"], the same
                // heading-then-text shape the builtin lists use. A missing "topics" yields null
                // here and throws a NullPointerException.
                for (var t : root.getAsJsonArray("topics"))
                    for (var x : t.getAsJsonArray())
                        lines.add(x.getAsString());
                // add runs before the id is recorded, and a missing "tab" throws before either
                // step. A broken page therefore neither appears nor suppresses the builtin topic.
                add.accept(root.get("tab").getAsString(), lines);
                ids.put(e.modId(), root.get("tab").getAsString());
            } catch (RuntimeException ex) {
                // Logging and moving on means one broken page does not stop the remaining entries.
                PelviNor.LOGGER.error("Codex page from {} is broken", e.modId(), ex);
            }
        }
        return ids;
    }

    /** @param add (tab, lines) */
    static void addTopics(BiConsumer<String, List<String>> add) {
        // Must run before the predicate is built, since the predicate consults the returned ids;
        // this also puts shipped tabs ahead of builtin ones.
        var shippedIds = shipped(add);
        var mods = ModList.get();
        // Example: starwars_droids loaded and shipping a parsed page gives false, so the builtin
        // Droids tab is skipped; loaded without a page gives true; not loaded gives false either
        // way.
        Predicate<String> loadedElsewhere =
                id -> mods.isLoaded(id) && !shippedIds.containsKey(id);
        // A topic shows only while its module is loaded, and a page shipped by that module
        // replaces the builtin one.
        if (loadedElsewhere.test("starwars_syndicate")) {
            // Lines beginning with §e (Minecraft's yellow formatting code) are topic headings,
            // each followed by one body paragraph. List.of hands the sink an unmodifiable list,
            // unlike the ArrayList from shipped pages.
            add.accept("Syndicate", List.of(
                "§eCarbonite",
                "The Carbonite Rifle: hold use on a humanoid until the gauge under the "
                    + "crosshair fills, and they're sealed in a Carbonite Slab. Sneak-use a "
                    + "slab with an empty hand to carry it. Thaw occupants in an Unfreezing "
                    + "Chamber: keep the heat between 20 and 45 °C, hotter causes thermal shock.",

                "§eGuild pucks & the tracking fob",
                "Sneak-use a cantina bounty broker, or take a job at an Underworld Job "
                    + "Board, to get a puck: target, planet, reward and status. Hold a "
                    + "Tracking Fob with it: it beeps faster as you close in and the HUD "
                    + "shows distance and heading. Turn the puck in at a board or broker.",

                "§eReputation",
                "Hutt Cartel, Pyke Syndicate and Crimson Dawn: Hostile, Outsider, Associate, "
                    + "Enforcer, Kingpin. Higher tiers unlock jobs and pay up to 1.6×; "
                    + "helping one syndicate costs you with its rival.",

                "§eJobs",
                "Assassination, debt collection (rough them up, don't kill), extraction "
                    + "(bring them in carbonite) and contraband runs (every jump raises your "
                    + "wanted level).",

                "§eSabacc",
                "Seats 2-4. Get closest to zero over three rounds, with a 1-in-6 Sabacc "
                    + "Shift each round; two sylops make Pure Sabacc."));
        }
        // Each block checks a fixed module id and supplies its own tab title; the title is not
        // derived from the id.
        if (loadedElsewhere.test("starwars_shipyard")) {
            add.accept("Shipyard", List.of(
                "§eShipyard Workbench",
                "Right-click it to work on the nearest ship within 6 blocks: 8 fitting "
                    + "bays, a cargo hold and a smuggler compartment.",

                "§eFittings",
                "Hull plating (more health and armor), a deflector shield generator (soaks "
                    + "70% of each hit, recharges after 5 s), hyperdrives class 3 to 0.5 "
                    + "(fewer ambushes, a chance to outrun one), a laser turret (fires while "
                    + "you have crew aboard), a sensor jammer (60% fewer encounters) and "
                    + "cargo expansions.",

                "§eSmuggling",
                "The smuggler compartment and the Smuggler's Satchel are never scanned by "
                    + "customs.",

                "§eEncounters",
                "Jumps may end in a pirate ambush or an Imperial blockade a few seconds "
                    + "after arrival: more likely with a wanted level or visible contraband. "
                    + "The ship HUD (bottom left) shows hull, shields and fitted systems."));
        }
        if (loadedElsewhere.test("starwars_droids")) {
            add.accept("Droids", List.of(
                "§eBuilding",
                "In a Droid Workshop: a chassis (astromech, protocol, B1 combat, labor or "
                    + "probe), all three cores (motivator, logic core, photoreceptor) and two "
                    + "module slots. Use the packaged droid on a block to switch it on; it "
                    + "imprints on you.",

                "§eRoles",
                "Astromechs repair your gear and slice Imperial Data Vaults. Protocol droids "
                    + "haggle (10% back with traders). B1s patrol and shoot. Labor droids mine "
                    + "around their post. Probe droids mark hostiles and scan for structures.",

                "§eCommanding",
                "The Droid Remote opens a droid's config: follow, stay, guard, work, scan, "
                    + "pack up or sell for parts. Droids never heal on their own: repair them "
                    + "with iron ingots, droid scrap or an iron block.",

                "§eRestraining bolts",
                "Use one on a battle droid, super battle droid or droideka to reprogram it "
                    + "into your own B1 (damaged droids are easier)."));
        }
        if (loadedElsewhere.test("starwars_cantina")) {
            // Here the first heading shares the List.of line, but the heading-then-body order is
            // unchanged.
            add.accept("Cantina", List.of("§eBrewing",
                "Drop ingredients into a Brewing Keg one at a time; it brews for a minute, "
                    + "then fills three glass bottles. Blue milk: milk + blue dye + sugar "
                    + "(regeneration). Corellian ale: 3 wheat + sugar (strength, then "
                    + "nausea). Spotchka: 2 glow berries + cod + sugar (speed and night "
                    + "vision, then weakness).",

                "§eThe band",
                "Bith musicians standing together play their own tune. A band and some "
                    + "regulars move into a cantina the first time you walk in.",

                "§eBar brawls",
                "A strong drink near the regulars, or a punch thrown at one, can set the "
                    + "room off. Fists only: patrons get knocked out, and if you go down you "
                    + "wake up a few credits lighter. Last one standing takes the pot.",

                "§eGames",
                "Pazaak (get to 20 without busting, first to 3 sets) and Dejarik "
                    + "(holomonsters, dice against attack and defence) against the house, "
                    + "for 0 to 250 credits.",

                "§eRooms",
                "Beds don't work on planets: rent a bunk at a cantina (40 ¢ a day) to "
                    + "respawn there."));
        }
        if (loadedElsewhere.test("starwars_holonet")) {
            add.accept("HoloNet", List.of("§eNews",
                "A HoloNet Terminal runs the galactic news: worlds falling to the Empire "
                    + "or liberated, bounties on players with 3+ stars, bosses falling, and "
                    + "each morning's biggest shortages and gluts.",

                "§eExchange",
                "Six trade goods (spice, bacta, Tibanna gas, coaxium, Corusca gems, Wroshyr "
                    + "lumber) whose prices depend on the world, the day and what players "
                    + "have been buying and selling there. Buy where they're cheap, haul "
                    + "them, sell where they're dear. Each row shows the cheapest world and "
                    + "the best buyer.",

                "§eAuctions",
                "List the stack in your hand at a price; anyone at any terminal can buy it. "
                    + "Collect your credits (minus 5%) and unsold items (after 3 days) at any "
                    + "terminal."));
        }
        // The tab title differs from the module name ("Kyber & Trials" for starwars_kyber). A
        // shipped page names its own tab, so its title need not match the builtin one it replaces.
        if (loadedElsewhere.test("starwars_kyber")) {
            add.accept("Kyber & Trials", List.of("§eKyber grottos",
                "Deep underground on every world, small hollows full of kyber in that "
                    + "world's colours: cyan on Hoth, green on Dagobah, orange on Mustafar... "
                    + "Mine with an iron pickaxe or better; the crystals go straight into the "
                    + "Saber Workbench.",

                "§eKyber Shrine",
                "Set a crystal on it and sneak-use with an empty hand: a coloured crystal "
                    + "is bled red (dark side), a red one is healed white (light side).",

                "§eTrials",
                "A Jedi or Sith Trial Holocron takes you to a temple or tomb deep below. "
                    + "Skill: three waves of shades. Insight: Jedi kneel on the pad for 15 s "
                    + "without striking; Sith endure 20 s of pain on the altar. Then the "
                    + "guardian. Pass to learn a new Force power for good."));
        }
        // Last builtin check; a shipped page from a mod outside these seven ids is still added by
        // shipped, just with no builtin counterpart.
        if (loadedElsewhere.test("starwars_housing")) {
            add.accept("Housing", List.of("§ePrefab homes",
                "Moisture Farm, Hoth Outpost and Coruscant Apartment kits: use one on the "
                    + "ground to see the footprint, again to build it.",

                "§eDecoration",
                "Holo Projectors (use to change the hologram, sneak-use for the colour) "
                    + "and Trophy Plaques: hang a carbonite slab, a helmet or a saber. Every "
                    + "three trophies in a base scare off one raider.",

                "§eDefences",
                "A Base Core claims 24 blocks around it. Blaster Turrets shoot hostiles "
                    + "they can see; Shield Generators stop enemy fire and push attackers "
                    + "out. Charge them with power cells or redstone.",

                "§eRaids",
                "With a wanted level, the Empire may raid your base while you're home: "
                    + "bigger with every star. Wipe them out for a reward and a cooler trail."));
        }
    }
}
