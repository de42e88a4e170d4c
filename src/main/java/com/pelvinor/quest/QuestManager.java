/*
 * Builds a registry of quest nodes when the class is initialized and answers queries about them:
 * which are open, how far each objective has got, which to follow next, and what finishing one
 * pays. Each node is placed on a chapter grid, with its row taken from registration order. Item
 * suppliers, on-complete actions and fixed credit amounts sit in side maps keyed by quest id.
 * Objective progress lives in the player's ForceData as named counters, except the alignment_
 * keys, which read the current alignment. A quest passes prerequisitesMet, then objectivesMet,
 * then attune, which pays out, saves and notifies the client; assist can fill missing counters for
 * credits beforehand.
 */
package com.pelvinor.quest;

import com.pelvinor.api.Galaxy;
import com.pelvinor.economy.Credits;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.SaberParts;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The quest tree: the story acts, side jobs, the repeatable Bounty Board and the
 * Thief's Road, plus the campaigns registered through {@link PlanetTales},
 * {@link FilmCampaign}, {@link OriginCampaign} and {@link CompanionQuests}.
 * Objectives are progress keys; {@code alignment_*} objectives compare live alignment.
 */
public final class QuestManager {
    /**
     * Keyed by quest id in insertion order, which decides each node's row, the chapter order from
     * chapters() and which quest nextStep reaches first. These maps are declared before the static
     * block so they already exist when it runs, since Java initializes static fields and blocks in
     * textual order.
     */
    private static final Map<String, Quest> QUESTS = new LinkedHashMap<>();
    /**
     * Holds suppliers rather than stacks, so each attune builds fresh ItemStacks and a stack once
     * handed to an inventory is never handed out again.
     */
    private static final Map<String, List<Supplier<ItemStack>>> ITEM_REWARDS = new HashMap<>();
    /**
     * Extra per-quest effects that attune runs after the items are given; only episode() fills
     * this map.
     */
    private static final Map<String, Consumer<ServerPlayer>> ACTIONS = new HashMap<>();

    // Chapter names.
    private static final String P = "Prologue — The Outer Rim";
    /**
     * Each chapter string is both the heading shown and the grouping key: node() and chapters()
     * match chapters by string equality, so nodes share a chapter only if their text is identical.
     */
    private static final String A1 = "Act I — Twin Suns";
    private static final String A2 = "Act II — The Frozen Front";
    private static final String A3 = "Act III — The Choice";
    private static final String A4 = "Act IV — Echoes of the Republic";
    private static final String A5 = "Act V — The Inquisitor";
    private static final String A6 = "Act VI — Fire and Shadow";
    private static final String FIN = "Finale — What Remains";
    private static final String SIDE = "Side Jobs — Across the Galaxy";
    /**
     * Placing a quest in this chapter does not make it repeatable; isRepeatable looks only for a
     * bounty_ id prefix.
     */
    private static final String BOUNTY = "Bounty Board — Repeatable";
    private static final String THIEF = "The Thief's Road";

    /** Credits on landing instead of the default Force-XP derivation. */
    private static final Map<String, Integer> CREDIT_REWARDS = new HashMap<>();

    /**
     * Registered first in the static block, so the tutorial is the first chapter chapters()
     * returns.
     */
    private static final String TUT = "Tutorial — First Steps";

