/*
 * Holds fixed per-planet world data: weighted species and profession tables, a density number,
 * pools of citizen names and short spoken lore lines, plus canned greetings and trade pitches. A
 * static block fills three maps once, feeding each planet's flat argument list through pop(),
 * which splits it into two ordered weight maps wrapped in a Pop record. Callers look up a planet's
 * Pop and then draw a species and a profession through the shared weighted picker. name(), lore()
 * and greeting() then turn those results into text. Every random choice comes from the caller's
 * RandomSource, so a seeded source repeats the same citizen.
 */
package com.pelvinor.economy;

import com.pelvinor.economy.Market.Profession;
import com.pelvinor.entity.CitizenEntity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Static flavour data per planet: who lives there (weighted species and trades),
 * a little lore line, and themed greetings.
 */
public final class PlanetLore {
    /**
     * Private constructor so the class is never instantiated; every member is static and reads
     * maps filled during class initialisation.
     */
    private PlanetLore() {}

    /**
     * One planet's population table. The density values in the table run from 1 to 7 and are
     * stored here without being read anywhere in this class. The maps are the LinkedHashMaps built
     * in pop() and are held as given, not copied, so their insertion order decides how the
     * weighted draw lays out its buckets.
     */
    public record Pop(Map<CitizenEntity.Species, Integer> species, Map<Profession, Integer> profs, int density) {
        /**
         * Overloads the record's own species() accessor: with no argument it returns the weight
         * map, and with a RandomSource it draws one species by weight.
         */
        public CitizenEntity.Species species(RandomSource r) { return pick(species, r); }
        /**
         * Draws a trade by weight in the same way, so a profession with weight 3 comes up three
         * times as often as one with weight 1 on the same planet.
         */
        public Profession profession(RandomSource r) { return pick(profs, r); }
    }

    /**
     * Picks a key with probability proportional to its integer weight by walking the map's entries
     * in iteration order.
     */
    private static <T> T pick(Map<T, Integer> w, RandomSource r) {
        // Sums all weights into the size of the roll range, for example 7 for Hoth's professions
        // (2+2+1+1).
        int total = w.values().stream().mapToInt(Integer::intValue).sum();
        // Math.max keeps the bound at least 1, because nextInt throws on a bound of zero; with
        // all-zero weights the roll is 0.
        int roll = r.nextInt(Math.max(1, total));
        // Subtracts each weight in turn and returns the first key whose bucket the roll lands in.
        // For Naboo's species (HUMAN 5, GUNGAN 3), the total is 8: rolls 0 to 4 give HUMAN, and
        // rolls 5 to 7 reach GUNGAN because 5-5 leaves 0, which is not below 0, and then 0-3 is.
        for (var e : w.entrySet()) { roll -= e.getValue(); if (roll < 0) return e.getKey(); }
        // Reached only when no bucket caught the roll, as with all-zero weights; it returns the
        // first key. An empty map would throw NoSuchElementException here, but every shown planet
        // lists at least one species and one profession.
        return w.keySet().iterator().next();
    }

    /**
     * Planet id to Pop. These three map fields are declared above the static block, and static
     * initialisers run in textual order, so moving them below it would leave them null when pop()
     * and the put calls run.
     */
    private static final Map<String, Pop> POP = new HashMap<>();
    /**
     * Species to first-name pool; EnumMap keeps one slot per species constant. Every species that
     * appears in a population table has a pool, so name() finds an array for any species drawn
     * from a Pop.
     */
    private static final Map<CitizenEntity.Species, String[]> NAMES = new EnumMap<>(CitizenEntity.Species.class);
    /**
     * Planet id to candidate lore lines; every planet id given to pop() also has an entry here.
     */
    private static final Map<String, String[]> LORE = new HashMap<>();

