/*
 * Runs game tests that check the mod's quest, campaign, dialogue, hero and save data for
 * consistency, along with a few runtime behaviours of ships, items, scene cleanup and asteroid
 * generation. Each list-based test collects problem strings and ends by handing them to check,
 * which passes on an empty list and otherwise logs every problem and fails with the count and the
 * first one. Most tests build their own fresh ForceData and drive QuestManager, Replays, Nav or
 * CampaignDirector on it directly, while a few spawn entities or place features into the test
 * level. Quest prerequisites are read throughout as groups of '|'-separated alternatives, and any
 * one alternative satisfies its group.
 */
package com.pelvinor.gametest;

import com.google.gson.JsonObject;
import com.pelvinor.PelviNor;
import com.pelvinor.entity.RepublicStarfighterEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.quest.Dialogues;
import com.pelvinor.quest.Dialogues.Choice;
import com.pelvinor.quest.Dialogues.Dialogue;
import com.pelvinor.quest.Dialogues.Node;
import com.pelvinor.quest.Dialogues.Trigger;
import com.pelvinor.quest.FilmCampaign;
import com.pelvinor.quest.FilmCampaign.Beat;
import com.pelvinor.quest.FilmCampaign.Chapter;
import com.pelvinor.quest.FilmCampaign.Film;
import com.pelvinor.quest.FilmCampaign.ItemReward;
import com.pelvinor.quest.FilmCampaign.Objective;
import com.pelvinor.quest.HeroRoster;
import com.pelvinor.quest.Heroes;
import com.pelvinor.quest.OriginCampaign;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.quest.Replays;
import com.pelvinor.space.AsteroidFeature;
import com.pelvinor.world.Nav;
import com.pelvinor.world.structure.ShipCorridor;
import com.pelvinor.world.structure.TantiveIV;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Integrity checks for quests, campaigns, dialogues, saves and world generation, run as game tests
 * on an empty template.
 */
@GameTestHolder("pelvinor")
@PrefixGameTestTemplate(false)
public final class StoryGameTests {

    /**
     * Name of the structure template every test runs in; because the class turns template
     * prefixing off, this name is used as is rather than being combined with the class name.
     */
    private static final String EMPTY = "empty";

    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private StoryGameTests() {
    }

    /**
     * Shared last step of the list-based tests. An empty list passes the test. Otherwise every
     * problem is logged and the failure message carries the count and the first entry, so three
     * problems give "3 problem(s), first: " followed by the first message.
     */
    private static void check(GameTestHelper h, List<String> problems) {
        if (problems.isEmpty()) {
            h.succeed();
            return;
        }
        // Every problem goes to the log because the failure message shows only the first one.
        problems.forEach(p -> PelviNor.LOGGER.error("GameTest: {}", p));
        h.fail(problems.size() + " problem(s), first: " + problems.get(0));
    }

    /**
     * Quest ids that shipped saves may mention. Removing or renaming one orphans the saved
     * CompletedQuests keys.
     */
    private static final List<String> SHIPPED_QUEST_IDS = List.of(
            "tut_codex", "tut_dodge", "tut_force", "tut_guard",
            "awakening", "water_is_life", "first_blade", "coordinates", "tatooine_arrival",
            "dig_site", "the_hunter", "second_shard", "echo_base", "walker_assault",
            "endor_moon", "third_shard", "jedi_mercy", "jedi_dagobah", "neutral_resolve",
            "neutral_truth", "sith_ambition", "sith_forge", "kamino_archives", "temple_ruins",
            "kashyyyk", "naboo_senate", "graveyard", "inquisitor", "fortress", "emperor",
            "jedi_master", "neutral_warden", "sith_lord",
            "side_moisture", "side_scrapper", "side_armorer", "side_cartographer",
            "side_saber_smith", "side_survivor", "side_hunter", "side_wanderer",
            "side_pilot", "side_ace", "side_rogue_one", "side_destroyer", "side_contracts",
            "side_saber_builder", "side_mercy", "side_squad", "side_planet_hopper",
            "side_liberator", "side_arena",
            "bounty_ties", "bounty_troopers", "bounty_droids", "bounty_walker", "bounty_kyber",
            "tale_tatooine_1", "tale_tatooine_2", "tale_tatooine_3", "tale_naboo_1",
            "tale_naboo_2", "tale_naboo_3", "tale_coruscant_1", "tale_coruscant_2",
            "tale_coruscant_3", "tale_hoth_1", "tale_hoth_2", "tale_hoth_3",
            "tale_endor_1", "tale_endor_2", "tale_endor_3", "tale_mustafar_1",
            "tale_mustafar_2", "tale_mustafar_3", "tale_dagobah_1", "tale_dagobah_2",
            "tale_dagobah_3", "tale_kamino_1", "tale_kamino_2", "tale_kamino_3",
            "tale_kashyyyk_1", "tale_kashyyyk_2", "tale_kashyyyk_3", "tale_jakku_1",
            "tale_jakku_2", "tale_jakku_3",
            "ep1_naboo", "ep1_gungan", "ep1_podrace", "ep1_theed", "ep1_duel",
            "ep2_kamino", "ep2_geonosis", "ep2_dooku",
            "ep3_space", "ep3_temple", "ep3_grievous", "ep3_order66", "ep3_mustafar",
            "ep4_cantina", "ep4_escape", "ep4_deathstar", "ep4_vader", "ep4_trench",
            "ep5_hoth", "ep5_dagobah", "ep5_cave", "ep5_bespin",
            "ep6_palace", "ep6_rancor", "ep6_barge", "ep6_endor", "ep6_bunker", "ep6_space", "ep6_throne");

    /**
     * Looks up each shipped id in QuestManager and reports any id that no longer resolves. A null
     * lookup means a save holding that id in CompletedQuests would no longer match any quest.
     */
    @GameTest(template = EMPTY)
    public static void shippedQuestIdsStillExist(GameTestHelper h) {
        List<String> missing = new ArrayList<>();
        for (String id : SHIPPED_QUEST_IDS) {
            if (QuestManager.getQuestById(id) == null) {
                missing.add("quest id removed or renamed: " + id);
            }
        }
        check(h, missing);
    }

