/*
 * Supplies the player-facing help text for a quest step, looked up by the step's key string. The
 * lookup takes the first of three sources that yields text. First comes a fixed table of exact
 * keys. Next is a search of the film campaign's "recipe" scene specs for a step with that key,
 * whose text is built from the step's kind. Last are prefix and substring rules, ending in a
 * generic line, so any non-null key gets some text. A separate helper prices the quest-assist
 * feature from a quest's Force XP reward.
 */
package com.pelvinor.quest;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members and one immutable table, so every caller sees the same data and no
 * instance state exists to keep in sync.
 */
public final class QuestHints {

    /**
     * The private constructor blocks instantiation; every member is reached statically.
     */
    private QuestHints() {}

    /**
     * Keys here are matched exactly and case-sensitively, before any other source is consulted.
     * Map.ofEntries builds an unmodifiable map and throws during class initialisation if two
     * entries share a key or any key or value is null, so a duplicated key breaks the whole class
     * at load. Repeated hint text under different keys, like the two TIE fighter keys, is allowed.
     * Because exact matches win, a key listed here overrides both the recipe-derived text and the
     * prefix rules in hint; "visit_space" gets its own text rather than TRAVEL.
     */
    private static final Map<String, String> HINTS = Map.ofEntries(
        e("kyber_mined", "Kyber ore is rare: dig down to the deep layers (about diamond depth) with an iron pickaxe, or mine asteroids in space. It drops kyber crystals."),
        e("bounty_kyber_mined", "Kyber ore is rare: dig to the deep layers (about diamond depth) with an iron pickaxe, or mine asteroids in space."),
        e("craft_durasteel_ingot", "Crafting table, vertical column: iron ingot, coal, iron ingot. Makes 2 durasteel."),
        e("craft_hyperspace_beacon", "Crafting table: a plus shape of 4 durasteel ingots around 1 kyber crystal in the middle."),
        e("lightsaber_crafted", "Craft a saber: 1 kyber crystal on top of 2 durasteel ingots (vertical). The Force Anvil also makes them."),
        e("craft_mandalorian_chestplate", "Craft with 8 beskar ingots in the chestplate shape. Beskar comes from quest rewards and loot chests."),
        e("drinks", "Fill your canteen at water (craft: leather and string) and drink from it. A moisture condenser counts too."),
        e("visit_space", "Fly a starfighter straight up past the clouds. The Rebel outpost in orbit has an X-wing."),
        e("ship_flown", "Right-click a starfighter to board it. The Rebel outpost in orbit has an X-wing, or use a ship spawn egg."),
        e("falcon_flown", "Follow the tracker to Docking Bay 94, a sunken round bay on the edge of town. Get down the ramp past the stormtroopers and right-click the Falcon to board it."),
        e("atat_tripped", "Fly past an AT-AT and use a tow cable on its legs to trip it."),
        e("kill_tie_fighter", "Take a starfighter into deep space and shoot TIEs. They drift peacefully until shot, then fight back."),
        e("bounty_kill_tie_fighter", "Take a starfighter into deep space and shoot TIEs. They drift peacefully until shot, then fight back."),
        e("deathstar_boarded", "In deep space, fly west of the station until you see the tractor beam glowing on the Death Star's hull. Get close and it pulls you in."),
        e("plans_stolen", "Inside the Death Star, find the plans vault and slice the archive terminal. Ride any turbolift pad to \"Level 127 - plans archive\"."),
        e("talk_leia", "Through the blast door in the Death Star hangar's east wall, down the corridor to the turbolift concourse, then north to Detention Block AA-23. She's in cell 2187."),
        e("plans_escaped", "Death Star: with the plans in your inventory, fly out of the hangar mouth (north) in any ship, or leave by hyperspace. Scarif: the door at the far end opens after 14 seconds - stay ahead of Vader (he can't be hurt) and run through it."),
        e("alignment_light", "Light acts raise alignment: Force Heal, protecting villagers, showing mercy in quests, stealing from the Empire and the crime lords."),
        e("alignment_dark", "Dark acts lower alignment: Force Choke, Lightning and Drain, killing or robbing townspeople, stealing from the Jedi, and cruel choices in quests."),
        e("innocents_wronged", "Strike down a townsperson, or rob one: sneak up behind them with an empty hand and right-click."),
        e("kill_bantha", "Banthas graze in Tatooine's Dune Sea and the Jundland Wastes, and in the deserts of your homeworld."),
        e("craft_blaster_scope", "At a crafting table: durasteel, glass pane, durasteel across the top, with redstone under the pane."),
        e("kill_wookiee", "Wookiees live on Kashyyyk and fight back hard. Strike one to start the fight; Imperial Duty Roster raids send you after them too."),
        e("thefts", "Sneak up behind someone with an empty hand and right-click. If they're facing you, circle round. Smugglers are best at it."),
        e("stolen_people", "Sneak up behind a townsperson with an empty hand and right-click. Each one can only be robbed once a day."),
        e("stolen_empire", "Sneak up behind a trooper or Imperial officer with an empty hand and right-click, or use a slicer spike on an Imperial Duty Roster (Mustafar, Hoth, Endor, Jakku)."),
        e("stolen_jedi", "Use a slicer spike on the Temple Archives (Coruscant, Dagobah), or sneak up behind a Jedi or youngling. Jedi feel you coming, so expect to fail more often."),
        e("stolen_underworld", "Use a slicer spike on a cantina job board (at every landing site), or sneak up behind a bartender, a bounty broker or Jabba. Slice a board once a day."),
        e("alignment_balance", "Keep your alignment near zero: mix light and dark, or stop using alignment-moving powers."),
        e("hoth_minutes", "Survive on Hoth: the timer counts each minute you spend there. Build a fire, wear leather, stay out of the wind."),
        e("meditations", "Find Yoda and right-click him while sneaking."),
        e("jedi_relics", "Right-click a friendly Jedi NPC while holding a kyber crystal (it is used up)."),
        e("kyber_sacrificed", "On Mustafar, right-click lava while holding a kyber crystal (it is used up)."),
        e("trade_value", "Right-click a villager while holding durasteel or plastoid (one item per click)."),
        e("villagers_saved", "Kill hostile mobs that are close to villagers."),
        e("cave_vision", "On Dagobah, once this trial is unlocked, walk into the dark cave. The vision starts by itself."),
        e("kill_boba_fett", "He finds you in the Jundland Wastes on Tatooine. Stay there, explore, and keep your health up."),
        e("kill_count_dooku", "Story scene on Geonosis: it stages around you once this trial is unlocked and you are on the world."),
        e("kill_darth_maul", "Story scene on Naboo: it stages around you once this trial is unlocked and you are on the world."),
        e("kill_fallen_anakin", "Story scene on Mustafar: it stages around you once this trial is unlocked and you are on the world."),
        e("kill_general_grievous", "Story scene on Utapau: it stages around you once this trial is unlocked and you are on the world."),
        e("kill_darth_vader", "He waits at his fortress on Mustafar. Bring healing items and Force energy."),
        e("kill_palpatine", "The Emperor's throne room in orbit: the scene starts once the Vader quest is complete. Vader stands at his side."),
        e("kill_sith_boss", "The Inquisitor lurks in the Jakku wrecks; the Star Destroyer commander is inside the destroyer's hangar in deep space."),
        e("kill_rancor", "The rancor lives beneath Jabba's palace on Tatooine."),
        e("talk_jabba", "Walk into Jabba's throne room in his palace on Tatooine."),
        e("worlds_visited", "Visit each new world at least once with a Hyperspace Beacon."),
        e("landmarks_discovered", "Explore on foot: walk up to structures on any world and they count as discovered."),
        e("boonta_eve", "The podrace starts on Tatooine: you are put in a podracer at the start line. Fly through the glowing pylons for two laps and finish ahead of all three rivals. Lost? Tune the engines with /starwars race upgrade, then /starwars scene restage."),
        e("geonosis_waves", "Story event on Geonosis: it starts once this trial is unlocked and you are on the world. Survive every wave."),
        e("order66_survived", "The scene starts on Coruscant with a choice. Saving the younglings: hold the troopers off for a minute. Marching on the Temple: defeat the Temple Guards."),
        e("bespin_duel", "Travel to Bespin; the gantry rises above Cloud City. Fight Darth Vader until he's worn down, then answer his offer."),
        e("trench_run", "Take the X-wing from the Yavin 4 hangar up to Deep Space and follow the waypoint to the trench on the Death Star's south face. TIEs attack in three waves as you close in; keep moving, and hold LMB for a charged shot into the glowing port."),
        e("compactor_escaped", "From cell 2187, take the detention corridor to the yellow-ringed garbage chute and drop in. When the walls move, the hatch seals: wade to the three levers standing down the middle of the room and turn all three before the walls meet. Then climb out through the hatch on the west wall."),
        e("ben_sacrifice", "Ride a turbolift (or walk the east corridor) back to the main hangar. Ben and Vader duel there; keep the stormtroopers busy until Ben lowers his blade."),
        e("falcon_escape", "Get into any ship in the hangar and fly out of the hangar mouth (north), or leave by hyperspace. Vader is still coming: don't stop to fight him. Jakku: fly the freighter through the seven glowing rings in ninety seconds - some are under fallen Star Destroyer plating."),
        e("tractor_beam_off", "Head south from the turbolift concourse, cross the chasm bridge (button by the edge) and climb the tower to the power coupling. Throw both levers. Sneak to stay unseen; troopers only spot you in front of them."),
        e("palace_entered", "Jabba's palace stands about 110 blocks west and 90 south of the Tatooine landing site. Walk up to its southern gate and talk your way in."),
        e("barge_cleared", "At the Sarlacc pit, board the sail barge moored at its edge (climb its hull) and defeat every guard on deck."),
        e("ewoks_befriended", "Find an Ewok in Endor's forest (there are villages in the trees) and right-click it."),
        e("bunker_destroyed", "Fight to the half-buried bunker (the tracker marks its door), go inside, and flip the lever on the generator controls at the back. Lure the AT-ST past the log stacks by the path and the Ewoks drop them on it."),
        e("reactor_destroyed", "In a ship, fly into the long duct ahead and follow it to the round reactor chamber at the end. Hold LMB to charge a shot and hit the glowing core."),
        e("wampa_escaped", "Get out of the ice cave through the tunnel (the tracker points at it), or kill the wampa. It wakes a few seconds after you do."),
        e("federation_escaped", "The blast door at the far end of the corridor will be cut open. Fight the droid waves from behind cover, then run for the yellow exit at the other end."),
        e("gungan_alliance", "Follow the beam of light down to the glowing domes on the lake bed (you can breathe underwater during the scene). Swim straight into the big dome's wall - the membrane lets you through - and talk with Boss Nass on the dais."),
        e("bongo_ride", "After Boss Nass agrees, swim through the six rings of light in order. The bar at the bottom of the screen counts them."),
        e("battle_naboo", "Stay near the Gungan shield dome and fight off the droid waves until the timer on your screen runs out. Droidekas come from the third wave."),
        e("assassin_caught", "Get on the speeder bike next to you (or any ship) and follow the glowing airspeeder. Stay within about 14 blocks of it until the bar reaches 100%, then go to where it crashes."),
        e("jango_tracked", "Fight Jango Fett on the rainy landing platform. When he's badly hurt he'll run for his ship, and you tag it with a tracker."),
        e("foundry_escaped", "Ride the conveyor belt to the yellow exit at the far end. Cross under a press only right after it lifts, and keep off the lava channels at the sides."),
        e("hand_boarded", "Fight the droid waves down the Invisible Hand's corridor, then walk to the red exit at the far end."),
        e("dooku_fate", "Wear Count Dooku down in the general's quarters. When he's beaten, the Chancellor asks you to decide what happens to him."),
        e("corellia_escaped", "Take the speeder next to you and race to the spaceport gate the tracker points at. Don't stop for the speeders behind you."),
        e("coaxium_stolen", "Climb the ladder up to the train, clear the range troopers, then pull the lever on the coupling between the second and third cars."),
        e("kessel_run", "Fly through all eight glowing rings in two minutes. Steer away from the swirling purple gravity well: it drags your ship in and tears at the hull."),
        e("jedha_ambush", "Find cover in the market and fight off the troopers until the timer runs out. Death troopers come from the third wave."),
        e("eadu_sabotage", "Three fuel tanks (iron towers with a red light) stand around the pad. Pull the lever beside each one."),
        e("scarif_beach", "Hold out against the troopers until the timer runs out, then climb the data tower's spiral steps."),
        e("plans_sent", "Climb the data tower's spiral steps to the dish on the roof. The tracker points at the top."),
        e("niima_escape", "Fight off the First Order troopers in the outpost until the timer runs out. The old freighter is parked nearby."),
        e("castle_defended", "Hold the castle grounds until the timer runs out, then go down the ladder into the cellar."),
        e("skywalker_saber", "Climb down the ladder into the cellar the tracker points at, and walk up to the chest."),
        e("shield_down", "Find the lever on the black block by the hangar and pull it."),
        e("oscillator_blown", "Three charge levers stand around the base of the oscillator tower. Pull all three."),
        e("kylo_scarred", "Kylo Ren comes for you in the snow forest after the oscillator blows. Wear him down."),
        e("island_meditated", "Climb to the carved stone at the top of the island and stand on it."),
        e("luke_lesson", "Luke talks to you once you reach the summit stone."),
        e("fathier_escape", "Mount the fathier next to you and ride to where the tracker points. The police speeders will chase you."),
        e("praetorians_defeated", "Defeat the red-robed Praetorian Guards in the throne room."),
        e("crait_held", "Hold the trench against the walkers until the timer runs out."),
        e("crait_escape", "Run to the back way out of the mine, where the tracker points."),
        e("pasaana_chase", "Take the speeder and race to where the tracker points, ahead of the jet troopers."),
        e("droid_memory", "Find Babu Frik's workshop (the tracker points at it), then hold out until the ship is ready."),
        e("kef_bir_duel", "Wear Kylo Ren down on the wreck. When he's beaten you choose what happens."),
        e("exegol_victory", "Wear the Emperor down. When he's beaten he makes you an offer."),
        e("hoth_evacuated", "Stay in the trench by the snowspeeder and fight off the snowtrooper waves. The timer on your screen counts down to the last transport."),
        e("asteroid_hidden", "Fly (in the Falcon or any ship) toward the tracker: the big hollow asteroid at the far end of the field. Fly in through its cave mouth."),
        e("xwing_lifted", "Stand near the half-sunk X-wing on Dagobah, sneak and don't move. Each moment of stillness lifts it a little higher."),
        e("cantina_brawl", "In the Mos Eisley cantina (the domed building near the Tatooine landing site), right-click the bounty hunter by the bar. Talk him down, or fight him."),
        e("droids_recovered", "Follow the tracker to the sandcrawler and walk up the ramp on its side. Talk to C-3PO in the hold: pay the Jawas 150 credits, or throw the lever on the wall beside the cage."),
        e("droids_message", "Once the droids are free, R2 plays the message by itself. Stay near the sandcrawler for a moment."),
        e("tantive_defended", "Aboard the Tantive IV: the scene starts by itself when Episode IV begins (or on any planet while this step is open). Use the crates and the half-wall for cover and beat both waves of troopers through the blast door."),
        e("tantive_escaped", "Vader can't be beaten here. Run east down the corridor to the escape pod at the far end (yellow floor marking, where the tracker points) and step onto it."),
        e("briefing_yavin", "On Yavin 4, walk into the temple hangar in front of the landing pad, take the stairs at the back (on your left as you walk in) up to the briefing room, and right-click Leia at the glowing holo-table."),
        e("medal_ceremony", "On Yavin 4, climb either outer stairway beside the hangar mouth (or go through the briefing room's front door) onto the terrace, and walk up to Leia on the podium."),
        e("missions_done", "Right-click a Mission Terminal (there's one on a small pad near every landing site, or craft one) and accept a job. The tracker points to the target."),
        e("sabers_built", "Craft a Saber Workbench (smithing table, durasteel, kyber, emitter matrices) or buy one. Put in a hilt, a coloured kyber crystal and an emitter, then press ASSEMBLE. Parts are sold by kyber dealers or crafted."),
        e("villains_spared", "Bring a boss or a mission's named mark low (bounty hunters, Sith, Grievous, duellists): they fall to one knee. Sneak + right-click them before they recover."),
        e("companions_hired", "Find a Wookiee (Kashyyyk), a clone trooper (Kamino) or an Ewok (Endor) and sneak-right-click it: it names a price. Sneak-right-click again to hire. Heroes like Han, Chewbacca or Leia join too if your alignment suits them."),
        e("activities_done", "Tatooine, Hoth, Endor, Kashyyyk and Mustafar each have a glowing Activity Post near the landing site. Right-click it to start that world's activity."),
        e("counterattacks_repelled", "Drive a world's Imperial control below 50% (kill Imperials, raid camps, win activities there). When it flips, the Empire counterattacks the next time you're on that world: destroy the whole assault force within four minutes."),
        e("codex_opened", "Press O, or open the pause menu and click Codex."),
        e("dodges", "Hold a movement key and press Left Alt. Standing still rolls you backwards."),
        e("powers_cast", "Press Z for a quick Force Push, ` for Pull, or V to cast your selected power (R to switch, I for Power Menu)."),
        e("guard_used", "Ignite your lightsaber (right-click), then hold G or sneak."),
        e("duels_won", "Right-click the Arena Console by Coruscant's landing site (or craft one) and pick the next opponent on the ladder."),
        e("throne_victory", "Final fight in orbit: it starts when the previous chapter is complete."));

