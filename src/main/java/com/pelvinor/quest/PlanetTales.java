/*
 * Builds a fixed set of planet mini-quests as three-step chains and serves the matching rumour
 * line. `define()` records every tale through `tale()` into the shared static `BY_PLANET` map,
 * then walks each planet's list in order. For each tale it hands `QuestManager.tale` a chapter
 * name, a column index and the previous tale's id as its prerequisite. `rumor()` reads the same
 * map with a player's `ForceData` to choose text. The map is only filled by `define()`, so before
 * that call every planet gets the fallback line.
 */
package com.pelvinor.quest;

import com.pelvinor.force.ForceData;
import com.pelvinor.item.ArmorSets;
import com.pelvinor.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Per-planet mini-quests. Each planet gets a chain of tales, each with a rumour line that is shown
 * until the tale is completed.
 */
public final class PlanetTales {

    /**
     * Only static members are used, so no instances are ever made.
     */
    private PlanetTales() {}

    /**
     * Holds one tale until registration. `obj` and `items` are passed unchanged to
     * `QuestManager.tale`, and `rumor` is read only by `rumor()`.
     */
    record Tale(String id, String planet, String title, String text, String rumor,
                List<Quest.Objective> obj, int credits, List<Supplier<ItemStack>> items) {}

    /**
     * `LinkedHashMap` keeps planets in first-definition order, and each list keeps its tales in
     * call order. That order sets both the prerequisite chain and which rumour is shown first.
     */
    private static final Map<String, List<Tale>> BY_PLANET = new LinkedHashMap<>();

    /**
     * Shorthand for a `Quest.Objective`: event key, display text, required count. A key can repeat
     * across tales, as `kill_stormtrooper` does with counts 12, 20 and 25.
     */
    private static Quest.Objective obj(String key, String text, int count) {
        return new Quest.Objective(key, text, count);
    }

    /**
     * The generic varargs array is only copied into `List.of`, which is why the heap-pollution
     * warning can be suppressed here.
     */
    @SafeVarargs
    private static void tale(String planet, String id, String title, String text, String rumor,
                             List<Quest.Objective> objectives, int credits, Supplier<ItemStack>... rewards) {
        // The first tale for a planet creates its list and later ones append, so call order within
        // a planet is chain order. `List.of(rewards)` gives an unmodifiable list and rejects null
        // suppliers.
        BY_PLANET.computeIfAbsent(planet, k -> new ArrayList<>())
                .add(new Tale(id, planet, title, text, rumor, objectives, credits, List.of(rewards)));
    }

    /**
     * Wraps an item source and a count in a supplier. The item is resolved only when the supplier
     * is called, not when `define()` runs, and each call yields a new `ItemStack`.
     */
    private static Supplier<ItemStack> stack(Supplier<? extends ItemLike> item, int count) {
        return () -> new ItemStack(item.get(), count);
    }