    /**
     * Starts from FilmCampaign's own load problems, then adds structural checks for each film and
     * each of its chapters. The checks cover text fields, objectives and beats, and
     * cross-references to quests, items and scene builders.
     */
    @GameTest(template = EMPTY)
    public static void campaignChaptersAreComplete(GameTestHelper h) {
        List<String> bad = new ArrayList<>(FilmCampaign.problems());
        // Fewer than six films is reported on top of anything else that is wrong; more than six is
        // accepted.
        if (FilmCampaign.films().size() < 6) {
            bad.add("expected at least six films, found " + FilmCampaign.films().size());
        }
        for (Film f : FilmCampaign.films()) {
            // The null check comes first, so text() is only called on a crawl that is present.
            if (f.crawl() == null || f.crawl().text().isEmpty()) {
                bad.add(f.id() + ": no opening crawl");
            }
            if (f.chapters().stream().noneMatch(FilmCampaign.Chapter::finale)) {
                bad.add(f.id() + ": no finale chapter");
            }
            for (Chapter c : f.chapters()) {
                // Each message for this chapter is prefixed with the film id, a slash and the
                // chapter id.
                String at = f.id() + "/" + c.id() + ": ";
                if (QuestManager.getQuestById(c.id()) == null) {
                    bad.add(at + "not registered as a quest");
                }
                if (c.why().isBlank()) {
                    bad.add(at + "no 'why' line");
                }
                // A where needs either a dimension or the anyPlanet flag; it fails only when both
                // are missing.
                if (c.where().dimension() == null && !c.where().anyPlanet()) {
                    bad.add(at + "no 'where'");
                }
                if (c.where().place().isBlank()) {
                    bad.add(at + "no place name");
                }
                if (c.objectives().isEmpty()) {
                    bad.add(at + "no objectives");
                }
                if (c.beats().isEmpty()) {
                    bad.add(at + "no beats");
                }
                // prev starts as null, so the first beat is never compared, because
                // String.equals(null) is false.
                String prev = null;
                for (Beat b : c.beats()) {
                    if (!FilmCampaign.BEAT_TYPES.contains(b.type())) {
                        bad.add(at + "unknown beat type " + b.type());
                    }
                    // Only adjacent repeats count: beat types A, B, A pass, while A, A fails.
                    if (b.type().equals(prev)) {
                        bad.add(at + "two '" + b.type() + "' beats in a row");
                    }
                    prev = b.type();
                }
                for (String r : c.requires()) {
                    // A requirement may list alternatives separated by '|'. The pipe is escaped
                    // because split takes a regex, and a bare '|' would split between every
                    // character. Every alternative must name a registered quest, not just one of
                    // them.
                    for (String alt : r.split("\\|")) {
                        if (QuestManager.getQuestById(alt) == null) {
                            bad.add(at + "requires unknown quest " + alt);
                        }
                    }
                }
                for (ItemReward i : c.items()) {
                    // BuiltInRegistries.ITEM is a defaulted registry that returns air for an
                    // unknown id, so air here means the reward id is not registered.
                    if (BuiltInRegistries.ITEM.get(i.item()) == Items.AIR) {
                        bad.add(at + "reward item " + i.item() + " is not registered");
                    }
                }
                // Chapters without a scene skip this check; only the builder name of a scene that
                // is present gets looked up.
                if (c.scene() != null && !CampaignDirector.hasBuilder(c.scene().builder())) {
                    bad.add(at + "unknown scene builder " + c.scene().builder());
                }
                for (Objective o : c.objectives()) {
                    // A dimension without a namespace (no ':') is rejected even if its path is
                    // right, so "tatooine" fails while "pelvinor:tatooine" passes.
                    if (o.dimension() != null && !o.dimension().contains(":")) {
                        bad.add(at + "objective dimension must be namespaced: " + o.dimension());
                    }
                }
            }
        }
        check(h, bad);
    }

    /**
     * Works in two passes over the quests. It first checks that every prerequisite alternative
     * names a known quest. It then simulates unlocking from a save with nothing done, repeatedly
     * marking each quest whose prerequisites are satisfied until a pass adds nothing. Any quest
     * left unmarked can never unlock.
     */
    @GameTest(template = EMPTY)
    public static void everyQuestIsReachable(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        Set<String> done = new HashSet<>();
        // Keyed by id in registration order. If two quests share an id, the later one replaces the
        // earlier, so only one of them is checked.
        Map<String, Quest> all = new LinkedHashMap<>();
        for (Quest q : QuestManager.getQuests()) {
            all.put(q.id(), q);
        }
        for (Quest q : all.values()) {
            for (String r : q.prerequisites()) {
                for (String alt : r.split("\\|")) {
                    if (!all.containsKey(alt)) {
                        bad.add(q.id() + " requires unknown quest " + alt);
                    }
                }
            }
        }
        // Fixed-point loop. Take quests registered as C, B, A, where C requires 'B|Z', B requires
        // 'A' and A has no prerequisites. Pass one opens only A, pass two opens B, and pass three
        // opens C, since B satisfies the group even though Z is unknown. Pass four adds nothing
        // and ends the loop. A cycle such as D requiring E and E requiring D never opens.
        boolean grew = true;
        while (grew) {
            grew = false;
            for (Quest q : all.values()) {
                if (done.contains(q.id())) {
                    continue;
                }
                // A quest opens when every prerequisite group has at least one completed
                // alternative. allMatch on an empty prerequisite list is true, so quests with no
                // prerequisites open in the first pass.
                boolean open = q.prerequisites().stream()
                        .allMatch(r -> Arrays.stream(r.split("\\|")).anyMatch(done::contains));
                if (open) {
                    done.add(q.id());
                    grew = true;
                }
            }
        }
        // Iterates in registration order, so the reports come out in a stable order.
        for (String id : all.keySet()) {
            if (!done.contains(id)) {
                bad.add("quest can never unlock: " + id);
            }
        }
        check(h, bad);
    }