    static {
        // ── Tutorial: first steps learning the game's own controls ────────────
        node("tut_codex", TUT, "Read the Codex",
                "Everything this galaxy can do is written down in the Codex. Press O (or use the button "
                        + "in the pause menu) and look around - the Controls tab lists every key.",
                Quest.Path.SHARED, 1, req(), obj(o("codex_opened", "Open the Codex (O)", 1)),
                rewards("Credits"), 40, 0);
        // Each tutorial node requires the one before it, and all four sit in column 1, so they get
        // rows 0 to 3 in that order.
        node("tut_dodge", TUT, "Stay Light on Your Feet",
                "Blaster bolts and saber swings can be avoided entirely. Press Left Alt while moving to "
                        + "dodge roll - for a moment nothing can touch you.",
                Quest.Path.SHARED, 1, req("tut_codex"), obj(o("dodges", "Dodge roll (Left Alt)", 3)),
                rewards("Credits"), 40, 0);
        node("tut_force", TUT, "Reach Out",
                "Feel the Force around you. Press Z for a quick Force Push, or pick a power with R / I "
                        + "and cast it with V (hold V for Choke and Lightning).",
                Quest.Path.SHARED, 1, req("tut_dodge"), obj(o("powers_cast", "Use Force powers", 3)),
                rewards("Credits", "Bacta"), 60, 0);
        // The reward strings passed to node are display text only; what attune actually hands over
        // comes from this map.
        items("tut_force", () -> new ItemStack(ModItems.BACTA_PATCH.get()));
        // Needs both tut_force and the Prologue's first_blade, because every separate entry in
        // req() must be completed, so a node may depend on quests from other chapters.
        node("tut_guard", TUT, "The Guard",
                "Once you have a lightsaber: hold G (or sneak) with the blade lit to guard. Blocks cost "
                        + "Force energy; raise the guard just as a blow or bolt arrives for a perfect parry.",
                Quest.Path.SHARED, 1, req("tut_force", "first_blade"), obj(o("guard_used", "Raise your saber guard", 1)),
                rewards("Credits"), 60, 0);

        // ── Prologue ──────────────────────────────────────────────────────────
        node("awakening", P, "The Singing Stone",
                "Something beneath this dusty world hums at the edge of hearing. Dig until you find it.",
                Quest.Path.SHARED, 1, req(), obj(o("kyber_mined", "Mine raw kyber", 1)),
                rewards("The Force awakens", "Holocron shard I"), 150, 0);
        // Two suppliers: attune gives both stacks, dropping any that do not fit in the inventory.
        items("awakening", () -> new ItemStack(ModItems.HOLOCRON_SHARD.get()),
                () -> new ItemStack(ModItems.CANTEEN.get()));

        // Column 0 in the Prologue, so row 0 even though awakening was registered first; a row
        // counts only earlier nodes with the same chapter and column.
        node("water_is_life", P, "Water Is Life",
                "The shard shows you a vision of a dying woman in a desert. First, survive your own. "
                        + "Fill a canteen and drink.",
                Quest.Path.SHARED, 0, req("awakening"), obj(o("drinks", "Drink 3 times", 3)),
                rewards("3 ration packs", "Survival basics"), 100, 0);
        items("water_is_life", () -> new ItemStack(ModItems.RATION_PACK.get(), 3));

        // first_blade and side_saber_smith read the same lightsaber_crafted counter, so the first
        // craft also counts as one of the Saber Smith's three.
        node("first_blade", P, "A Weapon, or a Promise",
                "The shard teaches your hands to shape a hilt around the crystal. What you build is a "
                        + "tool. What you become is a choice.",
                Quest.Path.SHARED, 1, req("awakening"), obj(o("lightsaber_crafted", "Craft any lightsaber", 1)),
                rewards("Force Push"), 200, 0);

        // Gets row 0 in column 2 of the Prologue, while awakening and first_blade fill rows 0 and
        // 1 of column 1 and water_is_life row 0 of column 0.
        node("coordinates", P, "Coordinates in the Static",
                "The shard projects a star chart. One world pulses: Tatooine. Build a hyperspace beacon.",
                Quest.Path.SHARED, 2, req("first_blade"), obj(o("craft_hyperspace_beacon", "Craft a Hyperspace Beacon", 1)),
                rewards("The galaxy opens"), 200, 0);

        // ── Act I — Twin Suns ─────────────────────────────────────────────────
        node("tatooine_arrival", A1, "Two Suns, One Shadow",
                "Seyra's last message came from Tatooine. The Empire is already excavating. "
                        + "Travel there and find the Jawa sandcrawler.",
                Quest.Path.SHARED, 1, req("coordinates", "water_is_life"),
                obj(o("visit_tatooine", "Reach Tatooine", 1), o("talk_r2d2", "Find the astromech carrying her message", 1)),
                rewards("Seyra's recording"), 250, 0);

        // kill_stormtrooper is one running counter: these 8 kills also count toward third_shard's
        // 30 and sith_ambition's 45, which is why those objectives say total.
        node("dig_site", A1, "The Excavation",
                "Stormtroopers are strip-mining a canyon for the second shard. Drive them off.",
                Quest.Path.SHARED, 0, req("tatooine_arrival"), obj(o("kill_stormtrooper", "Defeat excavation troopers", 8)),
                rewards("Blaster pistol"), 300, 0);
        items("dig_site", () -> new ItemStack(ModItems.BLASTER_PISTOL.get()));

        // dig_site and the_hunter both list only tatooine_arrival, so they open together, and
        // second_shard waits until both are done.
        node("the_hunter", A1, "A Price on Your Head",
                "Kest has hired the galaxy's best bounty hunter. He'll find you in the Jundland Wastes "
                        + "whether you like it or not.",
                Quest.Path.SHARED, 2, req("tatooine_arrival"), obj(o("kill_boba_fett", "Survive the bounty hunter", 1)),
                rewards("Beskar ingot x2"), 400, 0);
        items("the_hunter", () -> new ItemStack(ModItems.BESKAR_INGOT.get(), 2));

        node("second_shard", A1, "What the Sand Keeps",
                "Search the Tatooine landmarks for the shard the troopers couldn't find.",
                Quest.Path.SHARED, 1, req("dig_site", "the_hunter"), obj(o("discover_tatooine", "Discover a Tatooine landmark", 1)),
                rewards("Holocron shard II", "Kest's name"), 400, 0);
        items("second_shard", () -> new ItemStack(ModItems.HOLOCRON_SHARD.get()));

        // ── Act II — The Frozen Front ─────────────────────────────────────────
        node("echo_base", A2, "Echo Base Is Silent",
                "The second shard points to Hoth, where a Rebel cell vanished. Brave the cold.",
                Quest.Path.SHARED, 1, req("second_shard"), obj(o("visit_hoth", "Reach Hoth", 1), o("discover_hoth", "Find the abandoned outpost", 1)),
                rewards("Clone armor chest"), 350, 0);
        items("echo_base", () -> new ItemStack(ModItems.CLONE_TROOPER_CHESTPLATE.get()));

        // walker_assault and endor_moon each depend only on echo_base and can be done in either
        // order; third_shard joins them again.
        node("walker_assault", A2, "Walkers on the Ridge",
                "The Empire followed you. Bring down an AT-AT before it reaches the shield generator.",
                Quest.Path.SHARED, 0, req("echo_base"), obj(o("kill_at_at", "Destroy an AT-AT", 1)),
                rewards("Thermal detonators"), 500, 0);
        items("walker_assault", () -> new ItemStack(ModItems.THERMAL_DETONATOR.get(), 4));

        node("endor_moon", A2, "The Forest Moon",
                "A dying Rebel whispered 'Endor.' The Ewoks guard something the Empire wants.",
                Quest.Path.SHARED, 2, req("echo_base"), obj(o("visit_endor", "Reach Endor", 1), o("kill_at_st", "Topple scout walkers", 2)),
                rewards("Ewok trust"), 450, 0);

        // Completing a quest does not clear its counters, so a player already at 30 or more
        // stormtrooper kills meets this objective as soon as the prerequisites are done.
        node("third_shard", A2, "Three Voices",
                "With three shards, the holocron speaks in three voices: a Jedi, a Sith, and someone "
                        + "who was neither. It asks what you will do with it.",
                Quest.Path.SHARED, 1, req("walker_assault", "endor_moon"),
                obj(o("kill_stormtrooper", "Defeat Imperial forces (total)", 30)),
                rewards("Holocron shard III", "The Choice"), 500, 0);
        items("third_shard", () -> new ItemStack(ModItems.HOLOCRON_SHARD.get()));

        // ── Act III — The Choice ──────────────────────────────────────────────
        node("jedi_mercy", A3, "Mercy",
                "Victory is easy. Restraint is the trial. Protect villagers while ending the occupation.",
                Quest.Path.JEDI, 0, req("third_shard"), obj(o("villagers_saved", "Defend villagers from attackers", 3)),
                rewards("Force Heal", "+20 Light"), 350, 20);

        // The last argument is the alignment shift applied on attune; a positive value moves
        // toward light, since alignment_light reads positive alignment.
        node("jedi_dagobah", A3, "The Cave Knows Your Name",
                "Seek the old master on Dagobah, then face the cave without surrendering to fear.",
                Quest.Path.JEDI, 0, req("jedi_mercy"), obj(o("visit_dagobah", "Find the Dagobah sanctuary", 1), o("meditations", "Meditate with Yoda (sneak + use)", 1)),
                rewards("Force Shield", "+25 Light"), 550, 25);

        node("neutral_resolve", A3, "No Masters",
                "The refugees need supplies, not another order giving commands. Solve the crisis on your own terms.",
                Quest.Path.NEUTRAL, 1, req("third_shard"), obj(o("trade_value", "Deliver durasteel or plastoid to villagers", 12)),
                rewards("Force Pull"), 350, 0);

        node("neutral_truth", A3, "Ashes Tell the Truth",
                "Study both Dagobah's cave and Mustafar's ruins. Truth survives where doctrine does not.",
                Quest.Path.NEUTRAL, 1, req("neutral_resolve"), obj(o("visit_dagobah", "Study Dagobah", 1), o("visit_mustafar", "Study Mustafar", 1)),
                rewards("Force Speed"), 650, 0);

        // A negative shift moves toward dark; alignment_dark reads the negated alignment, so this
        // -20 adds 20 toward sith_lord's target of 60.
        node("sith_ambition", A3, "Power Has a Price",
                "An Imperial commander knows where Kest keeps his shards. Take the knowledge by force.",
                Quest.Path.SITH, 2, req("third_shard"), obj(o("kill_stormtrooper", "Crush Imperial resistance (total)", 45)),
                rewards("Force Choke", "-20 Dark"), 350, -20);

        // visit_mustafar is shared with neutral_truth and fortress, so a single recorded visit
        // counts for all three.
        node("sith_forge", A3, "Bleed the Crystal",
                "Carry kyber into Mustafar's lava and make the crystal answer through pain and will.",
                Quest.Path.SITH, 2, req("sith_ambition"), obj(o("visit_mustafar", "Reach Mustafar", 1), o("kyber_sacrificed", "Cast kyber into lava (use on lava)", 3)),
                rewards("Force Lightning", "-25 Dark"), 550, -25);

        // ── Act IV — Echoes of the Republic ───────────────────────────────────
        node("kamino_archives", A4, "Deleted Worlds",
                "Kamino's archives were purged, but the cloners kept backups. Droid remnants still guard them.",
                Quest.Path.SHARED, 0, req("jedi_dagobah|neutral_truth|sith_forge"), obj(o("visit_kamino", "Reach Kamino", 1), o("kill_battle_droid", "Destroy battle droids", 12)),
                rewards("Clone armor helmet"), 600, 0);
        items("kamino_archives", () -> new ItemStack(ModItems.CLONE_TROOPER_HELMET.get()));

        // A '|' inside one prerequisite string means any one of the alternatives, so finishing any
        // of jedi_dagobah, neutral_truth or sith_forge opens this node, as it does kamino_archives
        // and kashyyyk.
        node("temple_ruins", A4, "The Temple Remembers",
                "On Coruscant, three figures wait in the ruins of the Jedi Temple. Hear what they know of Seyra.",
                Quest.Path.SHARED, 1, req("jedi_dagobah|neutral_truth|sith_forge"),
                obj(o("visit_coruscant", "Reach Coruscant", 1), o("talk_obi_wan", "Speak with Obi-Wan", 1), o("talk_ahsoka", "Speak with Ahsoka", 1)),
                rewards("Seyra's true name"), 650, 0);

        // kill_battle_droid is shared with kamino_archives, so the 12 droids destroyed there count
        // toward the 25 here.
        node("kashyyyk", A4, "Life Debt",
                "The Empire enslaved a Wookiee village that sheltered Seyra's padawan. Free Kashyyyk.",
                Quest.Path.SHARED, 2, req("jedi_dagobah|neutral_truth|sith_forge"), obj(o("visit_kashyyyk", "Reach Kashyyyk", 1), o("kill_battle_droid", "Destroy occupation droids (total)", 25)),
                rewards("Holocron shard IV"), 650, 0);
        items("kashyyyk", () -> new ItemStack(ModItems.HOLOCRON_SHARD.get()));

        node("naboo_senate", A4, "Queen Without a Throne",
                "Naboo's exiled court is gathering allies. Explore its lakes and highlands for their hidden palace.",
                Quest.Path.SHARED, 1, req("temple_ruins"), obj(o("visit_naboo", "Reach Naboo", 1), o("discover_naboo", "Find the hidden court", 1)),
                rewards("Allies for the final fight"), 500, 0);

        // ── Act V — The Inquisitor ────────────────────────────────────────────
        node("graveyard", A5, "Starship Graveyard",
                "Kest's flagship crashed on Jakku decades ago. His real shard vault is inside the wreck.",
                Quest.Path.SHARED, 1, req("kamino_archives", "kashyyyk", "naboo_senate"),
                obj(o("visit_jakku", "Reach Jakku", 1), o("discover_jakku", "Search a wreck site", 1)),
                rewards("Kest's vault code"), 700, 0);

        // kill_sith_boss also feeds side_destroyer's commander objective, so a boss kill advances
        // the counter both quests read.
        node("inquisitor", A5, "Draven Kest",
                "The Inquisitor waits for you with a red blade and a hundred stolen names. End the hunt.",
                Quest.Path.SHARED, 1, req("graveyard"), obj(o("kill_sith_boss", "Defeat the Inquisitor", 1)),
                rewards("Holocron shard V", "Crossguard saber"), 900, 0);
        items("inquisitor", () -> new ItemStack(ModItems.HOLOCRON_SHARD.get()), () -> new ItemStack(ModItems.CROSSGUARD_RED_LIGHTSABER.get()));

        // ── Act VI — Fire and Shadow ──────────────────────────────────────────
        node("fortress", A6, "Fortress on the Lava",
                "The complete holocron screams one name. Vader felt it too. He is waiting at his "
                        + "fortress on Mustafar.",
                Quest.Path.SHARED, 1, req("inquisitor"), obj(o("visit_mustafar", "Return to Mustafar", 1), o("kill_darth_vader", "Face Darth Vader", 1)),
                rewards("Vader's fall"), 1200, 0);

        // Attuning this node also calls Alignment.ending for the player.
        node("emperor", A6, "The Emperor's Gambit",
                "It was never Kest's hunt. Palpatine wanted the map all along — and now you've brought it to him.",
                Quest.Path.SHARED, 1, req("fortress"), obj(o("kill_palpatine", "Defeat the Emperor", 1)),
                rewards("The galaxy breathes"), 1500, 0);

        // ── Finale ────────────────────────────────────────────────────────────
        node("jedi_master", FIN, "Keeper of the Flame",
                "Return the holocron's map to the survivors and teach them. The Order lives through you.",
                Quest.Path.JEDI, 0, req("emperor", "jedi_dagobah"),
                obj(o("jedi_relics", "Consecrate kyber with a Jedi (use on Jedi)", 3), o("alignment_light", "Reach +60 alignment", 60)),
                rewards("Title: Jedi Master", "White lightsaber"), 1000, 20);
        items("jedi_master", () -> new ItemStack(ModItems.WHITE_LIGHTSABER.get()));

        // alignment_balance reads 1 while alignment is within -20 to +20 and 0 outside it, so it
        // must hold at the moment of attuning; worlds_visited is the same counter side_wanderer
        // needs 11 of.
        node("neutral_warden", FIN, "Warden of the Threshold",
                "Keep the holocron from both orders. Balance is the burden of choosing each time.",
                Quest.Path.NEUTRAL, 1, req("emperor", "neutral_truth"),
                obj(o("worlds_visited", "Visit eight worlds", 8), o("alignment_balance", "Stay between -20 and +20", 1)),
                rewards("Title: Force Warden", "The Darksaber"), 1200, 0);
        items("neutral_warden", () -> new ItemStack(ModItems.DARKSABER.get()));

        // The -20 shift is applied only after objectivesMet passes, so the player must already be
        // at -60 or lower, and attuning then moves them further, e.g. from -60 to -80.
        node("sith_lord", FIN, "One Voice in the Dark",
                "The Emperor is gone. His throne is empty. Destroy the competing teachings and bind "
                        + "the holocron to your will.",
                Quest.Path.SITH, 2, req("emperor", "sith_forge"),
                obj(o("jedi_defeated", "Defeat Jedi guardians", 3), o("alignment_dark", "Reach -60 alignment", 60)),
                rewards("Title: Sith Lord", "Double-bladed saber"), 1000, -20);
        items("sith_lord", () -> new ItemStack(ModItems.DOUBLE_RED_LIGHTSABER.get()));

        // ── Side Jobs — optional trades across the galaxy ─────────────────────
        node("side_moisture", SIDE, "Moisture Farmer",
                "Life on the rim is about water. Drink often and keep your canteen full.",
                Quest.Path.SIDE_PATH, 0, req("water_is_life"), obj(o("drinks", "Drink 20 times (total)", 20)),
                rewards("Blue milk x4"), 150, 0);
        items("side_moisture", () -> new ItemStack(ModItems.BLUE_MILK.get(), 4));

        node("side_scrapper", SIDE, "Scrapper",
                "Salvage durasteel and trade it. Every settlement needs metal.",
                Quest.Path.SIDE_PATH, 1, req("awakening"), obj(o("craft_durasteel_ingot", "Craft durasteel ingots", 8)),
                rewards("Plastoid x8"), 150, 0);
        items("side_scrapper", () -> new ItemStack(ModItems.PLASTOID_SHEET.get(), 8));

        node("side_armorer", SIDE, "This Is the Way",
                "A Mandalorian armorer will share her forge if you prove you can work beskar.",
                Quest.Path.SIDE_PATH, 2, req("the_hunter"), obj(o("craft_mandalorian_chestplate", "Forge a Mandalorian chestplate", 1)),
                rewards("Mandalorian helmet"), 300, 0);
        items("side_armorer", () -> new ItemStack(ModItems.MANDALORIAN_HELMET.get()));

        node("side_cartographer", SIDE, "Cartographer",
                "Chart the galaxy. Landmarks hide loot, lore, and trouble.",
                Quest.Path.SIDE_PATH, 0, req("coordinates"), obj(o("landmarks_discovered", "Discover landmarks", 6)),
                rewards("Hyperspace beacon", "Bacta x4"), 400, 0);
        items("side_cartographer", () -> new ItemStack(ModItems.HYPERSPACE_BEACON.get()),
                () -> new ItemStack(ModItems.BACTA_PATCH.get(), 4));

        node("side_saber_smith", SIDE, "Saber Smith",
                "Every crystal sings a different note. Build three lightsabers.",
                Quest.Path.SIDE_PATH, 1, req("first_blade"), obj(o("lightsaber_crafted", "Craft lightsabers (total)", 3)),
                rewards("Kyber x3"), 300, 0);
        items("side_saber_smith", () -> new ItemStack(ModItems.KYBER_CRYSTAL.get(), 3));

        node("side_survivor", SIDE, "Frostbitten",
                "Spend time on Hoth and live. Build fires, wear leather, and stay out of the wind.",
                Quest.Path.SIDE_PATH, 2, req("echo_base"), obj(o("hoth_minutes", "Survive 10 minutes on Hoth", 10)),
                rewards("Bacta x3"), 300, 0);
        items("side_survivor", () -> new ItemStack(ModItems.BACTA_PATCH.get(), 3));

        node("side_hunter", SIDE, "Big Game",
                "Tatooine's herds run big. Hunt banthas in the dunes for meat worth hauling home.",
                Quest.Path.SIDE_PATH, 0, req("tatooine_arrival"), obj(o("kill_bantha", "Hunt banthas", 5)),
                rewards("Bantha steak x6"), 200, 0);
        items("side_hunter", () -> new ItemStack(ModItems.BANTHA_STEAK.get(), 6));

        node("side_wanderer", SIDE, "Wanderer",
                "See all the galaxy has to offer.",
                Quest.Path.SIDE_PATH, 1, req("coordinates"), obj(o("worlds_visited", "Visit all eleven worlds", 11)),
                rewards("Title: Wanderer", "Beskar x4"), 800, 0);
        items("side_wanderer", () -> new ItemStack(ModItems.BESKAR_INGOT.get(), 4));

        // ── Side jobs: the hangar ─────────────────────────────────────────────
        node("side_pilot", SIDE, "Take to the Stars",
                "Build or find an X-wing (the Rebel station in orbit has one). Fly it up past the clouds into space.",
                Quest.Path.SIDE_PATH, 2, req("coordinates"),
                obj(o("ship_flown", "Board a starfighter", 1), o("visit_space", "Reach orbit", 1)),
                rewards("Bacta x4", "Pilot's license"), 400, 0);
        items("side_pilot", () -> new ItemStack(ModItems.BACTA_PATCH.get(), 4));

        // When kills are recorded through record(), kill_tie_fighter grows together with
        // bounty_kill_tie_fighter, so TIE kills advance Ace and the TIE bounty at once.
        node("side_ace", SIDE, "Ace",
                "Shoot down TIE fighters. Five kills makes you an ace.",
                Quest.Path.SIDE_PATH, 2, req("side_pilot"), obj(o("kill_tie_fighter", "Destroy TIE fighters", 5)),
                rewards("Beskar x3"), 700, 0);
        items("side_ace", () -> new ItemStack(ModItems.BESKAR_INGOT.get(), 3));

        // Three separate counters, and objectivesMet needs each at 1; assist can top up any of
        // them.
        node("side_rogue_one", SIDE, "Rogue One",
                "A defector swears the Empire's battle station has a flaw. Get aboard the Death Star (its tractor beam glows "
                        + "on the hull in Deep Space, west of the station), slice the archive terminal in the plans vault by Level "
                        + "127, and get the plans off the station alive.",
                Quest.Path.SIDE_PATH, 0, req("side_pilot"),
                obj(o("deathstar_boarded", "Get aboard the Death Star", 1),
                        o("plans_stolen", "Steal the plans from the archive terminal", 1),
                        o("plans_escaped", "Escape the station with the plans", 1)),
                rewards("Credits", "Bacta x4", "The station's weakness"), 1000, 0);
        items("side_rogue_one", () -> new ItemStack(ModItems.CREDIT_CASE.get(), 2),
                () -> new ItemStack(ModItems.BACTA_PATCH.get(), 4));

        node("side_destroyer", SIDE, "Belly of the Beast",
                "A Star Destroyer patrols deep space. Fly into its hangar and defeat its commander.",
                Quest.Path.SIDE_PATH, 1, req("side_ace"), obj(o("kill_sith_boss", "Defeat the commander", 1)),
                rewards("Heavy blaster", "Kyber x4"), 900, 0);
        items("side_destroyer", () -> new ItemStack(ModItems.HEAVY_BLASTER.get()),
                () -> new ItemStack(ModItems.KYBER_CRYSTAL.get(), 4));

        node("side_contracts", SIDE, "Work for Hire",
                "Every landing site has a mission terminal: a cantina job board, and on some worlds the Jedi Temple "
                        + "archives or an Imperial duty roster. Take a job and finish it.",
                Quest.Path.SIDE_PATH, 0, req("coordinates"), obj(o("missions_done", "Complete a board mission", 1)),
                rewards("Credits", "Bacta x2"), 250, 0);
        items("side_contracts", () -> new ItemStack(ModItems.BACTA_PATCH.get(), 2));

        node("side_saber_builder", SIDE, "Your Own Blade",
                "A saber you assemble yourself fits your hand like no other. Build one at a Saber Workbench from a "
                        + "hilt, a coloured kyber crystal and an emitter.",
                Quest.Path.SIDE_PATH, 1, req("first_blade"), obj(o("sabers_built", "Assemble a lightsaber at a Saber Workbench", 1)),
                rewards("Focusing emitter"), 300, 0);
        // EMITTERS is looked up by emitter kind, and the FOCUSED entry's get() is called only when
        // the reward is granted.
        items("side_saber_builder", () -> new ItemStack(ModItems.EMITTERS.get(SaberParts.Emitter.FOCUSED).get()));

        // Side jobs can shift alignment too; this 15 is applied on attune exactly like a story
        // node's shift.
        node("side_mercy", SIDE, "The Harder Path",
                "Beaten villains sometimes yield. Anyone can finish a fallen enemy; it takes strength to let them go. "
                        + "Spare three who surrender.",
                Quest.Path.SIDE_PATH, 2, req("tatooine_arrival"),
                obj(o("villains_spared", "Spare villains who yield (sneak + right-click)", 3)),
                rewards("+15 Light", "Bacta x3"), 400, 15);
        items("side_mercy", () -> new ItemStack(ModItems.BACTA_PATCH.get(), 3));

        node("side_squad", SIDE, "Not Alone",
                "Wookiees, clone troopers and Ewoks will fight at your side for credits - and heroes will too, if they "
                        + "respect you. Hire a companion.",
                Quest.Path.SIDE_PATH, 0, req("tatooine_arrival"),
                obj(o("companions_hired", "Hire a companion (sneak-right-click them twice)", 1)),
                rewards("Bacta x2"), 200, 0);
        items("side_squad", () -> new ItemStack(ModItems.BACTA_PATCH.get(), 2));

        node("side_planet_hopper", SIDE, "Planet Hopper",
                "Tatooine races, Hoth holds the line, Endor chases, Kashyyyk fights for freedom and Mustafar mines "
                        + "fire. Find the Activity Post by each landing site and take part in three.",
                Quest.Path.SIDE_PATH, 1, req("coordinates"), obj(o("activities_done", "Complete planet activities", 3)),
                rewards("Credits", "Beskar x2"), 600, 0);
        items("side_planet_hopper", () -> new ItemStack(ModItems.BESKAR_INGOT.get(), 2));

        // Although a side job, it requires Act I's second_shard, and its +5 shift is applied on
        // attune.
        node("side_liberator", SIDE, "Liberator",
                "Every world is held by the Empire or the Rebellion (see the galaxy map). Push the Empire off a world "
                        + "by fighting its troops and clearing its camps, then hold it when they counterattack.",
                Quest.Path.SIDE_PATH, 2, req("second_shard"), obj(o("counterattacks_repelled", "Repel an Imperial counterattack", 1)),
                rewards("Credits", "Heavy blaster"), 900, 5);
        items("side_liberator", () -> new ItemStack(ModItems.HEAVY_BLASTER.get()));

        node("side_arena", SIDE, "Champion of the Pit",
                "The Arena Console on Coruscant runs a duel ladder in the underworld arena. Win three duels. Nobody "
                        + "dies in the arena - a loss just sends you home.",
                Quest.Path.SIDE_PATH, 0, req("first_blade"), obj(o("duels_won", "Win arena duels", 3)),
                rewards("Credits", "Kyber x2"), 700, 0);
        items("side_arena", () -> new ItemStack(ModItems.KYBER_CRYSTAL.get(), 2));

        // ── Bounty Board — repeatable; attuning resets these progress keys ────
        node("bounty_ties", BOUNTY, "Bounty: Squadron", "The Rebellion pays per TIE.",
                Quest.Path.SIDE_PATH, 1, req("side_pilot"), obj(o("bounty_kill_tie_fighter", "Destroy TIE fighters", 4)),
                rewards("Durasteel x8", "Repeatable"), 200, 0);
        items("bounty_ties", () -> new ItemStack(ModItems.DURASTEEL_INGOT.get(), 8));

        // Bounty counters carry the bounty_ prefix: record(data, "kill_stormtrooper", 1) adds to
        // both kill_stormtrooper and bounty_kill_stormtrooper, and attune resets only the prefixed
        // one, so story kill totals survive each bounty payout.
        node("bounty_troopers", BOUNTY, "Bounty: Imperial Patrol", "The Rebellion pays for every patrol you break up.",
                Quest.Path.SIDE_PATH, 0, req("tatooine_arrival"), obj(o("bounty_kill_stormtrooper", "Defeat stormtroopers", 10)),
                rewards("Durasteel x6", "Repeatable"), 120, 0);
        items("bounty_troopers", () -> new ItemStack(ModItems.DURASTEEL_INGOT.get(), 6));

        node("bounty_droids", BOUNTY, "Bounty: Scrap Metal", "Separatist leftovers still roam the mid rim. Clear them out.",
                Quest.Path.SIDE_PATH, 1, req("tatooine_arrival"), obj(o("bounty_kill_battle_droid", "Destroy battle droids", 10)),
                rewards("Bacta x2", "Repeatable"), 120, 0);
        items("bounty_droids", () -> new ItemStack(ModItems.BACTA_PATCH.get(), 2));

        node("bounty_walker", BOUNTY, "Bounty: Walker Down", "Any walker, any world.",
                Quest.Path.SIDE_PATH, 2, req("echo_base"), obj(o("bounty_kill_at_st", "Destroy an AT-ST", 1)),
                rewards("Thermal detonator x3", "Repeatable"), 250, 0);
        items("bounty_walker", () -> new ItemStack(ModItems.THERMAL_DETONATOR.get(), 3));

        // bounty_kyber_mined grows alongside kyber_mined when mining is recorded through record();
        // each round needs 4 afresh.
        node("bounty_kyber", BOUNTY, "Bounty: Crystal Run", "Collectors pay well for raw kyber.",
                Quest.Path.SIDE_PATH, 0, req("awakening"), obj(o("bounty_kyber_mined", "Mine kyber ore", 4)),
                rewards("Diamonds x2", "Repeatable"), 100, 0);
        // Uses the vanilla diamond item rather than a mod item.
        items("bounty_kyber", () -> new ItemStack(Items.DIAMOND, 2));

        // ── The Thief's Road ──────────────────────────────────────────────────
        node("theft_first", THIEF, "Light Fingers",
                "Not every path is cut with a blade. Sneak up behind someone with an empty hand and "
                        + "right-click to lift their credits. Who you rob decides what you become: rob "
                        + "the helpless and the dark side stirs; rob the Empire or the crime lords and "
                        + "the light answers.",
                Quest.Path.SIDE_PATH, 1, req(), obj(o("thefts", "Steal from anyone", 1)),
                rewards("Credits"), 100, 0);
        // The road splits by path: the theft_sith_ nodes shift toward dark and the theft_jedi_
        // nodes toward light, and both branches chain from theft_first.
        node("theft_sith_people", THIEF, "What They Can't Keep",
                "The dark side rewards those who take. Rob ordinary people until their fear stops bothering you.",
                Quest.Path.SITH, 2, req("theft_first"), obj(o("stolen_people", "Rob townspeople", 5)),
                rewards("Credits", "-10 Dark"), 300, -10);
        node("theft_sith_temple", THIEF, "Stolen Wisdom",
                "The Jedi hoard their secrets. Slice the Temple Archives with a slicer spike, or lift "
                        + "what you can from a Jedi's own belt.",
                Quest.Path.SITH, 2, req("theft_sith_people"), obj(o("stolen_jedi", "Steal from the Jedi", 3)),
                rewards("Kyber x2", "-15 Dark"), 600, -15);
        items("theft_sith_temple", () -> new ItemStack(ModItems.KYBER_CRYSTAL.get(), 2));
        node("theft_jedi_empire", THIEF, "Liberated Supplies",
                "The Empire's stores were taken from people who are going hungry. Take them back: "
                        + "pick Imperial pockets from behind, or slice an Imperial Duty Roster.",
                Quest.Path.JEDI, 0, req("theft_first"), obj(o("stolen_empire", "Steal from the Empire", 5)),
                rewards("Credits", "+10 Light"), 300, 10);
        node("theft_jedi_hutts", THIEF, "Blood Money",
                "The Hutts grow rich on slaves and spice. Empty their accounts: slice a cantina job "
                        + "board, or rob Jabba, a bartender or a bounty broker.",
                Quest.Path.JEDI, 0, req("theft_jedi_empire"), obj(o("stolen_underworld", "Steal from the crime lords", 3)),
                rewards("Bacta x3", "+15 Light"), 600, 15);
        items("theft_jedi_hutts", () -> new ItemStack(ModItems.BACTA_PATCH.get(), 3));

        // Called after every core node, so any nodes these classes register follow the core tree
        // in QUESTS order, taking later rows in shared chapter columns and later places in
        // chapters() and in nextStep's scan.
        PlanetTales.define();
        FilmCampaign.define();
        OriginCampaign.define();
        CompanionQuests.define();
    }