    /**
     * Short alias for Map.entry that keeps the long table readable; Map.entry rejects null keys
     * and values, so each table row needs both.
     */
    private static java.util.Map.Entry<String, String> e(String k, String v) {
        return java.util.Map.entry(k, v);
    }

    /**
     * Shared fallback for any key starting with "visit_" that has no exact entry. It is kept
     * separate because the prefix rule in hint returns it verbatim.
     */
    private static final String TRAVEL = "Use a Hyperspace Beacon (right-click it and pick the world). Craft one: durasteel ingots in a plus shape around 1 kyber crystal.";

    /** Best-effort hint for every step (exact, then prefix families). */
    public static String hint(String key) {
        // An exact table hit returns at once. The map comes from Map.ofEntries, so get(null)
        // throws NullPointerException; callers must pass a non-null key, and the lowercasing below
        // would fail on null as well.
        String h = HINTS.get(key);
        if (h != null) return h;
        // Runs before the generic prefix rules, so a campaign step whose key also matches a
        // prefix, such as one starting with "kill_", gets its kind-specific text instead. A null
        // result here means no recipe step matched with a known kind, and lookup goes on.
        String r = recipeHint(key);
        if (r != null) return r;
        // Only the prefix checks use the lowercased copy; the two lookups above compared the
        // original key exactly. Locale.ROOT keeps the lowercasing independent of the JVM's default
        // locale, which could otherwise change how letters such as 'I' map.
        String k = key.toLowerCase(Locale.ROOT);
        // For example, "visit_hoth" has no table entry, so it lands here and returns the beacon
        // instructions.
        if (k.startsWith("visit_")) return TRAVEL;
        if (k.startsWith("discover_")) return "Explore that world on foot. Structures around the landing site count as soon as you walk up to them.";
        // This must come before the general "talk_" test, which would otherwise catch keys like
        // "talk_citizen_naboo" and give the named-character text.
        if (k.startsWith("talk_citizen")) return "Right-click the townspeople walking around settlements on that world.";
        if (k.startsWith("talk_")) return "Find this character on the world named in the quest and right-click them.";
        // Either prefix gives the same trade text, so "trade_x" and "sold_x" keys share one hint.
        if (k.startsWith("trade_") || k.startsWith("sold_")) return "Right-click a citizen, then use their trade screen. Buying or selling counts.";
        // Uses contains rather than startsWith, so "bounty_kill_x" matches as well as "kill_x".
        // Since it runs before the "craft_" test, a key containing both fragments gets the kill
        // text.
        if (k.contains("kill_")) return "Defeat these enemies anywhere; they patrol camps, outposts and structures on the planets.";
        // Reached only by "craft_" keys with no table entry and no matching recipe step.
        if (k.startsWith("craft_")) return "Craft this item at a crafting table (check JEI for the recipe).";
        // Final fallback, so hint never returns null for a non-null key.
        return "Play through the story; this counts up automatically.";
    }