    /**
     * Reads the English language file from the classpath. It reports every item, block and entity
     * type in the pelvinor namespace whose description id has no key in that file.
     */
    @GameTest(template = EMPTY)
    public static void everythingHasAnEnglishName(GameTestHelper h) {
        JsonObject lang;
        // A missing resource gives a null stream, and requireNonNull then throws. The catch turns
        // that, like a parse error or a non-object top level, into a single failure before any
        // registry is scanned.
        try (var in = StoryGameTests.class.getResourceAsStream("/assets/pelvinor/lang/en_us.json")) {
            lang = com.google.gson.JsonParser.parseReader(
                    new java.io.InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) {
            h.fail("en_us.json unreadable: " + ex);
            return;
        }
        List<String> bad = new ArrayList<>();
        // Only the presence of the key is tested, so an empty translation still counts as present.
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (id.getNamespace().equals("pelvinor")
                    && !lang.has(BuiltInRegistries.ITEM.get(id).getDescriptionId())) {
                bad.add("item " + id);
            }
        }
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (id.getNamespace().equals("pelvinor")
                    && !lang.has(BuiltInRegistries.BLOCK.get(id).getDescriptionId())) {
                bad.add("block " + id);
            }
        }
        for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (id.getNamespace().equals("pelvinor")
                    && !lang.has(BuiltInRegistries.ENTITY_TYPE.get(id).getDescriptionId())) {
                bad.add("entity " + id);
            }
        }
        check(h, bad);
    }

    /**
     * Parses a hand-written compound laid out like an older save and checks that ForceData keeps
     * its values, both after one load and after a save and reload.
     */
    @GameTest(template = EMPTY)
    public static void legacySaveLoads(GameTestHelper h) throws Exception {
        // A save without any saga mode or nav data.
        CompoundTag legacy = TagParser.parseTag("{"
                + "Level:7,XP:40,Alignment:35,Credits:1200,Species:\"human\",SelectedPower:\"PUSH\","
                + "StoryProgress:{visit_tatooine:1,kill_stormtrooper:12,scene_ep2_geonosis:5000},"
                + "CompletedQuests:{awakening:1b,first_blade:1b,ep1_naboo:1b},"
                + "VisitedWorlds:{tatooine:1b}}");
        // A fresh instance, so every checked value can only come from the parsed tag.
        ForceData d = new ForceData();
        d.deserializeNBT(legacy);
        List<String> bad = new ArrayList<>();
        if (d.getLevel() != 7) {
            bad.add("level lost");
        }
        if (d.getCredits() != 1200) {
            bad.add("credits lost");
        }
        if (d.getAlignment() != 35) {
            bad.add("alignment lost");
        }
        // Checks both an episode chapter and an older quest id, taken from the same
        // CompletedQuests compound.
        if (!d.hasCompletedQuest("ep1_naboo") || !d.hasCompletedQuest("awakening")) {
            bad.add("completed quests lost");
        }
        if (d.getStoryProgress("kill_stormtrooper") != 12) {
            bad.add("story progress lost");
        }
        // The legacy tag holds no nav or waypoint data, so an empty waypoint is expected rather
        // than a leftover value.
        if (!d.getWaypoint().isEmpty()) {
            bad.add("waypoint should default to empty");
        }
        // Survives a save and reload too.
        ForceData again = new ForceData();
        // Serialises the loaded data and reads it into a second instance, which catches fields
        // that load but are not written back.
        again.deserializeNBT(d.serializeNBT());
        if (again.getStoryProgress("kill_stormtrooper") != 12 || !again.hasCompletedQuest("ep1_naboo")) {
            bad.add("round trip lost progress");
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void heroesAreValid(GameTestHelper h) {
        // Begins with the roster's own load problems, then checks cross-references. Every hero a
        // chapter names must resolve in the roster, and every kit item id must be registered,
        // since air from the defaulted item registry means unknown.
        List<String> bad = new ArrayList<>(HeroRoster.problems());
        // Every hero a chapter brings must actually be in the roster.
        for (Chapter ch : FilmCampaign.chapters()) {
            for (String hero : ch.heroes()) {
                if (HeroRoster.get(hero) == null) {
                    bad.add(ch.id() + ": unknown hero " + hero);
                }
            }
        }
        for (HeroRoster.Hero hero : HeroRoster.all()) {
            for (HeroRoster.Kit k : hero.kit()) {
                if (BuiltInRegistries.ITEM.get(k.item()) == Items.AIR) {
                    bad.add(hero.id() + ": kit item " + k.item() + " doesn't exist");
                }
            }
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void sagaReplayRoundTrip(GameTestHelper h) {
        // Drives a replay of the ep4_tantive chapter on a fresh ForceData and checks the expected
        // state at each step. The final checks cover completion, cleared replay state, restored
        // counters, the untouched medal and unchanged XP.
        List<String> bad = new ArrayList<>();
        ForceData d = new ForceData();
        Chapter ch = FilmCampaign.chapter("ep4_tantive");
        // A finished chapter, with objectives met once.
        d.completeQuest("ep4_tantive");
        d.recordStoryProgress("tantive_defended", 1);
        d.recordStoryProgress("tantive_escaped", 1);
        // The XP snapshot is taken after setup, so any change seen at the end can only come from
        // the replay.
        int xp = d.getXp();
        // Replaying clears the objectives so they have to be done again.
        Replays.begin(d, ch, 0L);
        if (!Replays.replaying(d, "ep4_tantive")) {
            bad.add("replay didn't start");
        }
        if (d.hasCompletedQuest("ep4_tantive")) {
            bad.add("chapter still complete during the replay");
        }
        if (d.getStoryProgress("tantive_defended") != 0) {
            bad.add("objective not cleared for the replay");
        }
        // Doing it again counts again...
        d.recordStoryProgress("tantive_defended", 1);
        d.recordStoryProgress("tantive_escaped", 1);
        // objectivesMet is asked directly, so this only checks that the replayed counters satisfy
        // the chapter's objectives; it does not check that the chapter completes by itself.
        if (!QuestManager.objectivesMet(QuestManager.getQuestById("ep4_tantive"), d)) {
            bad.add("objectives don't count during the replay");
        }
        // ...and finishing it again restores the earlier progress without paying XP again.
        Replays.complete(d, ch, 1200L);
        if (!d.hasCompletedQuest("ep4_tantive")) {
            bad.add("chapter not complete again after the replay");
        }
        if (!d.getReplay().isEmpty()) {
            bad.add("replay state not cleared");
        }
        if (d.getStoryProgress("tantive_defended") != 1) {
            bad.add("earlier progress not restored");
        }
        // medal is expected to return 1 once the medal is held. No replay flags are written in
        // this test before complete.
        if (Replays.medal(d, "ep4_tantive", "untouched") != 1) {
            bad.add("untouched medal not awarded");
        }
        // Compared against the snapshot taken before the replay began.
        if (d.getXp() != xp) {
            bad.add("replay paid out XP again");
        }
        check(h, bad);
    }

    /** The ship has to come all the way down, not hover where it parks. */
    @GameTest(template = EMPTY, timeoutTicks = 600)
    public static void calledShipLandsAndParks(GameTestHelper h) {
        // Keep the chunks along the ship's path loaded.
        for (int dz = 0; dz <= 48; dz += 16) {
            // The loop visits z offsets 0, 16, 32 and 48, one per chunk along z. That covers the
            // spawn at z 40 and the landing spot at z 20; x 2 stays in one chunk column.
            net.minecraft.core.BlockPos c = h.absolutePos(new net.minecraft.core.BlockPos(2, 0, dz));
            // Shifting block coordinates right by 4 gives chunk coordinates, so block x 35 is
            // chunk 2. Forcing keeps these chunks loaded and ticking while the ship flies in.
            h.getLevel().setChunkForced(c.getX() >> 4, c.getZ() >> 4, true);
        }
        RepublicStarfighterEntity ship = h.spawn(
                com.pelvinor.entity.ModEntities.REPUBLIC_STARFIGHTER.get(),
                new BlockPos(2, 10, 40));
        // The ship starts parked before comeTo is called. The test then waits for homing to end
        // with the ship parked again.
        ship.park();
        // The landing spot is on the ground, short of where the ship starts.
        net.minecraft.core.BlockPos ground = h.getLevel().getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                h.absolutePos(new net.minecraft.core.BlockPos(2, 0, 20)));
        // The heightmap position is the first block above the highest motion-blocking block.
        // atBottomCenterOf adds 0.5 to x and z and keeps y, so the target sits on the middle of
        // the ground's top face.
        net.minecraft.world.phys.Vec3 spot = net.minecraft.world.phys.Vec3.atBottomCenterOf(ground);
        ship.comeTo(spot);
        // succeedWhen reruns the lambda every tick and passes on the first run that throws
        // nothing. A throw only means the ship is not there yet; the test fails if the 600-tick
        // timeout is reached, with the last message.
        h.succeedWhen(() -> {
            if (ship.homing() || !ship.isParked()) {
                throw new GameTestAssertException("still flying in");
            }
            // Horizontal distance only, and up to 4 blocks off in x and z is accepted. Height is
            // checked separately with a 1.5 block tolerance, so a ship that stops in the air still
            // fails.
            double d = Math.hypot(ship.getX() - spot.x, ship.getZ() - spot.z);
            if (d > 4) {
                throw new GameTestAssertException("parked " + (int) d + " blocks from the landing spot");
            }
            if (Math.abs(ship.getY() - spot.y) > 1.5) {
                throw new GameTestAssertException("parked at y=" + ship.getY() + ", spot y=" + spot.y
                        + ", ground=" + ship.onGround());
            }
        });
    }

    @GameTest(template = EMPTY)
    public static void fastTravelPointsDontDuplicate(GameTestHelper h) {
        // Checks that Nav.addPoint reports whether it stored a point, and that it merges a point
        // close to one already stored in the same dimension.
        List<String> bad = new ArrayList<>();
        ForceData d = new ForceData();
        BlockPos base = new BlockPos(100, 64, 100);
        String home = "minecraft:overworld";
        // Finding a thing somewhere new remembers it...
        if (!Nav.addPoint(d, home, "Crash site", base)) {
            bad.add("first place not remembered");
        }
        // ...finding it again, or standing right next to it, doesn't add a second copy.
        if (Nav.addPoint(d, home, "Crash site again", base.offset(20, 0, -10))) {
            bad.add("same place remembered twice");
        }
        if (!Nav.addPoint(d, home, "Far away", base.offset(300, 0, 0))) {
            bad.add("a far place not remembered");
        }
        if (!Nav.addPoint(d, "pelvinor:tatooine", "Landing site", base)) {
            bad.add("same spot on another world not remembered");
        }

        // 10 is the NBT type id for compound tags, so this reads Points as a list of compounds. A
        // list stored with another element type would come back empty.
        ListTag pts = d.getNav().getList("Points", 10);
        if (pts.size() != 3) {
            bad.add("expected 3 points, found " + pts.size());
        }
        // The first entry must keep the label from the first call, not the "Crash site again"
        // label from the merged call.
        if (!pts.isEmpty() && !pts.getCompound(0).getString("Label").equals("Crash site")) {
            bad.add("label not kept");
        }

        ForceData back = new ForceData();
        // A round trip through serializeNBT and deserializeNBT must keep all three points.
        back.deserializeNBT(d.serializeNBT());
        if (back.getNav().getList("Points", 10).size() != 3) {
            bad.add("points lost on save and load");
        }
        check(h, bad);
    }

    /** Gold needs every medal held, and is only awarded once. */
    @GameTest(template = EMPTY)
    public static void goldMedalNeedsAllFour(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        ForceData d = new ForceData();
        com.pelvinor.quest.FilmCampaign.Chapter ch = com.pelvinor.quest.FilmCampaign.chapter("ep4_tantive");
        d.completeQuest("ep4_tantive");
        // Gold is read back as a story progress counter under this key. 0 means it has not been
        // awarded, and exactly 1 is expected once it has.
        String gold = "medal_gold_ep4_tantive";

        // Not every medal yet.
        Replays.begin(d, ch, 0);
        d.recordStoryProgress("tantive_defended", 1);
        d.recordStoryProgress("tantive_escaped", 1);
        Replays.complete(d, ch, 20);
        if (d.getStoryProgress(gold) != 0) {
            bad.add("gold awarded without every medal");
        }

        // The bonus objectives are set in the replay state; with every medal held, gold is
        // awarded and announced.
        Replays.begin(d, ch, 0);
        // These three keys are written into the compound returned by getReplay after begin has
        // started this replay. Together with the two objectives, they are what this test supplies
        // for every medal to be held.
        d.getReplay().putBoolean("Collectible", true);
        d.getReplay().putString("Choice", "light");
        d.getReplay().putBoolean("Damaged", true);
        d.recordStoryProgress("tantive_defended", 1);
        d.recordStoryProgress("tantive_escaped", 1);
        // complete returns the announcement lines; one of them must contain "Gold".
        List<String> won = Replays.complete(d, ch, 72000);
        if (d.getStoryProgress(gold) != 1) {
            bad.add("gold not awarded once every medal was held");
        }
        if (won.stream().noneMatch(w -> w.contains("Gold"))) {
            bad.add("gold not announced");
        }

        // Once.
        Replays.begin(d, ch, 0);
        d.recordStoryProgress("tantive_defended", 1);
        d.recordStoryProgress("tantive_escaped", 1);
        Replays.complete(d, ch, 20);
        if (d.getStoryProgress(gold) != 1 || d.getStoryProgress("saga_gold_medals") != 1) {
            bad.add("gold awarded twice");
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void everyCampaignModeIsPlayable(GameTestHelper h) {
        // For each saga mode it starts a fresh save. Free mode is checked for being closed; the
        // other modes are played through and checked for chapters left unreached. After that, it
        // checks story-order requires, film exits, each ordered mode's opening step and a new
        // blaster's shots.
        List<String> bad = new ArrayList<>();
        for (com.pelvinor.quest.SagaMode mode : com.pelvinor.quest.SagaMode.values()) {
            ForceData d = new ForceData();
            d.setSagaMode(mode.id);
            // Only film chapters with a registered quest are included; the chapter check above
            // reports the rest.
            List<Quest> film = new java.util.ArrayList<>();
            for (Chapter ch : FilmCampaign.chapters()) {
                Quest q = QuestManager.getQuestById(ch.id());
                if (q != null) {
                    film.add(q);
                }
            }

            // Free mode is only checked for being closed. Any chapter whose prerequisites pass on
            // a fresh save is reported unless its film is marked standalone.
            if (mode == com.pelvinor.quest.SagaMode.FREE) {
                for (Quest q : film) {
                    if (QuestManager.prerequisitesMet(q, d)
                            && !FilmCampaign.film(FilmCampaign.chapter(q.id()).film()).standalone()) {
                        bad.add("free play: " + q.id() + " is open");
                    }
                }
                continue;
            }

            // Play each mode right through. A broken prerequisite shows up as a chapter that
            // never opens.
            boolean progress = true;
            // Uses the same fixed-point idea as everyQuestIsReachable, but on a real save. Each
            // pass completes every open, unfinished chapter, and the loop stops after a pass that
            // completes nothing.
            while (progress) {
                progress = false;
                for (Quest q : film) {
                    if (!d.hasCompletedQuest(q.id()) && QuestManager.prerequisitesMet(q, d)) {
                        d.completeQuest(q.id());
                        progress = true;
                    }
                }
            }
            for (Quest q : film) {
                // Chapters with a non-empty condition are not reported. Only unconditional
                // chapters must be reachable by completing prerequisites alone.
                if (!d.hasCompletedQuest(q.id())
                        && FilmCampaign.chapter(q.id()).condition().isEmpty()) {
                    bad.add(mode.id + ": " + q.id() + " can never be reached");
                }
            }
        }

        for (Chapter ch : FilmCampaign.chapters()) {
            // Story order keeps each chapter's own requires unchanged.
            if (!FilmCampaign.requires(ch, com.pelvinor.quest.SagaMode.STORY).equals(ch.requires())) {
                bad.add("story order changes " + ch.id() + "'s requires");
            }
        }
        for (Film f : FilmCampaign.films()) {
            // The exit id is looked up among all chapters, and a null result means it names no
            // chapter at all.
            if (FilmCampaign.chapter(f.exit()) == null) {
                bad.add(f.id() + ": exit " + f.exit() + " is not one of its chapters");
            }
        }

        // A fresh save's next step is the first chapter of its mode's order.
        ForceData storyStart = new ForceData();
        // A fresh save with only the saga mode set. nextStep must return that mode's opening
        // chapter, and a null result is reported as "null".
        storyStart.setSagaMode("story");
        Quest sNext = QuestManager.nextStep(storyStart);
        if (sNext == null || !sNext.id().equals("ep1_naboo")) {
            bad.add("story mode nextStep should start at ep1_naboo, got "
                    + (sNext == null ? "null" : sNext.id()));
        }
        ForceData relStart = new ForceData();
        relStart.setSagaMode("release");
        Quest rNext = QuestManager.nextStep(relStart);
        if (rNext == null || !rNext.id().equals("ep4_tantive")) {
            bad.add("release mode nextStep should start at ep4_tantive, got "
                    + (rNext == null ? "null" : rNext.id()));
        }

        // A new blaster has to have shots in it.
        net.minecraft.world.item.ItemStack pistol =
                new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.BLASTER_PISTOL.get());
        // The pattern match both checks the type and binds it. If the registered item is not a
        // BlasterItem, the shot check is skipped.
        if (pistol.getItem() instanceof com.pelvinor.item.BlasterItem bi && bi.shots(pistol) <= 0) {
            bad.add("new blaster starts with 0 shots");
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void sceneRecipesAreValid(GameTestHelper h) {
        // Handles only chapters whose scene uses the 'recipe' builder. It reports the recipe's own
        // errors, plus any objective key the recipe does not list among the keys it records.
        List<String> bad = new ArrayList<>();
        for (Chapter ch : FilmCampaign.chapters()) {
            if (ch.scene() == null || !ch.scene().builder().equals("recipe")) {
                continue;
            }
            for (String b : CampaignDirector.checkRecipe(ch.scene().args())) {
                bad.add(ch.id() + ": " + b);
            }
            // Every objective has to be something the scene actually records, or the chapter can
            // never complete.
            List<String> keys = CampaignDirector.recipeKeys(ch.scene().args());
            for (Objective o : ch.objectives()) {
                // Keys starting with visit_ or dialogue_ are exempt, and every other objective key
                // must be among the recipe's keys. For example, an objective keyed
                // tantive_defended passes only if recipeKeys returns that key.
                if (!keys.contains(o.key()) && !o.key().startsWith("visit_")
                        && !o.key().startsWith("dialogue_")) {
                    bad.add(ch.id() + ": objective " + o.key() + " isn't recorded by its scene");
                }
            }
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void originLinesAreGated(GameTestHelper h) throws Exception {
        // Begins with the origin loader's problems and requires at least eight lines. For each
        // line, it simulates a save that has chosen that line: its own first mission must be open,
        // and every other line's first mission must stay locked.
        List<String> bad = new ArrayList<>(OriginCampaign.problems());
        java.util.Collection<OriginCampaign.Line> lines = OriginCampaign.lines();
        if (lines.size() < 8) {
            bad.add("only " + lines.size() + " origin lines loaded");
        }
        for (OriginCampaign.Line line : lines) {
            // The bounds are inclusive: 6 or 10 missions pass, while 5 or 11 fail.
            if (line.missions().size() < 6 || line.missions().size() > 10) {
                bad.add(line.id() + ": " + line.missions().size() + " missions");
            }
            // Taking one line locks every other one out.
            ForceData mine = new ForceData();
            // A save whose only data is the story counter origin_<line id> set to 1, so a line
            // with id x gives origin_x:1.
            mine.deserializeNBT(TagParser.parseTag("{StoryProgress:{origin_" + line.id() + ":1}}"));
            Quest first = QuestManager.getQuestById(line.missions().get(0));
            if (first == null) {
                bad.add(line.id() + ": first mission isn't a quest");
                continue;
            }
            if (!QuestManager.prerequisitesMet(first, mine)) {
                bad.add(line.id() + ": its own first mission is locked");
            }
            for (OriginCampaign.Line other : lines) {
                if (other.id().equals(line.id())) {
                    continue;
                }
                Quest q = QuestManager.getQuestById(other.missions().get(0));
                // A first mission that is not a quest is skipped here; it is reported when that
                // line takes its own turn in the outer loop.
                if (q != null && QuestManager.prerequisitesMet(q, mine)) {
                    bad.add(line.id() + " player can start " + other.id() + "'s line");
                }
            }
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void newChaptersDontRewindOldSaves(GameTestHelper h) throws Exception {
        // Runs CampaignDirector.migrate on hand-written saves and checks which chapters it marks
        // complete, depending on how far each save got and on its saga mode. It then checks that
        // every implied_by link is backed by a real prerequisite chain.
        List<String> bad = new ArrayList<>();

        // A save past the Trench Run counts the Yavin briefing as done.
        ForceData past = new ForceData();
        past.deserializeNBT(TagParser.parseTag("{CompletedQuests:{ep4_vader:1b,ep4_trench:1b}}"));
        // Each case uses its own fresh ForceData, so one migration cannot affect another.
        CampaignDirector.migrate(past);
        if (!past.hasCompletedQuest("ep4_yavin")) {
            bad.add("a save past the Trench Run was sent back to the Yavin briefing");
        }

        // A save that genuinely has not reached the Yavin briefing is not given it for free.
        ForceData before = new ForceData();
        // Only ep4_vader is done here, one step short of the first case, so migrate must leave
        // ep4_yavin unfinished.
        before.deserializeNBT(TagParser.parseTag("{CompletedQuests:{ep4_vader:1b}}"));
        CampaignDirector.migrate(before);
        if (before.hasCompletedQuest("ep4_yavin")) {
            bad.add("the Yavin briefing was skipped for a save that never reached it");
        }

        // Story order: Rogue One comes before the Tantive IV, so a save past the Tantive IV
        // counts it as done.
        ForceData story = new ForceData();
        // SagaMode is read from the tag. The same completed chapter is expected to migrate
        // differently in story mode and release mode below.
        story.deserializeNBT(TagParser.parseTag("{CompletedQuests:{ep4_tantive:1b},SagaMode:\"story\"}"));
        CampaignDirector.migrate(story);
        if (!story.hasCompletedQuest("r1_hallway")) {
            bad.add("story order: a save past the Tantive IV was sent back to Rogue One");
        }

        // Release order: Rogue One comes after the Tantive IV, so it is still to be played.
        ForceData release = new ForceData();
        release.deserializeNBT(TagParser.parseTag("{CompletedQuests:{ep4_tantive:1b},SagaMode:\"release\"}"));
        CampaignDirector.migrate(release);
        if (release.hasCompletedQuest("r1_jedha")) {
            bad.add("release order: finishing the Tantive IV skipped Rogue One");
        }

        // The Clone Wars: before Episode III in story order, after it in release order.
        ForceData cwStory = new ForceData();
        cwStory.deserializeNBT(TagParser.parseTag("{CompletedQuests:{ep3_space:1b},SagaMode:\"story\"}"));
        CampaignDirector.migrate(cwStory);
        if (!cwStory.hasCompletedQuest("cw_maul")) {
            bad.add("story order: a save into Episode III was sent back to The Clone Wars");
        }
        ForceData cwRelease = new ForceData();
        cwRelease.deserializeNBT(TagParser.parseTag("{CompletedQuests:{ep3_space:1b},SagaMode:\"release\"}"));
        CampaignDirector.migrate(cwRelease);
        if (cwRelease.hasCompletedQuest("cw_kamino")) {
            bad.add("release order: Episode III skipped The Clone Wars");
        }

        // Every chapter named in implied_by has to depend on each of this chapter's requires.
        for (Chapter ch : FilmCampaign.chapters()) {
            // For each later chapter L that a chapter names in implied_by, L must transitively
            // require each of that chapter's requires, so a save that finished L has also passed
            // them. Each query gets a fresh seen set, so results stay independent.
            for (String later : ch.impliedBy()) {
                Quest q = QuestManager.getQuestById(later);
                if (q == null) {
                    bad.add(ch.id() + ": implied_by names unknown chapter " + later);
                    continue;
                }
                for (String req : ch.requires()) {
                    if (!dependsOn(later, req, new java.util.HashSet<>())) {
                        bad.add(ch.id() + ": " + later + " can be finished without " + req);
                    }
                }
            }
        }
        check(h, bad);
    }

    /**
     * Depth-first search up the prerequisite graph. It returns true when ancestor is one of id's
     * prerequisite alternatives, or a prerequisite of one of them at any depth. Example: if C
     * requires 'B' and B requires 'A|X', then dependsOn(C, A) reaches B, recurses into it and
     * matches A. An unknown id, or one already in seen, returns false, which stops cycles.
     */
    private static boolean dependsOn(String id, String ancestor, java.util.Set<String> seen) {
        Quest q = QuestManager.getQuestById(id);
        if (q == null || !seen.add(id)) {
            return false;
        }
        for (String req : q.prerequisites()) {
            for (String alt : req.split("\\|")) {
                // A single alternative is enough, so a path through one branch of an 'A|X' group
                // counts. A quest already searched is not searched again, because a match through
                // it would already have returned true.
                if (alt.equals(ancestor) || dependsOn(alt, ancestor, seen)) {
                    return true;
                }
            }
        }
        return false;
    }

    @GameTest(template = EMPTY)
    public static void dialoguesAreWellFormed(GameTestHelper h) {
        // For each dialogue, walks every line reachable from the start and checks speakers, choice
        // counts, tags and links. It then reports unreachable lines, and endings that fail to
        // record a trigger's talk key.
        List<String> bad = new ArrayList<>(Dialogues.problems());
        if (Dialogues.all().isEmpty()) {
            bad.add("no dialogues loaded");
        }
        for (Dialogue dl : Dialogues.all()) {
            String at = dl.id() + ": ";
            if (!dl.nodes().containsKey(dl.start())) {
                bad.add(at + "start line " + dl.start() + " missing");
            }
            // Walk every line reachable from the start.
            Set<String> seen = new HashSet<>();
            // An ArrayDeque used as a stack with push and pop, so the walk is depth-first. The
            // order does not matter, because every reachable line is processed once.
            Deque<String> todo = new ArrayDeque<>(List.of(dl.start()));
            while (!todo.isEmpty()) {
                String id = todo.pop();
                Node n = dl.nodes().get(id);
                // Missing ids are skipped here, since links to them are reported at the choice and
                // next checks. seen.add returning false means the line was already processed.
                if (n == null || !seen.add(id)) {
                    continue;
                }
                if (!dl.speakers().containsKey(n.speaker())) {
                    bad.add(at + id + ": unknown speaker " + n.speaker());
                }
                // A single choice is rejected, as are more than four. Zero choices means the line
                // goes on through next or ends.
                if (n.choices().size() == 1 || n.choices().size() > 4) {
                    bad.add(at + id + ": " + n.choices().size() + " choices (use 0 or 2-4)");
                }
                // next is pushed before its existence is checked. A missing target pops as a null
                // node and is skipped, and the message comes from the check after the choices.
                if (n.next() != null) {
                    todo.push(n.next());
                }
                for (Choice c : n.choices()) {
                    // The empty tag is allowed along with light and dark.
                    if (!Set.of("", "light", "dark").contains(c.tag())) {
                        bad.add(at + id + ": unknown tag " + c.tag());
                    }
                    if (c.next() == null) {
                        bad.add(at + id + ": choice \"" + c.text() + "\" has no next line");
                    } else if (!dl.nodes().containsKey(c.next())) {
                        bad.add(at + id + ": choice leads to missing line " + c.next());
                    } else {
                        todo.push(c.next());
                    }
                }
                if (n.next() != null && !dl.nodes().containsKey(n.next())) {
                    bad.add(at + id + ": next line " + n.next() + " missing");
                }
            }
            for (String id : dl.nodes().keySet()) {
                if (!seen.contains(id)) {
                    bad.add(at + "line " + id + " can never be reached");
                }
            }
            // When a trigger's quest needs the talk key, every ending has to record it.
            for (Trigger t : dl.triggers()) {
                Quest q = QuestManager.getQuestById(t.quest());
                if (q == null) {
                    bad.add(at + "trigger quest " + t.quest() + " doesn't exist");
                    continue;
                }
                // The talk key is built from the trigger's npc, so npc x gives talk_x. Triggers
                // whose quest has no objective with that key are skipped.
                String key = "talk_" + t.npc();
                if (q.objectives().stream().noneMatch(o -> o.key().equals(key))) {
                    continue;
                }
                // Endings are lines with no choices and no next. This scan covers every line in
                // the dialogue, reachable or not, and each ending must list the key in its
                // progress.
                for (Map.Entry<String, Node> e : dl.nodes().entrySet()) {
                    Node n = e.getValue();
                    if (n.choices().isEmpty() && n.next() == null && !n.progress().contains(key)) {
                        bad.add(at + "ending " + e.getKey() + " doesn't record " + key);
                    }
                }
            }
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void sceneCleanupRemovesTaggedActors(GameTestHelper h) {
        // Spawns one stormtrooper tagged swm_campaign and swm_gametest_scene and one untagged
        // stormtrooper. It then runs cleanup for the scene 'gametest_scene' and expects exactly
        // the tagged one to be gone.
        Mob actor = h.spawn(com.pelvinor.entity.ModEntities.STORMTROOPER.get(), new BlockPos(1, 1, 1));
        actor.addTag("swm_campaign");
        actor.addTag("swm_gametest_scene");
        Mob bystander = h.spawn(com.pelvinor.entity.ModEntities.STORMTROOPER.get(), new BlockPos(3, 1, 3));

        // The returned count is captured now and checked, together with the entity states, one
        // tick later.
        int removed = CampaignDirector.cleanup(h.getLevel(), "gametest_scene");
        h.runAfterDelay(1, () -> {
            if (removed != 1 || actor.isAlive()) {
                h.fail("scene actor not cleaned up (removed " + removed + ")");
            } else if (!bystander.isAlive()) {
                h.fail("cleanup removed an untagged entity");
            } else {
                // The test removes the bystander itself before passing.
                bystander.discard();
                h.succeed();
            }
        });
    }

    @GameTest(template = EMPTY)
    public static void heroKitLightsaberStartsLit(GameTestHelper h) {
        // Builds every hero's kit stacks and checks that each lightsaber among them is active and
        // carries the swm_hero_kit flag in its custom data.
        List<String> bad = new ArrayList<>();
        int sabers = 0;
        for (HeroRoster.Hero hero : HeroRoster.all()) {
            for (HeroRoster.Kit kit : hero.kit()) {
                ItemStack stack = Heroes.kitStack(hero, kit);
                if (stack.getItem() instanceof LightsaberItem) {
                    sabers++;
                    if (!LightsaberItem.isActive(stack)) {
                        bad.add(hero.id() + " lightsaber spawned unlit");
                    }
                    // getBoolean gives false when the key is absent, so a missing flag and a false
                    // flag fail alike.
                    if (!stack.has(DataComponents.CUSTOM_DATA)
                            || !stack.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("swm_hero_kit")) {
                        bad.add(hero.id() + " lightsaber missing swm_hero_kit tag");
                    }
                }
            }
        }
        // With no lightsabers at all, the loop checks nothing, so that case is reported rather
        // than passing.
        if (sabers == 0) {
            bad.add("no hero kit lightsabers checked");
        }
        check(h, bad);
    }

    @GameTest(template = EMPTY)
    public static void spaceBeltGeneratesAsteroidsWithoutCorridorOverlap(GameTestHelper h) {
        // Checks that the asteroid placed feature is registered and wired into the deep_space
        // biome. It also checks that protected chunks are excluded while a belt chunk is not, and
        // that placement skips a protected origin but puts blocks into a belt chunk.
        var registries = h.getLevel().registryAccess();
        ResourceLocation asteroidId = ResourceLocation.fromNamespaceAndPath("pelvinor", "asteroid");
        ResourceKey<PlacedFeature> asteroidKey =
                ResourceKey.create(Registries.PLACED_FEATURE, asteroidId);

        // The placed feature must be registered.
        var asteroidPlaced = registries.registryOrThrow(Registries.PLACED_FEATURE)
                .get(asteroidKey);
        // get returns null for an absent key. That ends the test at once, because every later step
        // needs the feature.
        if (asteroidPlaced == null) {
            h.fail("placed feature " + asteroidId + " missing");
            return;
        }

        // deep_space must reference the feature.
        ResourceKey<Biome> deepSpaceKey = ResourceKey.create(Registries.BIOME,
                ResourceLocation.fromNamespaceAndPath("pelvinor", "deep_space"));
        var deepSpace = registries.registryOrThrow(Registries.BIOME).get(deepSpaceKey);
        if (deepSpace == null) {
            h.fail("biome " + deepSpaceKey.location() + " missing");
            return;
        }
        // features() holds one list per generation step, and any step containing a holder for the
        // asteroid key counts.
        boolean wired = deepSpace.getGenerationSettings().features().stream()
                .anyMatch(step -> step.stream().anyMatch(f -> f.is(asteroidKey)));
        if (!wired) {
            h.fail("deep_space biome does not include " + asteroidId + " feature");
            return;
        }

        List<String> bad = new ArrayList<>();

        // Corridor / landmark chunks must be excluded.
        if (!AsteroidFeature.excluded(
                ShipCorridor.FEDERATION.origin.getX() >> 4,
                ShipCorridor.FEDERATION.origin.getZ() >> 4)) {
            bad.add("Federation corridor not excluded");
        }
        if (!AsteroidFeature.excluded(TantiveIV.ORIGIN.getX() >> 4, TantiveIV.ORIGIN.getZ() >> 4)) {
            bad.add("Tantive IV not excluded");
        }
        if (!AsteroidFeature.excluded(0, 0)) {
            bad.add("Outpost Kestrel origin not excluded");
        }
        if (!AsteroidFeature.excluded(-64, 0)) {
            bad.add("Death Star hull not excluded");
        }
        if (!AsteroidFeature.excluded(-32, 43)) {
            bad.add("Star Destroyer not excluded");
        }
        // The negative case: chunk (20, 0) must stay open, since the placement check below uses
        // that chunk.
        if (AsteroidFeature.excluded(20, 0)) {
            bad.add("belt chunk (20, 0) unexpectedly excluded");
        }

        ChunkGenerator generator = h.getLevel().getChunkSource().getGenerator();

        // The placed feature must not touch a protected chunk.
        if (asteroidPlaced.place(h.getLevel(), generator, h.getLevel().random,
                ShipCorridor.FEDERATION.origin)) {
            bad.add("asteroidPlaced placed inside Federation corridor");
        }

        // A belt chunk must actually get asteroid blocks.
        BlockPos beltOrigin = new BlockPos(320, 0, 0);
        h.getLevel().getChunk(20, 0); // force the target chunk to exist
        if (!asteroidPlaced.place(h.getLevel(), generator, h.getLevel().random, beltOrigin)) {
            bad.add("asteroidPlaced returned false for belt chunk (20, 0)");
        } else {
            boolean foundBlock = false;
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            // Scans the 16 by 16 columns of chunk (20, 0), x 320 to 335 and z 0 to 15, for y 1 to
            // 318. At the first non-air block, the break ends the y loop and the foundBlock
            // conditions end the outer loops.
            for (int x = 320; x < 336 && !foundBlock; x++) {
                for (int z = 0; z < 16 && !foundBlock; z++) {
                    for (int y = 1; y < 319; y++) {
                        if (!h.getLevel().getBlockState(m.set(x, y, z)).isAir()) {
                            foundBlock = true;
                            break;
                        }
                    }
                }
            }
            if (!foundBlock) {
                bad.add("no asteroid blocks placed in belt chunk (20, 0)");
            }
        }

        check(h, bad);
    }
}