    /** Registers a shared-path node plus optional item and action rewards. */
    static void episode(String id, String chapter, String title, String text, int col, List<String> req,
                        List<Quest.Objective> obj, List<String> rewards, int xp, int alignment,
                        Consumer<ServerPlayer> action, List<Supplier<ItemStack>> stacks) {
        // Always registers on the SHARED path, unlike origin and tale, which take or fix a
        // different one.
        node(id, chapter, title, text, Quest.Path.SHARED, col, req, obj, rewards, xp, alignment);
        // An empty list is not stored; attune's getOrDefault then yields an empty list and gives
        // nothing.
        if (!stacks.isEmpty()) ITEM_REWARDS.put(id, stacks);
        // A null action means none, so ACTIONS holds only real consumers.
        if (action != null) ACTIONS.put(id, action);
    }

    /** An origin mission: path, items AND credits on landing. */
    static void origin(String id, String chapter, String title, String text, Quest.Path path, int col,
                       List<String> req, List<Quest.Objective> obj, List<String> rewards, int xp,
                       int alignment, List<Supplier<ItemStack>> stacks, int credits) {
        // Copied into a mutable list because callers may pass an immutable List.of list; the added
        // entry shows the payout, e.g. 250 becomes "250 credits".
        List<String> shown = new ArrayList<>(rewards);
        if (credits > 0) shown.add(credits + " credits");
        node(id, chapter, title, text, path, col, req, obj, shown, xp, alignment);
        if (!stacks.isEmpty()) ITEM_REWARDS.put(id, stacks);
        // Stored only when positive, so an origin with 0 credits falls back to half its XP in
        // creditReward.
        if (credits > 0) CREDIT_REWARDS.put(id, credits);
    }