    static {
        // id, density, then species x weight pairs, then profession x weight pairs
        pop("tatooine",   5, CitizenEntity.Species.HUMAN,4, CitizenEntity.Species.JAWA,3, CitizenEntity.Species.RODIAN,2, CitizenEntity.Species.TWILEK,2,
                Profession.MERCHANT,3, Profession.SCRAPPER,3, Profession.FARMER,2, Profession.GUNSMITH,2, Profession.ARMORER,1, Profession.SABERSMITH,1, Profession.SHIPWRIGHT,1);
        // Each line follows the same layout: a planet id, a density, then alternating key and
        // Integer weight pairs. pop() tells species pairs from profession pairs by type, so the
        // two kinds may appear in any order, though species come first here.
        pop("naboo",      7, CitizenEntity.Species.HUMAN,5, CitizenEntity.Species.GUNGAN,3,
                Profession.MERCHANT,3, Profession.FARMER,3, Profession.ARMORER,1, Profession.SABERSMITH,1, Profession.SHIPWRIGHT,1, Profession.GUNSMITH,1);
        pop("coruscant",  7, CitizenEntity.Species.HUMAN,4, CitizenEntity.Species.TWILEK,2, CitizenEntity.Species.DUROS,2, CitizenEntity.Species.TOGRUTA,1, CitizenEntity.Species.ZABRAK,1,
                Profession.MERCHANT,2, Profession.ARMORER,2, Profession.GUNSMITH,1, Profession.SABERSMITH,2, Profession.SCRAPPER,1, Profession.SHIPWRIGHT,1);
        pop("hoth",       3, CitizenEntity.Species.HUMAN,5, CitizenEntity.Species.DUROS,1,
                Profession.MERCHANT,2, Profession.ARMORER,2, Profession.GUNSMITH,1, Profession.SHIPWRIGHT,1);
        pop("endor",      5, CitizenEntity.Species.EWOK,6, CitizenEntity.Species.HUMAN,1,
                Profession.FARMER,3, Profession.MERCHANT,2, Profession.SABERSMITH,1, Profession.ARMORER,1);
        pop("mustafar",   3, CitizenEntity.Species.MUSTAFARIAN,5, CitizenEntity.Species.HUMAN,1,
                Profession.SCRAPPER,3, Profession.ARMORER,2, Profession.SABERSMITH,1, Profession.GUNSMITH,1);
        // A single-species table like this one always yields HUMAN: the total is 1, nextInt(1)
        // returns 0, and 0-1 is already below zero.
        pop("dagobah",    1, CitizenEntity.Species.HUMAN,1,
                Profession.MERCHANT,1, Profession.SABERSMITH,1);
        pop("kamino",     4, CitizenEntity.Species.KAMINOAN,5, CitizenEntity.Species.HUMAN,2,
                Profession.ARMORER,3, Profession.GUNSMITH,2, Profession.MERCHANT,1, Profession.SABERSMITH,1);
        pop("kashyyyk",   5, CitizenEntity.Species.WOOKIEE,6, CitizenEntity.Species.HUMAN,1,
                Profession.GUNSMITH,2, Profession.FARMER,2, Profession.SABERSMITH,1, Profession.SCRAPPER,1, Profession.MERCHANT,1);
        pop("jakku",      4, CitizenEntity.Species.HUMAN,3, CitizenEntity.Species.DUROS,1, CitizenEntity.Species.RODIAN,1,
                Profession.SCRAPPER,3, Profession.MERCHANT,2, Profession.SABERSMITH,1, Profession.ARMORER,1, Profession.SHIPWRIGHT,1, Profession.GUNSMITH,1);
        pop("geonosis",   2, CitizenEntity.Species.HUMAN,3, CitizenEntity.Species.DUROS,1,
                Profession.SCRAPPER,3, Profession.GUNSMITH,2, Profession.MERCHANT,1);
        pop("utapau",     4, CitizenEntity.Species.HUMAN,3, CitizenEntity.Species.DUROS,2,
                Profession.MERCHANT,2, Profession.SHIPWRIGHT,2, Profession.FARMER,1);
        pop("bespin",     6, CitizenEntity.Species.HUMAN,5, CitizenEntity.Species.TWILEK,1,
                Profession.MERCHANT,3, Profession.SHIPWRIGHT,2, Profession.ARMORER,1);
        pop("jedha",      4, CitizenEntity.Species.HUMAN,4, CitizenEntity.Species.DUROS,1,
                Profession.SABERSMITH,2, Profession.MERCHANT,2, Profession.SCRAPPER,1);
        pop("eadu",       2, CitizenEntity.Species.HUMAN,4,
                Profession.SCRAPPER,2, Profession.MERCHANT,1);
        pop("scarif",     2, CitizenEntity.Species.HUMAN,4,
                Profession.MERCHANT,2, Profession.ARMORER,1);
        pop("corellia",   6, CitizenEntity.Species.HUMAN,6, CitizenEntity.Species.DUROS,1, CitizenEntity.Species.RODIAN,1,
                Profession.SHIPWRIGHT,3, Profession.SCRAPPER,2, Profession.GUNSMITH,1);
        pop("vandor",     3, CitizenEntity.Species.HUMAN,4, CitizenEntity.Species.DUROS,1,
                Profession.MERCHANT,2, Profession.FARMER,1);
        pop("takodana",   6, CitizenEntity.Species.HUMAN,3, CitizenEntity.Species.DUROS,2, CitizenEntity.Species.RODIAN,2,
                Profession.MERCHANT,3, Profession.GUNSMITH,1, Profession.SHIPWRIGHT,1);
        pop("starkiller", 1, CitizenEntity.Species.HUMAN,1,
                Profession.MERCHANT,1);
        pop("ahch_to",    1, CitizenEntity.Species.HUMAN,1,
                Profession.MERCHANT,1);
        pop("cantonica",  5, CitizenEntity.Species.HUMAN,5, CitizenEntity.Species.DUROS,2, CitizenEntity.Species.TWILEK,2,
                Profession.MERCHANT,4, Profession.SHIPWRIGHT,1);
        pop("crait",      1, CitizenEntity.Species.HUMAN,2,
                Profession.SCRAPPER,1);
        pop("pasaana",    3, CitizenEntity.Species.HUMAN,3, CitizenEntity.Species.JAWA,2,
                Profession.MERCHANT,2, Profession.FARMER,1);
        pop("kijimi",     3, CitizenEntity.Species.HUMAN,4, CitizenEntity.Species.DUROS,1, CitizenEntity.Species.ZABRAK,1,
                Profession.GUNSMITH,2, Profession.SCRAPPER,2);
        pop("kef_bir",    2, CitizenEntity.Species.HUMAN,3,
                Profession.SCRAPPER,2, Profession.MERCHANT,1);
        pop("exegol",     1, CitizenEntity.Species.HUMAN,1,
                Profession.MERCHANT,1);
        pop("korriban",   1, CitizenEntity.Species.HUMAN,1, CitizenEntity.Species.ZABRAK,1,
                Profession.SABERSMITH,1, Profession.MERCHANT,1);
        pop("bogano",     1, CitizenEntity.Species.HUMAN,1,
                Profession.FARMER,1);
        pop("yavin4",     4, CitizenEntity.Species.HUMAN,5, CitizenEntity.Species.DUROS,1, CitizenEntity.Species.TWILEK,1,
                Profession.ARMORER,2, Profession.GUNSMITH,2, Profession.SHIPWRIGHT,2, Profession.MERCHANT,1, Profession.FARMER,1);
        // Open space gets a population table so that population() and lore() return space-specific
        // data, but inhabited() reports it as uninhabited.
        pop("space",      3, CitizenEntity.Species.HUMAN,3, CitizenEntity.Species.DUROS,2,
                Profession.SHIPWRIGHT,2, Profession.ARMORER,1, Profession.MERCHANT,1);

        // ---- name pools ------------------------------------------------------
        NAMES.put(CitizenEntity.Species.HUMAN,   new String[]{"Beru","Owen","Biggs","Wedge","Mara","Jyn","Cassian","Hera","Kes","Tobias","Lina","Dak","Rhen","Sabine","Tarro","Jessa","Corran","Mira","Vel","Anno"});
        // Names may repeat across pools, as with a name shared by the human and Twi'lek lists;
        // name() draws from one pool only, so repeats do not change the odds.
        NAMES.put(CitizenEntity.Species.TWILEK,  new String[]{"Oola","Aayla","Bib","Numa","Lyn","Sise","Hera","Ryloth"});
        NAMES.put(CitizenEntity.Species.RODIAN,  new String[]{"Greedo","Onaconda","Wald","Navik","Beedo","Doda"});
        NAMES.put(CitizenEntity.Species.JAWA,    new String[]{"Jek","Utinni","Kalit","Dathcha","Wimateeka","Het Nkik","Nebit"});
        NAMES.put(CitizenEntity.Species.GUNGAN,  new String[]{"Jar Jar","Tarpals","Roos","Boss Lyonie","Peppi","Omo"});
        NAMES.put(CitizenEntity.Species.KAMINOAN,new String[]{"Taun We","Lama Su","Nala Se","Ko Sai","Ton Na","Sem Sui"});
        NAMES.put(CitizenEntity.Species.EWOK,    new String[]{"Wicket","Teebo","Paploo","Logray","Kneesaa","Chirpa","Latara"});
        NAMES.put(CitizenEntity.Species.DUROS,   new String[]{"Cad","Bane","Ohn","Gxin","Lobot","Den"});
        NAMES.put(CitizenEntity.Species.MUSTAFARIAN, new String[]{"Tro'bik","Klik-Vor","Oob","Nuk'Ra","Zzal"});
        NAMES.put(CitizenEntity.Species.WOOKIEE, new String[]{"Tarfful","Lowbacca","Malla","Attichitcuk","Kitwarr","Wuher'rr"});
        NAMES.put(CitizenEntity.Species.TOGRUTA, new String[]{"Shaak","Ashla","Lirra","Kaeden"});
        NAMES.put(CitizenEntity.Species.ZABRAK,  new String[]{"Savage","Eeth","Agen","Sugi","Maris"});

        // ---- lore ------------------------------------------------------------
        LORE.put("tatooine", new String[]{
                "Two suns, no water, and the Hutts own everything else. Welcome to Tatooine.",
                "The Jawas will sell you a droid. Check the motivator before you pay.",
                "Sandpeople have been raiding the farms near the Jundland Wastes again.",
                "If you want work, the cantina's the place. If you want to stay alive, it isn't."});
        LORE.put("naboo", new String[]{
                "Theed has stood for a thousand years. The Queen's palace is the jewel of the Mid Rim.",
                "The Gungans live beneath the lakes. We didn't always get along... now we share the planet.",
                "The Trade Federation came here once with a droid army. The droids never quite all left.",
                "Fresh fruit, clean water and good music — Naboo is the cheapest place in the galaxy to live well."});
        LORE.put("coruscant", new String[]{
                "Five thousand levels of city and nobody has seen the ground in a million years.",
                "The Jedi Temple still stands. Some say the Council still meets at the top of the central spire.",
                "Everything on Coruscant is expensive. Everything is also for sale.",
                "Take the speeder lanes, not the lower levels. Down there, nobody hears you."});
        LORE.put("hoth", new String[]{
                "The Rebellion ran Echo Base out here. Cold keeps the Empire away... mostly.",
                "Tauntauns smell worse on the inside. Trust me.",
                "Fuel and food are worth more than credits here. Bring some.",
                "Probe droids have been spotted on the ridge. That's never good."});
        LORE.put("endor", new String[]{
                "Yub nub! (The Ewok offers you a berry.)",
                "The Empire built a shield generator in the forest. The little ones didn't like that.",
                "At night you can see the gas giant Endor filling half the sky.",
                "Scout troopers patrol the trails on speeder bikes. Mind the trees."});
        LORE.put("mustafar", new String[]{
                "We mine the lava. The Techno Union paid well; the Empire pays in threats.",
                "The black tower on the ridge belongs to Lord Vader. Nobody goes near it.",
                "Water is the rarest thing on this world. Bring your own or pay my price.",
                "The collectors skim ore from the lava rivers. Stay off the gantries."});
        LORE.put("dagobah", new String[]{
                "Swamp, fog, and something that watches you from the trees...",
                "There's a cave to the west. Whatever you take into it, you'll find there.",
                "An old hermit lives near here. Small, green, talks backwards. Pleasant enough."});
        LORE.put("kamino", new String[]{
                "The clone army was grown here. We still make the best armor in the galaxy.",
                "It has rained on Kamino for longer than any record.",
                "Our prices on armor and blasters are the lowest anywhere. Food, however, we import.",
                "Tipoca City stands on stilts over an endless ocean. Try not to fall."});
        LORE.put("kashyyyk", new String[]{
                "(The Wookiee roars proudly and gestures at the enormous wroshyr trees.)",
                "(The Wookiee growls at the droid patrols in the distance.)",
                "(The Wookiee shows you a bowcaster, then pretends to snap a droid in half.)"});
        LORE.put("jakku", new String[]{
                "Everything on Jakku is scrap from the last battle. The whole desert is a junkyard.",
                "Unkar Plutt pays in portions. I pay in credits. Choose wisely.",
                "There's a Star Destroyer half buried in the dunes. Scavengers pick at it every day.",
                "Water's cheap if you like it brown."});
        LORE.put("geonosis", new String[]{
                "The hives go down further than anyone has mapped. Listen at night: the foundries never stop.",
                "Those spires aren't rock. Well, not only rock. Don't touch the walls.",
                "They held executions in the Petranaki arena. Sometimes they still do."});
        LORE.put("utapau", new String[]{
                "Up top, the wind will knock you flat. Down in the sinkholes, the air is still and the water is sweet.",
                "Pau City has docked ships in that hole for a thousand years. We have never once been invaded. Until lately.",
                "The varactyls climb the walls like they're flat ground. Hold on tight."});
        LORE.put("bespin", new String[]{
                "Cloud City is a small operation. No Empire, no trouble. That's the deal the Baron made, anyway.",
                "Tibanna gas is worth more than you'll ever make in a year. Don't light anything near the vents.",
                "Don't look down. Seriously. There's no down. Just clouds, and then nothing."});
        LORE.put("jedha", new String[]{
                "Pilgrims still come to the Holy City, even with the Star Destroyer hanging overhead.",
                "They're shipping the kyber off-world by the crate. Nobody says where it goes.",
                "Saw Gerrera's partisans hold the old catacombs. They trust nobody, and they shoot first."});
        LORE.put("eadu", new String[]{
                "It rains on Eadu. It has always rained on Eadu.",
                "The research station on the ridge has no name on any chart. The shuttles come at night.",
                "Fly low through the crags and the scanners lose you. Fly too low and the crags don't."});
        LORE.put("scarif", new String[]{
                "Paradise, if you like palm trees, white sand and a garrison on every island.",
                "The Citadel tower holds every secret the Empire has. Nothing gets in. Nothing gets out.",
                "The shield gate over the planet only opens for codes nobody's supposed to have."});
        LORE.put("corellia", new String[]{
                "Every kid in Coronet City dreams of a ship. Most end up building them for someone else.",
                "The White Worms run the docks. Lady Proxima doesn't like the light.",
                "Want off-world? The spaceport checkpoint is that way. Want off-world without papers? Talk to me."});
        LORE.put("vandor", new String[]{
                "The conveyex runs the mountain line every day. What's in its cars is worth more than this whole valley.",
                "Cloud-Riders up in the peaks. You hear their swoops before you see them.",
                "Keep a fire going at night. The cold up here kills more than blasters do."});
        LORE.put("takodana", new String[]{
                "Maz has run that castle for a thousand years. Don't ask her how old she is.",
                "Everyone drinks at Maz's. Smugglers, Resistance, First Order spies. Nobody starts trouble. Usually.",
                "There's a box in the cellar Maz won't let anyone touch."});
        LORE.put("starkiller", new String[]{
                "They drained a sun to power it. They'll drain another.",
                "The thermal oscillator keeps the core stable. Everyone knows. Nobody talks about it.",
                "Snow, pines and stormtroopers, all the way down to the trench."});
        LORE.put("ahch_to", new String[]{
                "The Caretakers keep the huts. They do not keep visitors.",
                "There is a tree on the island older than the Jedi, full of books older than the tree.",
                "Mind the birds. They're curious and they will get into everything."});
        LORE.put("cantonica", new String[]{
                "Canto Bight was built on arms money. Every chip on the tables came from someone's war.",
                "The fathiers run every night. The stable kids clean up after them.",
                "Park on the beach and the police will tow your ship. Then they'll fine you."});
        LORE.put("crait", new String[]{
                "Scrape the salt with your boot. Underneath, the ground is red as blood.",
                "The old Rebel base in the mine still has a blast door. It even still works.",
                "Crystal foxes live in the mine. Follow them if you ever get lost down there."});
        LORE.put("pasaana", new String[]{
                "The Aki-Aki hold their festival once every forty-two years. You're lucky. Or unlucky, depending.",
                "The sinking fields swallow speeders whole. Things down there have been waiting a long time.",
                "Colours everywhere during the festival: kites, powders, lanterns."});
        LORE.put("kijimi", new String[]{
                "Kijimi was a holy city once. Now it's a city of thieves, and the snow covers both.",
                "Babu Frik can open any droid's memory. For a price, and some patience.",
                "The First Order put a curfew on the whole city. Nobody pays it any mind."});
        LORE.put("kef_bir", new String[]{
                "The wreck came down in the sea thirty years ago. The waves are still trying to finish it off.",
                "Jannah's company rides orbaks along the cliffs. Tell them you're a friend before they tell you otherwise.",
                "Nobody goes into the Emperor's vault. Nobody who comes back, anyway."});
        LORE.put("exegol", new String[]{
                "There's nobody here to tell you anything. Only the cultists, and they only chant.",
                "The lightning never stops. The ships under the ice never move. Not yet.",
                "They say the Emperor came back. They say a lot of things on Exegol."});
        LORE.put("korriban", new String[]{
                "The tombs of the Dark Lords line the valley. Some of them are not as empty as they should be.",
                "The academy takes anyone with anger enough. It keeps very few of them.",
                "At night the wind in the valley sounds like whispering. It isn't the wind."});
        LORE.put("bogano", new String[]{
                "There's a vault in the rock nobody can open. People have tried for a very long time.",
                "The bogling herds don't mind visitors. The oggdo do.",
                "The old farmer lives alone out on the mesa. He likes it that way."});
        LORE.put("yavin4", new String[]{
                "The Massassi built that temple long before anyone remembers. Now it hangs our X-wings.",
                "Keep your voice down near the ruins. The old stones still feel... watched.",
                "Rise before dawn and watch Yavin come up over the trees. Worth every mosquito.",
                "Every pilot here is a volunteer. Most of them are younger than their fighters."});
        LORE.put("space", new String[]{
                "Fly safe out there. TIE patrols have been thick around the belts.",
                "Need a ship? I've got an X-wing with only a little blaster scoring."});
    }

