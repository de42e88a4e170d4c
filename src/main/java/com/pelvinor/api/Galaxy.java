package com.pelvinor.api;

import com.pelvinor.PelviNor;
import com.pelvinor.economy.Credits;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.quest.Dialogues;
import com.pelvinor.quest.OriginCampaign;
import com.pelvinor.quest.Party;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.world.Arcade;
import com.pelvinor.world.Era;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * The addon surface.
 */
public final class Galaxy {

    public static final int API_VERSION = 1;

    private Galaxy() {}

    /** The addon API version. */
    public static int apiVersion() { return API_VERSION; }

    // --- The era ---

    public static String era() { return Era.current().id; }
    public static String eraTitle() { return Era.current().title; }
    public static String eraFaction() { return Era.current().faction; }

    /** The era's front-line soldier, as players call it. */
    public static String eraSoldier() {
        Era era = Era.current();
        if (era.soldierName != null) return era.soldierName;
        // Used only when the era names no soldier of its own.
        return era == Era.CLONE_WARS ? "Battle Droid"
                : era == Era.HIGH_REPUBLIC ? "Nihil Raider" : "Stormtrooper";
    }

    /** The server's era as last synced to this client. */
    public static String clientEra() { return Era.clientEra; }

    // --- Planets ---
    // Planets are the mod's dimensions, except space and the Death Star.

    private static final java.util.Set<String> NOT_PLANETS =
            java.util.Set.of("space", "death_star");
    private static final java.util.Map<String, String> NAMES = java.util.Map.ofEntries(
            java.util.Map.entry("yavin4", "Yavin 4"), java.util.Map.entry("ahch_to", "Ahch-To"),
            java.util.Map.entry("kef_bir", "Kef Bir"), java.util.Map.entry("starkiller", "Starkiller Base"),
            java.util.Map.entry("death_star", "the Death Star"), java.util.Map.entry("space", "Deep Space"),
            java.util.Map.entry("overworld", "your homeworld"),
            java.util.Map.entry("the_nether", "the Nether"), java.util.Map.entry("the_end", "the End"));