    /** A side-path tale: registers the node + its item reward, and the credit landing. */
    static void tale(String id, String chapter, String title, String text, int col, List<String> req,
                     List<Quest.Objective> obj, int credits, List<Supplier<ItemStack>> stacks) {
        // The credit amount is the only reward text, and XP is half of it by integer division: 301
        // credits gives 150 XP, with no alignment shift.
        node(id, chapter, title, text, Quest.Path.SIDE_PATH, col, req, obj,
                List.of(credits + " credits"), credits / 2, 0);
        // Both maps are written unconditionally, so a tale always pays exactly its credits rather
        // than the XP-derived default.
        ITEM_REWARDS.put(id, stacks);
        CREDIT_REWARDS.put(id, credits);
    }

    /** Credits paid on landing: the authored value, else half the Force-XP reward. */
    public static int creditReward(Quest q) {
        // The default uses integer division: tut_codex with 40 XP pays 20 credits and awakening
        // with 150 pays 75; an entry in CREDIT_REWARDS always takes precedence.
        return CREDIT_REWARDS.getOrDefault(q.id(), q.forceXpReward() / 2);
    }

    private static Quest.Objective o(String key, String text, int required) {
        return new Quest.Objective(key, text, required);
    }

    /**
     * List.of builds immutable lists that reject null elements, so every objective, prerequisite
     * and reward string passed here must be non-null.
     */
    private static List<Quest.Objective> obj(Quest.Objective... values) {
        return List.of(values);
    }