    /**
     * Builds one Pop from a flat varargs list. It expects an even count of items, each key
     * followed by a boxed Integer weight. An odd count throws ArrayIndexOutOfBoundsException, and
     * a value that is not an Integer throws ClassCastException.
     */
    private static void pop(String planet, int density, Object... kv) {
        // LinkedHashMap keeps the order in which weights are listed, so pick() is deterministic
        // for a given seed and table.
        Map<CitizenEntity.Species, Integer> s = new LinkedHashMap<>();
        Map<Profession, Integer> p = new LinkedHashMap<>();
        // Steps two items at a time: kv[i] is the key and kv[i+1] is its weight.
        for (int i = 0; i < kv.length; i += 2) {
            // Any key that is not a Species is cast to Profession, so any other type fails here
            // with ClassCastException during class initialisation. If a key repeats, the later
            // weight replaces the earlier one.
            if (kv[i] instanceof CitizenEntity.Species sp) s.put(sp, (Integer) kv[i + 1]);
            else p.put((Profession) kv[i], (Integer) kv[i + 1]);
        }
        // A repeated planet id would replace the earlier Pop, since this is a plain put.
        POP.put(planet, new Pop(s, p, density));
    }

    /**
     * Unknown planet ids fall back to Tatooine's table instead of returning null, so callers
     * always get a usable Pop. The default argument is looked up on every call, even when the
     * planet is found.
     */
    public static Pop population(String planet) { return POP.getOrDefault(planet, POP.get("tatooine")); }