    /**
     * Every call appends its tales to `BY_PLANET` and then registers what the map holds. Tales
     * must be declared here before the loop below runs for them to be registered.
     */
    static void define() {
        // ==================== TATOOINE ====================
        tale("tatooine", "tale_tatooine_1", "Water Debt",
                "The moisture farmers past Anchorhead owe the Hutts more water than they can wring from the sky. Hear them out.",
                "Farmers out by Anchorhead can't pay their water debt to the Hutts. Talk to a few of us — maybe you can help.",
                List.of(obj("talk_citizen_tatooine", "Talk to Tatooine locals", 3)), 150,
                stack(ModItems.CANTEEN::get, 1), stack(ModItems.BLUE_MILK::get, 3));
        // A tale may carry several objectives. This one needs one Jawa conversation plus five
        // sales on Tatooine.
        tale("tatooine", "tale_tatooine_2", "Jawa Junk",
                "The Jawas saw who has been stealing the farmers' vaporators. They only talk to paying customers.",
                "The Jawas saw who's been stealing vaporators. Sell them some scrap and they'll talk.",
                List.of(obj("talk_jawa", "Talk to a Jawa", 1), obj("sold_tatooine", "Sell goods on Tatooine", 5)), 350,
                stack(ModItems.BLASTER_PISTOL::get, 1));
        // `ArmorSets.piece` is a method call rather than a registry supplier, so it is wrapped in
        // a lambda. That defers the lookup to reward time like the other rewards.
        tale("tatooine", "tale_tatooine_3", "The Hutt's Price",
                "It was the Empire all along, 'requisitioning' water for the excavation. Break their patrols and the Hutts will forgive the debt.",
                "Imperials are taking the water for their dig. Whoever drives them off will be a hero around here.",
                List.of(obj("kill_stormtrooper", "Defeat stormtroopers", 12)), 800,
                stack(() -> ArmorSets.piece("sandtrooper", 0), 1));

        // ==================== NABOO ====================
        tale("naboo", "tale_naboo_1", "Welcome to Theed",
                "The royal city is full of stories. Walk its plazas and listen.",
                "You're new in Theed? Talk to people — the city has a way of finding work for newcomers.",
                List.of(obj("talk_citizen_naboo", "Talk to the people of Naboo", 3)), 150,
                stack(() -> Items.GOLDEN_CARROT, 4));
        // The rumour text asks players to buy from the markets, and the matching objective key is
        // `trade_naboo`.
        tale("naboo", "tale_naboo_2", "The Gungan Accord",
                "The Gungans and the city folk are arguing about trade again. Be the go-between.",
                "The Gungans are upset about trade again. Talk to them and buy a little from our markets — show them we're fair.",
                List.of(obj("talk_gungan", "Talk to Gungans", 2), obj("trade_naboo", "Buy goods on Naboo", 2)), 350,
                stack(ModItems.BACTA_PATCH::get, 3));
        // Two reward suppliers become a two-element `items` list for this tale.
        tale("naboo", "tale_naboo_3", "Droid Remnants",
                "Old Trade Federation droids have reactivated in the hills. Queen's orders: scrap them.",
                "Battle droids have woken up in the hills. The Queen will reward anyone who clears them out.",
                List.of(obj("kill_battle_droid", "Destroy battle droids", 12)), 800,
                stack(() -> ArmorSets.piece("rebel_pilot", 1), 1),
                stack(ModItems.PURPLE_LIGHTSABER::get, 1));

        // ==================== CORUSCANT ====================
        tale("coruscant", "tale_coruscant_1", "Five Thousand Levels",
                "Coruscant runs on rumours. Learn the city from the people in it.",
                "First time on Coruscant? Talk to the locals. Everyone here knows something.",
                List.of(obj("talk_citizen_coruscant", "Talk to Coruscanti", 4)), 150,
                stack(ModItems.CREDIT_STICK::get, 1));
        // Both objectives are single conversations with named characters. The key `talk_yoda` is
        // reused by the first Dagobah tale.
        tale("coruscant", "tale_coruscant_2", "The Council Awaits",
                "Climb the Temple's central spire. The Masters are waiting in the council chamber.",
                "The Jedi Council still meets at the top of the Temple spire. Master Windu wants to see anyone the Force brings here.",
                List.of(obj("talk_mace_windu", "Speak with Mace Windu", 1), obj("talk_yoda", "Speak with Yoda", 1)), 400,
                stack(() -> ArmorSets.piece("jedi", 1), 1));
        // Mixes a talk objective with a kill objective. The `kill_stormtrooper` count of 20 sits
        // between Tatooine's 12 and Endor's 25.
        tale("coruscant", "tale_coruscant_3", "Keeper of the Younglings",
                "The younglings need a protector while the Order rebuilds. Clear the Imperials out of the Temple district.",
                "The younglings are frightened — Imperial patrols keep coming closer to the Temple.",
                List.of(obj("talk_youngling", "Reassure younglings", 3),
                        obj("kill_stormtrooper", "Defeat stormtroopers", 20)), 900,
                stack(ModItems.YELLOW_LIGHTSABER::get, 1));

        // ==================== HOTH ====================
        tale("hoth", "tale_hoth_1", "Supply Run",
                "Echo Base's survivors are starving. Trade with them to keep the outpost alive.",
                "We're short on everything out here. Buy what you can, it all helps the outpost.",
                List.of(obj("trade_hoth", "Trade on Hoth", 3)), 200,
                stack(ModItems.RATION_PACK::get, 4));
        // The required count of 5 is read as minutes, as the objective text states. The credit
        // reward is 350.
        tale("hoth", "tale_hoth_2", "Cold Blood",
                "Prove you can survive the ice long enough to scout the ridge.",
                "Nobody lasts out on the ridge. Prove you can survive the cold, and we'll trust you with the next job.",
                List.of(obj("hoth_minutes", "Survive on Hoth (minutes)", 5)), 350,
                stack(() -> ArmorSets.piece("snowtrooper", 0), 1));
        // A single kill with a 1200-credit reward, the highest on Hoth.
        tale("hoth", "tale_hoth_3", "Walker Hunter",
                "The Empire's walkers are coming for the shield generator. Bring one down.",
                "Walkers on the ridge! Tow cables, thermal detonators, anything — bring one down!",
                List.of(obj("kill_at_at", "Destroy an AT-AT", 1)), 1200,
                stack(ModItems.EZRA_BLASTER_SABER::get, 1));

        // ==================== ENDOR ====================
        tale("endor", "tale_endor_1", "Yub Nub",
                "The Ewoks are wary of strangers. Earn their trust.",
                "The little ones in the trees don't trust outsiders. Talk to them — carefully.",
                List.of(obj("talk_ewok", "Talk to Ewoks", 3)), 150,
                stack(() -> Items.SWEET_BERRIES, 16));
        // The kill key `kill_at_st` here needs a count of 2.
        tale("endor", "tale_endor_2", "Forest Patrols",
                "Scout walkers crush the Ewoks' snares. Topple them.",
                "Two-legged walkers keep trampling the villages. The Ewoks would be grateful if they stopped walking.",
                List.of(obj("kill_at_st", "Topple AT-STs", 2)), 450,
                stack(() -> ArmorSets.piece("scout", 1), 1));
        // Pairs a discovery objective with the largest stormtrooper count in this file, 25.
        tale("endor", "tale_endor_3", "Shield Generator",
                "The Imperial bunker's garrison must fall before the fleet arrives.",
                "The bunker in the forest is guarded day and night. Hit the garrison hard.",
                List.of(obj("discover_endor", "Find an Endor landmark", 1),
                        obj("kill_stormtrooper", "Defeat stormtroopers", 25)), 1000,
                stack(ModItems.AHSOKA_LIGHTSABER::get, 1));

        // ==================== MUSTAFAR ====================
        tale("mustafar", "tale_mustafar_1", "Lava Collectors",
                "The Mustafarian miners work the lava rivers for Imperial overseers. Learn their trade.",
                "Talk to the miners. They know every collector and every overseer on this rock.",
                List.of(obj("talk_citizen_mustafar", "Talk to Mustafarians", 2)), 200,
                stack(ModItems.DURASTEEL_INGOT::get, 6));
        // Uses the key `sold_mustafar` with a count of 8.
        tale("mustafar", "tale_mustafar_2", "Slag Trade",
                "Buy the miners' freedom one sale at a time: sell to them so they can pay off their contracts.",
                "Sell us what you can spare. Every credit buys a miner off the Imperial contract.",
                List.of(obj("sold_mustafar", "Sell goods on Mustafar", 8)), 500,
                stack(() -> ArmorSets.piece("inquisitor", 0), 1));
        // The 3000-credit reward is the largest in this file.
        tale("mustafar", "tale_mustafar_3", "The Black Tower",
                "The miners will only be free when the lord of the tower falls.",
                "Lord Vader's tower looms over everything here. As long as he stands, none of us are free.",
                List.of(obj("kill_darth_vader", "Defeat Darth Vader", 1)), 3000,
                stack(ModItems.VADER_LIGHTSABER::get, 1));

        // ==================== DAGOBAH ====================
        tale("dagobah", "tale_dagobah_1", "The Hermit",
                "Something small and old lives in these swamps. Find the hut and listen.",
                "There's a hut in the swamp. Small green fellow. Go talk to him — if he lets you.",
                List.of(obj("talk_yoda", "Find the hermit", 1)), 200,
                stack(() -> Items.MUSHROOM_STEW, 2));
        // The objective text tells the player how the `meditations` event is triggered: sneak plus
        // right-click.
        tale("dagobah", "tale_dagobah_2", "Do or Do Not",
                "A young pilot is training here. Train alongside him and meditate with the Master.",
                "A young pilot crashed his X-wing in the bog. He's training with the hermit now.",
                List.of(obj("talk_luke", "Talk to Luke", 1), obj("meditations", "Meditate with Yoda (sneak + right-click)", 1)), 500,
                stack(ModItems.KYBER_CRYSTAL::get, 2));
        // The last tale on Dagobah needs only a discovery event. It unlocks after
        // `tale_dagobah_2`.
        tale("dagobah", "tale_dagobah_3", "The Cave",
                "What's in there? Only what you take with you.",
                "The cave under the dead tree... strong with the dark side it is. Go in, you must.",
                List.of(obj("discover_dagobah", "Explore a Dagobah landmark", 1)), 900,
                stack(ModItems.YODA_LIGHTSABER::get, 1));

        // ==================== KAMINO ====================
        tale("kamino", "tale_kamino_1", "Clone Contract",
                "Kaminoan armorers sell at a fraction of Core prices. Establish yourself as a buyer.",
                "Kamino sells armor cheaper than anywhere else. Buy something — the cloners remember good customers.",
                List.of(obj("trade_kamino", "Buy on Kamino", 3)), 250,
                stack(ModItems.CLONE_TROOPER_HELMET::get, 1));
        // Uses `talk_kaminoan` with a count of 3 and rewards 400 credits.
        tale("kamino", "tale_kamino_2", "Rain Walkers",
                "The Kaminoans are polite but secretive. Earn an audience.",
                "The Prime Minister's staff only speak to those who've been courteous with our people.",
                List.of(obj("talk_kaminoan", "Talk to Kaminoans", 3)), 400,
                stack(ModItems.BLASTER_RIFLE::get, 1));
        // Reuses `kill_battle_droid`, here with a count of 20, against 12 on Naboo and 25 on
        // Kashyyyk.
        tale("kamino", "tale_kamino_3", "Siege of Tipoca",
                "Separatist remnants are probing the platforms. Hold the line.",
                "Droids have been sighted on the outer platforms. Defend Tipoca City!",
                List.of(obj("kill_battle_droid", "Destroy battle droids", 20)), 1000,
                stack(ModItems.INQUISITOR_SABER::get, 1));

        // ==================== KASHYYYK ====================
        tale("kashyyyk", "tale_kashyyyk_1", "Life Debt",
                "A certain Wookiee owes nobody anything — but he'll tell you who needs help.",
                "(The Wookiee points up to the tree village. Chewbacca is up there.)",
                List.of(obj("talk_chewbacca", "Find Chewbacca", 1)), 200,
                stack(ModItems.BANTHA_STEAK::get, 4));
        // These rumour lines are written in parentheses as narrated Wookiee actions. `rumor()`
        // returns them exactly like spoken lines.
        tale("kashyyyk", "tale_kashyyyk_2", "Wroshyr Trade",
                "The villages need supplies to fight back. Trade with them.",
                "(The Wookiee holds up a crude list of supplies and raises an eyebrow.)",
                List.of(obj("trade_kashyyyk", "Trade on Kashyyyk", 3)), 400,
                stack(ModItems.HEAVY_BLASTER::get, 1));
        // Displays "occupation droids" but counts the shared `kill_battle_droid` key, 25 times.
        tale("kashyyyk", "tale_kashyyyk_3", "Free the Villages",
                "Drive the occupation droids out of the forest for good.",
                "(The Wookiee roars and slams a fist into its palm. The droids must go.)",
                List.of(obj("kill_battle_droid", "Destroy occupation droids", 25)), 1200,
                stack(ModItems.CAL_KESTIS_LIGHTSABER::get, 1));

        // ==================== JAKKU ====================
        tale("jakku", "tale_jakku_1", "Scavenger",
                "On Jakku you eat what you salvage. Sell your finds.",
                "New here? Sell what you scavenge. That's how Jakku works.",
                List.of(obj("sold_jakku", "Sell goods on Jakku", 10)), 250,
                stack(ModItems.RATION_PACK::get, 6));
        // Reward lambdas can name any armour set. Here it is `death_trooper` with index 0.
        tale("jakku", "tale_jakku_2", "Portions",
                "Everyone in Niima owes somebody. Learn who.",
                "Ask around the outpost. Somebody always knows where the good salvage is.",
                List.of(obj("talk_citizen_jakku", "Talk to Jakku locals", 4)), 400,
                stack(() -> ArmorSets.piece("death_trooper", 0), 1));
        // Final Jakku tale with a 1200-credit reward, needing one discovery event.
        tale("jakku", "tale_jakku_3", "The Graveyard",
                "Deep in the wreck of a Star Destroyer lies a vault nobody has opened.",
                "The big Star Destroyer wreck... there's a vault deep inside. Nobody's come back out with it.",
                List.of(obj("discover_jakku", "Explore a Jakku wreck site", 1)), 1200,
                stack(ModItems.REY_LIGHTSABER::get, 1));

        // ---- register each planet's tales as a linear chain, each requiring the previous one ----
        for (List<Tale> ts : BY_PLANET.values()) {
            // Starts as null at each planet's first tale, so that tale is registered with an empty
            // prerequisite list.
            String prev = null;
            // The column resets per planet, so each chain occupies columns 0, 1 and 2.
            int col = 0;
            // Iterates in definition order, which keeps each chain aligned with the order the
            // tales were declared.
            for (Tale t : ts) {
                // Capitalises only the first character, for example "kashyyyk" becomes "Tales of
                // Kashyyyk". `charAt(0)` assumes a non-empty planet string, which every literal in
                // this file is.
                String chapter = "Tales of " + Character.toUpperCase(t.planet.charAt(0)) + t.planet.substring(1);
                // `col++` passes the current column and then advances it. For Hoth that gives
                // "Supply Run" column 0, "Cold Blood" column 1 and "Walker Hunter" column 2.
                QuestManager.tale(t.id, chapter, t.title, t.text, col++,
                        prev == null ? List.of() : List.of(prev), t.obj, t.credits, t.items);
                // Remembers this id so the next tale in the same planet's list requires it.
                // Earlier ids are not listed.
                prev = t.id;
            }
        }
    }

    /** The rumour text of the first incomplete tale for a planet. */
    public static String rumor(String planet, ForceData data) {
        // An unknown planet, or a call before `define()`, yields an empty list and falls through
        // to the fallback line.
        for (Tale t : BY_PLANET.getOrDefault(planet, List.of())) {
            // Tales are checked in chain order and the first incomplete one wins. With only
            // `tale_tatooine_1` completed, Tatooine returns the Jawa rumour from
            // `tale_tatooine_2`.
            if (!data.hasCompletedQuest(t.id)) return t.rumor;
        }
        // Returned once every tale for the planet is completed, or when the planet has no tales.
        return "Things have been quieter since you came around. Thanks for that.";
    }
}