    /**
     * No arguments gives an empty list, which prerequisitesMet treats as met because allMatch on
     * an empty stream is true.
     */
    private static List<String> req(String... ids) {
        return List.of(ids);
    }

    private static List<String> rewards(String... text) {
        return List.of(text);
    }

    /**
     * Suppresses the generic-varargs warning; the method only passes the array to List.of.
     */
    @SafeVarargs
    private static void items(String id, Supplier<ItemStack>... stacks) {
        // put replaces any earlier list for the id, so a second call for the same quest discards
        // the first set of items.
        ITEM_REWARDS.put(id, List.of(stacks));
    }

    private static void node(String id, String chapter, String title, String description, Quest.Path path, int col,
                             List<String> prerequisites, List<Quest.Objective> objectives, List<String> rewards,
                             int xp, int alignment) {
        // Row is the number of nodes already registered with the same chapter and column, so nodes
        // stack downward in registration order; the third node in column 1 of a chapter gets row
        // 2.
        int row = (int) QUESTS.values().stream().filter(q -> q.chapter().equals(chapter) && q.column() == col).count();
        // Title and description become literal text components, shown exactly as written rather
        // than looked up as translation keys.
        QUESTS.put(id, new Quest(id, chapter, Component.literal(title), Component.literal(description), path, col, row,
                prerequisites, objectives, rewards, xp, alignment));
    }