    /** True if the planet has a population entry and is not open space. */
    public static boolean inhabited(String planet) { return POP.containsKey(planet) && !planet.equals("space"); }

    /**
     * Returns a random first name from the species pool, adding a random surname for humans.
     */
    public static String name(CitizenEntity.Species s, RandomSource r) {
        // A species with no pool would give null here and throw a NullPointerException on the next
        // line; all species in the population tables have one.
        String[] n = NAMES.get(s);
        // The first name is always drawn before the surname, so with a seeded source the pair is
        // reproducible.
        String first = n[r.nextInt(n.length)];
        // Only humans get a surname, giving 20 first names by 10 surnames, or 200 combinations;
        // other species return a single drawn name.
        if (s == CitizenEntity.Species.HUMAN) {
            // The surname list is rebuilt on each call and is shared across all human names
            // regardless of planet.
            String[] last = {"Lars","Darklighter","Antilles","Dune","Kell","Solo","Vantor","Marek","Orrin","Sterl"};
            return first + " " + last[r.nextInt(last.length)];
        }
        return first;
    }

    /**
     * Returns one lore line for the planet, each with equal chance.
     */
    public static String lore(String planet, RandomSource r) {
        // Unknown planets fall back to Tatooine's lines, matching population(). Every key
        // registered in POP also exists here, so the fallback only applies to ids absent from
        // both.
        String[] l = LORE.getOrDefault(planet, LORE.get("tatooine"));
        return l[r.nextInt(l.length)];
    }