    /** Film-quest recipe steps read the recipe from the chapter spec, so synthesise a hint. */
    private static String recipeHint(String key) {
        // Searches every chapter on each call with no caching. The first chapter, in iteration
        // order, whose chain holds a step with this key decides the result.
        for (FilmCampaign.Chapter ch : FilmCampaign.chapters()) {
            // Skips chapters with no scene and scenes built by anything other than "recipe".
            // equals is called on builder(), so any chapter that has a scene must have a non-null
            // builder name or this throws.
            if (ch.scene() == null || !ch.scene().builder().equals("recipe")) continue;
            // The args object is the first step of a chain; each step may nest its successor under
            // "then", and the loop below walks that chain.
            JsonObject a = ch.scene().args();
            // Stops when a step has no "then", which sets a to null after the last step.
            while (a != null) {
                // Only the step's "key" field is compared, exactly and case-sensitively; steps
                // without a "key" are passed over but still followed to their successor.
                if (a.has("key") && a.get("key").getAsString().equals(key)) {
                    // On the first key match this returns at once, whatever the kind. A missing
                    // "kind" becomes "" and, like any unlisted kind, falls to default and returns
                    // null. No later step or chapter is then checked, and hint carries on with its
                    // prefix rules.
                    return switch (a.has("kind") ? a.get("kind").getAsString() : "") {
                        // Removes each '§' and the single character after it, the form used for
                        // the game's colour and format codes. For example, a name of "§cDarth
                        // Maul" becomes "Darth Maul", giving "Wear Darth Maul down. ...". With no
                        // "name" field the text reads "Wear them down. ...".
                        case "duel" -> "Wear " + (a.has("name") ? a.get("name").getAsString().replaceAll("§.", "") : "them")
                                + " down. You don't have to finish them - it ends when they're beaten.";
                        // Fixed text for wave-defence steps; nothing from the spec is read into
                        // it.
                        case "defence" -> "Fight off the waves until the timer at the bottom of the screen runs out. Heavier enemies come from the third wave.";
                        // Fixed text for lever steps; the lever count and positions are not read
                        // from the spec.
                        case "levers" -> "Levers stand beside lit lamps around you (the tracker points at one). Pull every one; the bar counts them.";
                        // Fixed text for ring-flight steps; the ring count and time limit are not
                        // taken from the spec.
                        case "flight" -> "Fly through the glowing rings in order before the timer runs out. No ship? One is parked next to you.";
                        // Fixed text for reach-a-point steps; no coordinates are read from the
                        // spec here.
                        case "reach" -> "Go to the column of light the tracker points at.";
                        default -> null;
                    };
                }
                // Moves to the nested step. A "then" value that is not a JSON object makes Gson's
                // getAsJsonObject throw rather than ending the walk.
                a = a.has("then") ? a.getAsJsonObject("then") : null;
            }
        }
        // No recipe chapter held a step with this key, so hint moves on to its prefix rules.
        return null;
    }

    /** Assist cost: free for Force XP rewards up to 200, otherwise half the reward. */
    public static int assistCost(Quest q) {
        // Integer division rounds odd rewards down. Worked values: a reward of 200 costs 0, 201
        // costs 100, and 350 costs 175. A zero or negative reward also costs 0, since it passes
        // the <= 200 test.
        return q.forceXpReward() <= 200 ? 0 : q.forceXpReward() / 2;
    }
}