    /**
     * Returns a new list, so callers cannot add to or reorder the registry, though the Quest
     * objects in it are the registered ones.
     */
    public static List<Quest> getQuests() {
        return new ArrayList<>(QUESTS.values());
    }

    /** Chapter names in declaration order. */
    public static List<String> chapters() {
        List<String> c = new ArrayList<>();
        // Keeps first-appearance order, so the tutorial comes first and the Prologue second.
        for (Quest q : QUESTS.values()) if (!c.contains(q.chapter())) c.add(q.chapter());
        return c;
    }

    public static Quest getQuestById(String id) {
        // Returns null for an unknown id, and every caller in this class checks for that before
        // use.
        return QUESTS.get(id);
    }

    /** Bounty Board nodes repeat: attuning resets their progress instead of completing them. */
    public static boolean isRepeatable(Quest q) {
        // Decided by id prefix alone: bounty_ties repeats, while a node placed in the Bounty
        // chapter under another id would complete normally.
        return q.id().startsWith("bounty_");
    }

    public static boolean prerequisitesMet(Quest quest, ForceData data) {
        // Film-campaign chapters take their prerequisites from the saga mode.
        List<String> reqs = quest.prerequisites();
        // Non-null only for ids that belong to a film chapter; other quests keep their own
        // prerequisite list.
        FilmCampaign.Chapter ch = FilmCampaign.chapter(quest.id());
        if (ch != null) {
            SagaMode mode = SagaMode.of(data.getSagaMode());
            // In FREE mode only standalone films are open.
            if (mode == SagaMode.FREE && !FilmCampaign.film(ch.film()).standalone()) return false;
            // For film chapters the saga mode's list replaces the node's own prerequisites
            // entirely.
            reqs = FilmCampaign.requires(ch, mode);
        }
        // Checked for every quest, not only origin missions; anything OriginCampaign.open rejects
        // stays closed whatever its prerequisites.
        if (!OriginCampaign.open(quest.id(), data)) return false;
        // A conditional chapter opens only once its condition key has progress.
        if (ch != null && !ch.condition().isEmpty() && data.getStoryProgress(ch.condition()) <= 0) return false;
        // Each prerequisite may list alternatives separated by '|'.
        return reqs.stream().allMatch(p -> Arrays.stream(p.split("\\|"))
                .anyMatch(data::hasCompletedQuest));
    }