    /** A greeting in the species' voice, mostly followed by the trade's sales pitch. */
    public static String greeting(CitizenEntity.Species s, Profession p, RandomSource r) {
        // Ewoks and Wookiees get a fixed line with no pitch. Jawa, Gungan, Kaminoan and
        // Mustafarian get a fixed opener plus the pitch. All other species, such as HUMAN, TWILEK,
        // RODIAN, DUROS, TOGRUTA and ZABRAK, take the default branch.
        return switch (s) {
            case JAWA      -> "Utinni! (The Jawa's eyes glow excitedly.) " + pitch(p);
            // This branch ignores the profession and does not consume a random number, so the next
            // draw from a seeded source shifts compared with the default branch.
            case EWOK      -> "Yub yub! (The Ewok chatters and points at its wares.)";
            case WOOKIEE   -> "Rrrraaaagh! (The Wookiee seems friendly enough.)";
            case GUNGAN    -> "Mesa called friend! Yousa lookin' for somethin'? " + pitch(p);
            case KAMINOAN  -> "Welcome, traveller. Kamino values its customers. " + pitch(p);
            case MUSTAFARIAN -> "(Clicks and hisses through a breathing mask.) " + pitch(p);
            // Draws one of four openers; the literal 4 must match the array length, or nextInt
            // would index past the end or never reach some lines.
            default        -> new String[]{"Hey there, stranger.", "What can I do for you?",
                                           "Don't see many new faces around here.", "May the Force be with you. Or luck. Whichever's cheaper."}[r.nextInt(4)] + " " + pitch(p);
        };
    }

    /**
     * Maps each trade to a fixed one-line sales pitch with no randomness.
     */
    private static String pitch(Profession p) {
        // A switch expression on an enum with no default must cover every constant to compile.
        // Adding a Profession constant therefore requires a new case here, while greeting() keeps
        // compiling because of its default branch.
        return switch (p) {
            case MERCHANT   -> "Food, water, supplies — best prices in the sector.";
            case ARMORER    -> "Need armor? I've got plating for every kind of trouble.";
            case GUNSMITH   -> "Blasters, detonators, no questions asked.";
            case SABERSMITH -> "Kyber crystals and... rarer things. Keep your voice down.";
            case SCRAPPER   -> "I buy scrap, I sell scrap. Metal is metal.";
            case SHIPWRIGHT -> "Looking for a ship? Or just parts?";
            case FARMER     -> "Fresh from the fields. Well, fresh-ish.";
        };
    }
}
