/*
 * Declares two NeoForge config specs and static accessors for them. The server spec holds general
 * multipliers, feature toggles and the faction, claim, war and siege numbers; the client spec
 * holds HUD, music and screen settings. The static initializer builds both once, when the class
 * loads, and each builder runs a constructor that defines the entries section by section. Every
 * accessor catches the IllegalStateException thrown before loading and falls back: through on() to
 * true, through num()/flag() to the declared default, or to a literal that matches that default.
 * setCompassPos is the only method here that writes values.
 */
package com.pelvinor;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

// Server config and client config.
// Both are safe to read before the spec has loaded: the value is its in-code default.
public class PelviNorConfig {
    /**
     * SPEC and INSTANCE come out of the same builder pass, so the value objects held by INSTANCE
     * are the ones SPEC loads and saves; CLIENT_SPEC and CLIENT are paired the same way.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec CLIENT_SPEC;
    public static final PelviNorConfig INSTANCE;
    public static final Client CLIENT;
    /**
     * The four doubles are read through safe() by the float accessors further down, never
     * directly.
     */
    public final ModConfigSpec.DoubleValue difficulty;
    public final ModConfigSpec.DoubleValue spawnRate;
    public final ModConfigSpec.DoubleValue eventRate;
    public final ModConfigSpec.DoubleValue thirstRate;
    public final ModConfigSpec.BooleanValue eraEffects;
    public final ModConfigSpec.BooleanValue conquest;
    public final ModConfigSpec.BooleanValue arcade;
    public final ModConfigSpec.BooleanValue skipVote;
    public final ModConfigSpec.BooleanValue personalLoot;
    public final ModConfigSpec.BooleanValue overworldLife;
    public final ModConfigSpec.BooleanValue protectShopkeepers;
    // --- Geopolitics ---
    public final ModConfigSpec.BooleanValue geopol;
    public final ModConfigSpec.BooleanValue factionFriendlyFire;
    public final ModConfigSpec.BooleanValue allyAccess;
    public final ModConfigSpec.BooleanValue siegeBreaching;
    public final ModConfigSpec.BooleanValue explosionProtection;
    /**
     * These ints have no dedicated accessor here; num() takes a supplier of any of them and,
     * before loading, returns that value's declared default.
     */
    public final ModConfigSpec.IntValue createCost, claimCost, upkeepPerClaim, baseClaims, claimsPerMember,
        governMinClaims, planetIncome, paydayMinutes, maxTax, warCost, warWarmupMinutes,
        peaceCooldownMinutes, siegeMinutes, siegeMinDefenders, siegePlunder, siegeCooldownMinutes,
        homeWarmup, homeCooldown;