    /** Progress toward an objective: tracked counters, with the alignment keys reading live alignment. */
    public static int objectiveProgress(Quest.Objective objective, ForceData data) {
        // The three alignment keys are computed on each call and never stored, so their progress
        // can fall again as alignment moves; every other key is a counter in ForceData.
        return switch (objective.key()) {
            // Alignment 70 gives 70 toward a light target; any negative alignment gives 0.
            case "alignment_light" -> Math.max(0, data.getAlignment());
            // Negated, so alignment -65 reads as 65 toward alignment_dark's 60; any positive
            // alignment gives 0.
            case "alignment_dark" -> Math.max(0, -data.getAlignment());
            // Gives 1 for alignment from -20 to 20 inclusive and 0 otherwise; 21 gives 0.
            case "alignment_balance" -> Math.abs(data.getAlignment()) <= 20 ? 1 : 0;
            default -> data.getStoryProgress(objective.key());
        };
    }

    public static boolean objectivesMet(Quest quest, ForceData data) {
        // A quest with no objectives is met at once, since allMatch over an empty list is true;
        // progress above the requirement also counts.
        return quest.objectives().stream().allMatch(o -> objectiveProgress(o, data) >= o.required());
    }

    /** Adds progress to an objective key and to its bounty counterpart. */
    public static void record(ForceData data, String key, int amount) {
        // Every recorded key also feeds its bounty_ twin, so kill_at_st with amount 1 adds 1 to
        // bounty_kill_at_st too; a twin no objective uses just accumulates.
        data.recordStoryProgress(key, amount);
        data.recordStoryProgress("bounty_" + key, amount);
    }

    /**
     * The next quest to follow: an active replay first, then the film campaign of the current
     * saga mode, then the player's origin line, then any other story node, then a side job.
     * Completed and repeatable quests are skipped. Returns null when nothing is available.
     */
    public static Quest nextStep(ForceData data) {
        // A replay wins only if its quest exists, is unfinished and its prerequisites pass;
        // otherwise the search falls through to the campaigns.
        String replay = Replays.active(data);
        if (!replay.isEmpty()) {
            Quest rq = QUESTS.get(replay);
            if (rq != null && !data.hasCompletedQuest(rq.id()) && prerequisitesMet(rq, data)) return rq;
        }
        // Film chapters are tried in the order filmsIn and each film's chapters give them,
        // returning the first one that is open and unfinished.
        SagaMode mode = SagaMode.of(data.getSagaMode());
        for (FilmCampaign.Film f : FilmCampaign.filmsIn(mode))
            for (FilmCampaign.Chapter ch : f.chapters()) {
                Quest q = QUESTS.get(ch.id());
                if (q != null && !data.hasCompletedQuest(q.id()) && prerequisitesMet(q, data)) return q;
            }
        // An empty origin id skips the origin line, and a null line is skipped the same way.
        String origin = OriginCampaign.originOf(data);
        if (!origin.isEmpty()) {
            OriginCampaign.Line line = OriginCampaign.line(origin);
            if (line != null) for (String mid : line.missions()) {
                Quest q = QUESTS.get(mid);
                if (q != null && !data.hasCompletedQuest(q.id()) && prerequisitesMet(q, data)) return q;
            }
        }
        // Remaining story nodes come before side jobs.
        Quest side = null;
        // Scans in registration order; repeatable bounties are never suggested here.
        for (Quest q : QUESTS.values()) {
            if (data.hasCompletedQuest(q.id()) || isRepeatable(q)) continue;
            if (prerequisitesMet(q, data)) {
                // Any path other than SIDE_PATH counts as story, so an open Jedi, Sith, Neutral or
                // shared node returns at once, while the first open side job is held in case a
                // story node appears later in the scan.
                boolean story = !q.path().equals(Quest.Path.SIDE_PATH);
                if (story) return q;
                if (side == null) side = q;
            }
        }
        // Null when neither a story node nor a side job is open.
        return side;
    }