    /** Planet ids present on this server, sorted. */
    public static java.util.List<String> worlds(net.minecraft.server.MinecraftServer server) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key : server.levelKeys()) {
            // Only this mod's namespace counts, and space and the Death Star are excluded even
            // though they are its dimensions.
            if (key.location().getNamespace().equals("pelvinor")
                    && !NOT_PLANETS.contains(key.location().getPath())) {
                out.add(key.location().getPath());
            }
        }
        // Sorted so the order does not depend on the server's level iteration order.
        java.util.Collections.sort(out);
        return out;
    }

    /** Display name for a planet id: core worlds know theirs, the rest derive one. */
    public static String worldName(String id) {
        // Accepts both "pelvinor:kef_bir" and "kef_bir"; everything after the first colon is
        // the path.
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        String known = NAMES.get(path);
        if (known != null) return known;
        // Derived names capitalise each underscore-separated word, so "dantooine_ruins" becomes
        // "Dantooine Ruins"; empty parts from doubled underscores are skipped.
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            name.append(name.length() > 0 ? " " : "")
                    .append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public static String worldName(net.minecraft.world.level.Level level) {
        // Passes the full namespaced id; the string overload strips the namespace.
        return worldName(level.dimension().location().toString());
    }

    // --- Quests ---

    /** Advances a story-progress key for the player and their party. */
    public static void record(ServerPlayer player, String key, int amount) {
        // Party members share quest progress.
        Party.share(player, null, member -> {
            // Each member's data is loaded, advanced and saved individually so every party member
            // keeps their own copy.
            ForceData data = ForceData.get(member);
            QuestManager.record(data, key, amount);
            data.save(member);
        });
    }

    /** Advances a story-progress key for this player alone: personal objectives. */
    public static void recordSolo(ServerPlayer player, String key, int amount) {
        ForceData data = ForceData.get(player);
        QuestManager.record(data, key, amount);
        data.save(player);
    }

    /** Current value of a story-progress key. */
    public static int progress(ServerPlayer player, String key) {
        return ForceData.get(player).getStoryProgress(key);
    }

    /** Whether the player has completed the quest. */
    public static boolean questDone(ServerPlayer player, String questId) {
        return ForceData.get(player).hasCompletedQuest(questId);
    }

    /** The player's starting-world id. */
    public static String origin(ServerPlayer player) {
        return OriginCampaign.originOf(ForceData.get(player));
    }

    // --- Alignment ---

    public static int alignment(ServerPlayer player) {
        return ForceData.get(player).getAlignment();
    }

    /** Shifts alignment through the core alignment logic. */
    public static void shiftAlignment(ServerPlayer player, int delta, String why) {
        Alignment.shift(player, ForceData.get(player), delta, why);
    }

    // --- Credits ---

    public static int credits(ServerPlayer player) {
        return ForceData.get(player).getCredits();
    }

    /** Adds (negative spends) credits; refuses an overdraft. */
    public static boolean pay(ServerPlayer player, int amount) {
        ForceData data = ForceData.get(player);
        // A spend that would overdraw returns false before anything is saved or synced; an amount
        // of zero still saves and syncs.
        if (amount < 0 && !data.spendCredits(-amount)) return false;
        if (amount > 0) data.addCredits(amount);
        data.save(player);
        // Sync follows the save so the client shows the stored balance.
        Credits.sync(player);
        return true;
    }

    // --- Dialogue ---

    /** Opens a dialogue tree by id. */
    public static boolean openDialogue(ServerPlayer player, String dialogueId) {
        // Checked first so an unknown id returns false instead of being passed to open.
        if (Dialogues.get(dialogueId) == null) return false;
        Dialogues.open(player, dialogueId);
        return true;
    }

    public static boolean hasDialogue(String dialogueId) {
        return Dialogues.get(dialogueId) != null;
    }

    /** Listeners for dialogue keys. */
    private static final java.util.List<java.util.function.BiConsumer<ServerPlayer, String>> DIALOGUE
            = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void onDialogue(java.util.function.BiConsumer<ServerPlayer, String> listener) {
        DIALOGUE.add(listener);
    }

    public static void fireDialogue(ServerPlayer player, String key) {
        // Each listener is wrapped separately so one failure does not stop later listeners.
        for (var listener : DIALOGUE) safe(() -> listener.accept(player, key));
    }

    // --- Story events ---

    /** Listeners for story events. */
    private static final java.util.List<java.util.function.BiConsumer<ServerPlayer, String>> STORY
            = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Fires for every story event, whatever signalled it. */
    public static void onStory(java.util.function.BiConsumer<ServerPlayer, String> listener) {
        STORY.add(listener);
    }

    public static void story(ServerPlayer player, String event) {
        for (var listener : STORY) safe(() -> listener.accept(player, event));
    }

    // --- Arcade ---
    // Table games are kept by id; registering an id again replaces it.

    /** Starts a new game at a table with the given stake. */
    public static void playTable(ServerPlayer player, String game, int stake) {
        Arcade.move(player, game, "new", stake);
    }

    /** A core-drawn table: display title and the move handler. */
    public record TableGame(String title, java.util.function.BiConsumer<ServerPlayer, String[]> handler) {}
    /**
     * Insertion-ordered map; re-registering an id replaces its entry but keeps its original
     * position.
     */
    private static final java.util.Map<String, TableGame> TABLES = new java.util.LinkedHashMap<>();

    /**
     * Registers (or overrides) a core-drawn table.
     */
    public static void registerTableGame(String game, String title,
            java.util.function.BiConsumer<ServerPlayer, String[]> handler) {
        TABLES.put(game, new TableGame(title, handler));
    }

    /** The registered core-drawn table, or null. */
    public static TableGame tableGame(String game) { return TABLES.get(game); }

    /**
     * Draws a table screen for the player.
     */
    public static void showTable(ServerPlayer player, String game,
            int stake, java.util.List<String> mine, java.util.List<String> theirs,
            java.util.List<String> hand, String handMove, java.util.List<String> actions,
            String status, String result) {
        Arcade.table(player, game, stake, mine, theirs, hand, handMove, actions, status, result);
    }

    /** A game listed on the arcade hub. */
    public record ArcadeEntry(String label, String command, String hover) {}
    private static final java.util.List<ArcadeEntry> ARCADE = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Adds a game on the arcade hub. Re-adding the same label replaces it.
     */
    public static void addArcadeEntry(String label, String command, String hover) {
        // Removal then add keeps labels unique but moves a re-added entry to the end of the hub.
        ARCADE.removeIf(entry -> entry.label().equals(label));
        ARCADE.add(new ArcadeEntry(label, command, hover));
    }

    /** Arcade hub entries. */
    public static java.util.List<ArcadeEntry> arcadeEntries() {
        // Read-only view over the live list, so later additions show through it.
        return java.util.Collections.unmodifiableList(ARCADE);
    }

    /** Opens the arcade hub for the player. */
    public static void openArcade(ServerPlayer player) { Arcade.menu(player); }

    // --- Flight modes ---

    /** "arcade", "conquest", or "" otherwise. */
    public static String dogfightMode(ServerPlayer player) {
        // Arcade dogfights are checked before conquest, so a player in both reports "arcade".
        if (Arcade.inDogfight(player)) return "arcade";
        if (com.pelvinor.world.Conquest.inSpacePhase(player)) return "conquest";
        return "";
    }

    // --- Ship interiors ---

    /** The walkable interior slot of a starship entity; 0 if none. */
    public static int interiorSlot(net.minecraft.world.entity.Entity ship) {
        if (ship instanceof com.pelvinor.entity.StarshipEntity s) return s.interiorSlot();
        return 0;
    }

    /** Base pos of a slot's reserved region in a level that holds interiors. */
    public static net.minecraft.core.BlockPos interiorOrigin(
            int slot, net.minecraft.world.level.Level level) {
        return com.pelvinor.ship.ShipInteriors.origin(slot, level);
    }

    /** The interior slot the entity is in, or -1. */
    public static int interiorSlotAt(net.minecraft.world.entity.Entity entity) {
        // Slot is derived from the X coordinate alone, so it is only meaningful once the entity is
        // known to be in an interior.
        return com.pelvinor.ship.ShipInteriors.inInterior(entity)
                ? com.pelvinor.ship.ShipInteriors.slotAt(entity.getX()) : -1;
    }

    /** Layout name of this ship's interior; "" if none. */
    public static String interiorLayout(net.minecraft.world.entity.Entity ship) {
        if (ship instanceof com.pelvinor.entity.StarshipEntity s
                && s.layout() != null) return s.layout().name();
        return "";
    }

    // --- Interior data ---

    /** Saved tag of an interior slot; mutate it and call interiorChanged. */
    public static net.minecraft.nbt.CompoundTag interiorData(
            net.minecraft.server.MinecraftServer server, int slot) {
        return com.pelvinor.ship.ShipInteriors.data(server, slot);
    }

    /** Marks interior data dirty after mutating it. */
    public static void interiorChanged(net.minecraft.server.MinecraftServer server) {
        // Without marking dirty, changes made through interiorData are not guaranteed to be saved.
        com.pelvinor.ship.ShipInteriors.get(server).setDirty();
    }

    /** Listeners fired when an interior is built. */
    private static final java.util.List<java.util.function.BiConsumer<
            net.minecraft.server.level.ServerLevel, Integer>> INTERIOR
            = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void onInteriorBuilt(java.util.function.BiConsumer<
            net.minecraft.server.level.ServerLevel, Integer> listener) {
        INTERIOR.add(listener);
    }

    public static void fireInteriorBuilt(net.minecraft.server.level.ServerLevel level, int slot) {
        // Slot is boxed to Integer for the listener signature.
        for (var listener : INTERIOR) safe(() -> listener.accept(level, slot));
    }

    // --- Misc ---

    public static boolean companion(String modId) {
        return ModList.get().isLoaded(modId);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("pelvinor", path);
    }

    /** One broken addon listener must not take the event down for the rest. */
    private static void safe(Runnable listener) {
        try {
            listener.run();
        } catch (RuntimeException | LinkageError error) {
            PelviNor.LOGGER.warn("Galaxy listener failed", error);
        }
    }
}