    static {
        // configure() calls the constructor with the builder, then builds a spec from every entry
        // it defined, returning (instance, spec).
        Pair<PelviNorConfig, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(PelviNorConfig::new);
        SPEC = pair.getRight(); INSTANCE = pair.getLeft();
        // A second, separate builder keeps client entries out of the server spec, so each spec is
        // its own config.
        Pair<Client, ModConfigSpec> c = new ModConfigSpec.Builder().configure(Client::new);
        CLIENT_SPEC = c.getRight(); CLIENT = c.getLeft();
    }
    /**
     * Each push() must be matched by a pop() before the next section, since entries take the open
     * sections as their path, e.g. difficulty is stored as general.difficulty.
     */
    public PelviNorConfig(ModConfigSpec.Builder b) {
        b.push("general");
        difficulty = b.comment("Enemy toughness and damage multiplier (0.5 = story mode, 1 = normal, 2 = Jedi Master).")
            .defineInRange("difficulty", 1.0, 0.5, 2.0);
        spawnRate = b.comment("Multiplier on how many mod enemies spawn (0 turns natural mod spawns off).")
            .defineInRange("spawnRate", 1.0, 0.0, 3.0);
        eventRate = b.comment("Multiplier on how often random events happen: space patrols, planet events, counterattacks.")
            .defineInRange("eventRate", 1.0, 0.0, 3.0);
        thirstRate = b.comment("Multiplier on how fast thirst (hydration) drains (0 turns thirst drain off, 0.75 = gentler, 1 = normal).")
            .defineInRange("thirstRate", 0.75, 0.0, 2.0);
        b.pop();

        b.push("features");
        eraEffects = b.comment("The world's era changes garrisons, turrets, space patrols, prices, ships and space music. Off = always the Empire.").define("eraEffects", true);
        conquest = b.comment("Allow Galactic Conquest battles (/starwars conquest).").define("conquest", true);
        arcade = b.comment("Allow the arcade: podracing league, time trials, dogfight ladder and table games.").define("arcade", true);
        skipVote = b.comment("In a party, skipping a story cutscene is a vote (majority skips). Off = everyone skips for themselves.").define("skipVote", true);
        personalLoot = b.comment("Bosses beaten in a party give every member nearby their own copy of the drops.").define("personalLoot", true);
        overworldLife = b.comment("Star Wars life on your homeworld (the normal overworld): stray droids, patrols, crash landings, smugglers and ships overhead.").define("overworldLife", true);
        protectShopkeepers = b.comment("Players can't hurt townsfolk, who all run shops. They can still be robbed, and a job's target can still be fought. Worth turning on for public servers. Off = a killed shopkeeper's trade is taken over by someone new a day later.").define("protectShopkeepers", false);
        b.pop();

        // comment() called before push() attaches the text to the geopol section itself rather
        // than to an entry.
        b.comment("Galactic politics for servers: player factions, land claims, governed planets, wars and sieges (/faction, /f).")
         .push("geopol");
        // The stored key is "enabled", so this value's path is geopol.enabled even though the
        // field is named geopol.
        geopol = b.comment("Turn factions, claims, wars and sieges on.").define("enabled", true);
        createCost = b.comment("Credits it costs to found a faction.").defineInRange("createCost", 250, 0, 1_000_000);
        claimCost = b.comment("Credits from the treasury per chunk claimed.").defineInRange("claimCost", 50, 0, 1_000_000);
        upkeepPerClaim = b.comment("Credits from the treasury per claimed chunk every payday. A treasury that can't pay loses land.")
            .defineInRange("upkeepPerClaim", 1, 0, 10_000);
        baseClaims = b.comment("Chunks any faction may hold.").defineInRange("baseClaims", 16, 0, 100_000);
        claimsPerMember = b.comment("Extra chunks per member.").defineInRange("claimsPerMember", 12, 0, 100_000);
        // Its lower bound is 1, unlike most counts in this section, which accept 0.
        governMinClaims = b.comment("Chunks a faction needs on a planet to govern it (the faction with the most chunks governs).")
            .defineInRange("governMinClaims", 9, 1, 100_000);
        planetIncome = b.comment("Credits paid into a governor's treasury every payday, per governed planet (rich worlds pay more).")
            .defineInRange("planetIncome", 150, 0, 1_000_000);
        // The upper bound 10_080 equals 7 × 24 × 60, the minutes in a week; the lower bound 1
        // keeps the interval from being zero.
        paydayMinutes = b.comment("Real minutes between paydays (planet income in, upkeep out).").defineInRange("paydayMinutes", 60, 1, 10_080);
        maxTax = b.comment("Highest tax a faction may take from the credits its members earn, in percent.").defineInRange("maxTax", 25, 0, 100);
        warCost = b.comment("Credits from the treasury to declare war.").defineInRange("warCost", 500, 0, 1_000_000);
        warWarmupMinutes = b.comment("Minutes between a declaration of war and the first siege.").defineInRange("warWarmupMinutes", 10, 0, 10_080);
        peaceCooldownMinutes = b.comment("Minutes after a peace before either side can declare war on the other again.").defineInRange("peaceCooldownMinutes", 120, 0, 100_000);
        siegeMinutes = b.comment("Minutes it takes one attacker (more than the defenders present) to take a siege point.").defineInRange("siegeMinutes", 8, 1, 600);
        siegeMinDefenders = b.comment("Members of the defending faction who must be online to start a siege (0 lets factions be raided while asleep).").defineInRange("siegeMinDefenders", 1, 0, 100);
        siegePlunder = b.comment("Percent of the loser's treasury the winner of a siege takes.").defineInRange("siegePlunder", 10, 0, 100);
        siegeCooldownMinutes = b.comment("Minutes before a faction can be besieged again after a siege ends.").defineInRange("siegeCooldownMinutes", 30, 0, 10_080);
        siegeBreaching = b.comment("During a siege, attackers may break and place blocks in the 3x3 chunks around the siege point.").define("siegeBreaching", true);
        explosionProtection = b.comment("Explosions don't break blocks in claimed land (except inside an active siege).").define("explosionProtection", true);
        // The stored key is "friendlyFire", not the field name, so renaming either one alone
        // changes nothing in the file.
        factionFriendlyFire = b.comment("Members of the same or allied factions can hurt each other.").define("friendlyFire", false);
        allyAccess = b.comment("Allies may open doors, chests and machines in each other's land (they still can't build).").define("allyAccess", true);
        homeWarmup = b.comment("Seconds to stand still before /f home teleports you.").defineInRange("homeWarmup", 5, 0, 120);
        homeCooldown = b.comment("Seconds between uses of /f home.").defineInRange("homeCooldown", 60, 0, 86_400);
        b.pop();
    }