    /**
     * Fills in the missing objective progress of an available quest for a credit cost, so it
     * can be attuned. Quests with alignment objectives can't be skipped.
     */
    public static boolean assist(ServerPlayer player, String id) {
        ForceData data = ForceData.get(player);
        Quest q = QUESTS.get(id);
        // Refuses unknown, finished or locked quests and ones already ready to attune, before any
        // credits are touched.
        if (q == null || data.hasCompletedQuest(id) || !prerequisitesMet(q, data)
                || objectivesMet(q, data)) return false;
        // Checked before any cost is charged, so a quest with an alignment objective is refused
        // without spending credits.
        for (Quest.Objective o : q.objectives())
            if (o.key().startsWith("alignment_")) {
                player.sendSystemMessage(Component.literal("\u00a7c[Holocron] Alignment can't be skipped: it comes from your choices."));
                return false;
            }
        // The price comes from QuestHints; a cost of 0 or less skips payment and leaves the price
        // out of the message.
        int cost = QuestHints.assistCost(q);
        // spendCredits runs only when the cost is positive; if it returns false, nothing is filled
        // and the player is told the price.
        if (cost > 0 && !data.spendCredits(cost)) {
            player.sendSystemMessage(Component.literal("\u00a7c[Holocron] Skipping this trial costs "
                    + cost + " credits."));
            return false;
        }
        // Tops each counter up by exactly its shortfall, so 3 of 8 records 5, and counters already
        // at their target are left alone; recordStoryProgress is called directly, so bounty_ twins
        // are not increased.
        for (Quest.Objective o : q.objectives()) {
            int have = objectiveProgress(o, data);
            if (have < o.required()) data.recordStoryProgress(o.key(), o.required() - have);
        }
        data.save(player);
        Credits.sync(player);
        // Assist only makes objectivesMet true; the rewards still come from a separate attune
        // call.
        player.sendSystemMessage(Component.literal("\u00a7b[Holocron] \u00a7fThe shard fills the gap for you"
                + (cost > 0 ? " \u00a76(-" + cost + " \u00a2)" : "") + ". Attune to finish."));
        return true;
    }

    /**
     * Completes a ready quest: grants XP, alignment, credits, items and any action reward,
     * then marks it done (or resets its progress if repeatable).
     */
    public static boolean attune(ServerPlayer player, String id) {
        // Replays are tried first; when Replays.attune reports it handled the id, none of the
        // normal rewards below are given.
        if (Replays.attune(player, id)) return true;
        ForceData data = ForceData.get(player);
        Quest quest = QUESTS.get(id);
        // Every condition is re-checked here, so attune on a locked, finished or unready quest
        // returns false and changes nothing.
        if (quest != null && !data.hasCompletedQuest(id)
                && prerequisitesMet(quest, data) && objectivesMet(quest, data)) {
            // Rewards come after the objective check, so an alignment objective is judged on
            // alignment before this quest's own shift.
            data.addXp(quest.forceXpReward());
            data.shiftAlignment(quest.alignmentShift());
            // Credits follow creditReward: the authored amount, else half the XP.
            data.addCredits(creditReward(quest));
            for (Supplier<ItemStack> s : ITEM_REWARDS.getOrDefault(id, List.of())) {
                ItemStack stack = s.get();
                // A stack that does not fit in the inventory is dropped in the world rather than
                // lost.
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
            Consumer<ServerPlayer> action = ACTIONS.get(id);
            if (action != null) action.accept(player);
            // A waypoint set for this quest is cleared once it is attuned.
            if (data.getWaypoint().getString("Quest").equals(id))
                data.setWaypoint(null);
            // Repeatable quests zero only their own objective keys and are never marked complete,
            // so they reopen and can be attuned again whenever those counters refill; every other
            // quest is completed and gets its advancement.
            if (isRepeatable(quest)) {
                // Bounty-Board jobs start fresh every time.
                quest.objectives().forEach(o -> data.resetProgress(o.key()));
            } else {
                data.completeQuest(id);
                grantQuestAdvancement(player, id);
            }
            // Saved after all the state changes above and before the message and client packets.
            data.save(player);
            player.sendSystemMessage(Component.literal("\u00a7b[Holocron] \u00a7fAttuned: " + quest.title().getString()
                    + " \u00a76+" + creditReward(quest) + " \u00a2"));
            Credits.sync(player);
            // Sent on every successful attune, repeatable or not, with the cutscene name quest_
            // followed by the id.
            PacketDistributor.sendToPlayer(player, new StarWarsNetwork.PlayCutscenePayload("quest_" + id));
            // Only the emperor node triggers the ending.
            if (id.equals("emperor")) Alignment.ending(player);
            // Repeatable quests skip the music sting and the story entry, so bounty payouts stay
            // quiet.
            if (!isRepeatable(quest)) StarWarsNetwork.MusicStingPayload.send(player, true);
            // The story entry is a pipe-separated record of the word quest, the id, the title text
            // and the chapter name.
            if (!isRepeatable(quest)) Galaxy.story(player,
                    "quest|" + id + "|" + quest.title().getString() + "|" + quest.chapter());
            return true;
        }
        return false;
    }

    // ── Vanilla advancements ──────────────────────────────────────────────────
    // A quest may have a matching advancement at pelvinor:quest/<id>; its criteria
    // are awarded from here when the quest is completed.

    /** Awards a quest's advancement (no-op once granted or if none exists). */
    public static void grantQuestAdvancement(ServerPlayer player, String questId) {
        // Does nothing for a missing player, server or quest id.
        if (player == null || player.server == null || questId == null || questId.isEmpty()) return;
        // Looks up pelvinor:quest/<id>, so completing awakening looks for
        // pelvinor:quest/awakening.
        AdvancementHolder adv = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("pelvinor", "quest/" + questId));
        if (adv == null) return; // no advancement authored for this node
        AdvancementProgress prog = player.getAdvancements().getOrStartProgress(adv);
        if (prog.isDone()) return; // already granted
        // Awards every remaining criterion, so an advancement with several criteria is granted in
        // one go.
        for (String crit : prog.getRemainingCriteria()) player.getAdvancements().award(adv, crit);
    }

    /** Grants the advancements of every non-repeatable quest the player has completed. */
    public static void syncQuestAdvancements(ServerPlayer player) {
        if (player == null) return;
        ForceData data = ForceData.get(player);
        // Safe to repeat: grantQuestAdvancement returns early for advancements already done, so
        // only missing ones are awarded.
        for (Quest q : QUESTS.values())
            if (!isRepeatable(q) && data.hasCompletedQuest(q.id())) grantQuestAdvancement(player, q.id());
    }

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private QuestManager() {}
}