    // ConfigValue.get() throws if the spec hasn't loaded yet; these flags then count as on.
    private static boolean on(java.util.function.Supplier<ModConfigSpec.BooleanValue> v) {
        // on() ignores the value's own default: every flag routed through it reads true before
        // loading. All five that use it are declared true, so this matches their defaults.
        try { return v.get().get(); } catch (IllegalStateException e) { return true; }
    }
    public static boolean eraEffects() { return on(() -> INSTANCE.eraEffects); }
    public static boolean overworldLife() { return on(() -> INSTANCE.overworldLife); }
    public static boolean conquest() { return on(() -> INSTANCE.conquest); }
    public static boolean arcade() { return on(() -> INSTANCE.arcade); }
    public static boolean skipVote() { return on(() -> INSTANCE.skipVote); }
    public static boolean personalLoot() { return on(() -> INSTANCE.personalLoot); }
    /**
     * protectShopkeepers is declared false, so it goes through flag(), which yields false before
     * loading; routing it through on() would turn protection on until the spec loads.
     */
    public static boolean protectShopkeepers() { return flag(() -> INSTANCE.protectShopkeepers); }
    /**
     * Taking a supplier defers the INSTANCE field lookup into the try; on failure v.get() is
     * called again and getDefault() returns the defineInRange default, e.g. 250 for createCost.
     */
    public static int num(java.util.function.Supplier<ModConfigSpec.IntValue> v) {
        try { return v.get().get(); } catch (IllegalStateException e) { return v.get().getDefault(); }
    }
    /**
     * Same pattern as num() for booleans, so an unloaded value reads as its declared default
     * rather than as true.
     */
    public static boolean flag(java.util.function.Supplier<ModConfigSpec.BooleanValue> v) {
        try { return v.get().get(); } catch (IllegalStateException e) { return v.get().getDefault(); }
    }
    /**
     * Package-private constructor, so in the shown code only the static initializer creates a
     * Client, and its values belong to CLIENT_SPEC.
     */
    public static class Client {
        public final ModConfigSpec.BooleanValue autoSkipCutscenes, showTracker, showCompass,
            musicEnabled, customScreens, cockpitFrame;
        public final ModConfigSpec.DoubleValue musicVolume, compassX, compassY;
        /**
         * All client entries sit under one "client" section, e.g. client.compassX.
         */
        Client(ModConfigSpec.Builder b) {
            b.push("client");
            autoSkipCutscenes = b.comment("Skip every cutscene automatically.").define("autoSkipCutscenes", false);
            showTracker = b.comment("Show the quest/mission tracker on the left of the screen.").define("showTracker", true);
            showCompass = b.comment("Show the compass bar at the top of the screen (objective, your ship, jobs, where you fell, known places).").define("showCompass", true);
            compassX = b.comment("Horizontal position of the compass bar (0.0 = left edge, 0.5 = center, 1.0 = right edge).").defineInRange("compassX", 0.5, 0.0, 1.0);
            compassY = b.comment("Vertical position of the compass bar (0.0 = top edge, 1.0 = bottom edge).").defineInRange("compassY", 0.0, 0.0, 1.0);
            musicEnabled = b.comment("Dynamic Star Wars music (planets, space, combat, cantina, menu). Off = vanilla music.").define("musicEnabled", true);
            musicVolume = b.comment("Volume of the mod's music, on top of Minecraft's Music slider.").defineInRange("musicVolume", 0.8, 0.0, 1.0);
            customScreens = b.comment("Star Wars themed title, world-creation, pause, loading and HUD screens. Off = vanilla screens.").define("customScreens", true);
            cockpitFrame = b.comment("Draw the cockpit (dashboard, canopy frame, your ship's nose) around you when flying in first person. Off = a clear view.").define("cockpitFrame", true);
            b.pop();
        }
    }
    // Falls back to def if the spec hasn't loaded yet.
    private static double safe(ModConfigSpec.DoubleValue v, double def) {
        // The def passed by each caller repeats the define default by hand, so changing a default
        // in the constructor means changing the matching literal here too.
        try { return v.get(); } catch (IllegalStateException e) { return def; }
    }
    // Server-side multipliers.
    public static float difficulty() { return (float) safe(INSTANCE.difficulty, 1.0); }
    /**
     * Results are cast to float; the spec's defineInRange bounds hold, e.g. spawnRate stays within
     * 0.0 to 3.0 and difficulty within 0.5 to 2.0.
     */
    public static float spawnRate() { return (float) safe(INSTANCE.spawnRate, 1.0); }
    public static float eventRate() { return (float) safe(INSTANCE.eventRate, 1.0); }
    /**
     * The fallback 0.75 mirrors thirstRate's declared default, not the 1.0 that the other
     * multipliers use.
     */
    public static float thirstRate() { return (float) safe(INSTANCE.thirstRate, 0.75); }
    /**
     * The client accessors inline their own try/catch with literal fallbacks equal to the define
     * defaults: true for music, screens, cockpit and compass, 0.8 for volume.
     */
    public static boolean musicEnabled() { try { return CLIENT.musicEnabled.get(); } catch (IllegalStateException e) { return true; } }
    public static float musicVolume() { try { return CLIENT.musicVolume.get().floatValue(); } catch (IllegalStateException e) { return 0.8f; } }
    public static boolean customScreens() { try { return CLIENT.customScreens.get(); } catch (IllegalStateException e) { return true; } }
    public static boolean cockpitFrame() { try { return CLIENT.cockpitFrame.get(); } catch (IllegalStateException e) { return true; } }
    public static boolean showCompass() { try { return CLIENT.showCompass.get(); } catch (IllegalStateException e) { return true; } }
    /**
     * Fractions of the screen from 0.0 to 1.0; with the defaults the bar sits centered (0.5) at
     * the top edge (0.0).
     */
    public static float compassX() { return (float) safe(CLIENT.compassX, 0.5); }
    public static float compassY() { return (float) safe(CLIENT.compassY, 0.0); }
    // Clamps the position to 0..1 and saves the client config right away.
    public static void setCompassPos(float x, float y) {
        // Clamps even though the spec declares 0..1, so out-of-range input stores an edge value,
        // e.g. x = 1.3 gives min(1.0, 1.3) = 1.0 and x = -0.2 gives max(0.0, -0.2) = 0.0.
        double cx = Math.max(0.0, Math.min(1.0, x));
        double cy = Math.max(0.0, Math.min(1.0, y));
        // set() changes the in-memory values that compassX() and compassY() read right away.
        CLIENT.compassX.set(cx);
        CLIENT.compassY.set(cy);
        // Saving only CLIENT_SPEC writes the client file; the server spec is not touched.
        CLIENT_SPEC.save();
    }
    /**
     * The fallback is false, the declared default, so cutscenes are not skipped automatically
     * before the client spec loads.
     */
    public static boolean autoSkip() { try { return CLIENT.autoSkipCutscenes.get(); } catch (IllegalStateException e) { return false; } }
}
