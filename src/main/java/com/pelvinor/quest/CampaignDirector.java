/*
 * Runs a scene-based story campaign on the server. Every 40 ticks it checks each online player,
 * runs the per-chapter story checks, and stages the first eligible chapter by calling its entry in
 * BUILDERS. Staging sets the static sceneTag and sceneArgs; spawn reads sceneTag, so every mob a
 * builder makes carries swm_campaign and swm_<chapter> and can later be found or cleared by tag.
 * Builders place blocks, spawn actors and put per-player state into static maps keyed by UUID,
 * such as gauntlets, defences, chases and reach, lever and gate goals; tickEvents advances these
 * maps on fixed tick cadences, records story progress for the party and removes finished entries.
 * Callbacks that start a follow-up step are queued with later and run only after the tick's map
 * iteration, while two event handlers cancel friendly fire and let a player befriend Ewoks.
 */
package com.pelvinor.quest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvinor.PelviNor;
import com.pelvinor.combat.Combat;
import com.pelvinor.economy.Credits;
import com.pelvinor.entity.AhsokaEntity;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.CloneTrooperEntity;
import com.pelvinor.entity.CraftEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.EwokEntity;
import com.pelvinor.entity.JediBossEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.ObiWanEntity;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.ProtectedNpcs;
import com.pelvinor.entity.R2D2Entity;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.BlasterItem;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.race.PodRace;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.world.deathstar.DeathStar;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.SetPieces;
import com.pelvinor.world.structure.ShipCorridor;
import com.pelvinor.world.structure.StructureState;
import com.pelvinor.world.structure.TantiveIV;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Stages the film campaign's scenes, keeps allies safe from friendly fire and
 * tells whether a player is inside a protected scene.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {
    /**
     * The position the next markWaypoint call points at, in place of the first tagged scene mob.
     * Builders and tick set it just before the waypoint is written, and markWaypoint clears it
     * after reading, so each value applies to one call only.
     */
    private static Vec3 waypointAt;

    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private CampaignDirector() {}

    /**
     * State of one corridor gauntlet. wave is the index of the next wave to spawn and since is the
     * game time of the last wave or state change. alive holds the spawned mobs still standing,
     * doneKey is the story key recorded at the exit, dest is the dimension the party travels to
     * then (null keeps them in space), after runs once the exit is reached, and waitIntro holds
     * the first breach until the intro ends. The record itself is immutable, but alive is one
     * mutable list that is carried into every replacement record.
     */
    private record Gauntlet(ShipCorridor ship, String chapter,
                            List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                            int wave, long since, List<Mob> alive, String doneKey,
                            ResourceKey<Level> dest, Consumer<ServerPlayer> after, boolean waitIntro) {
        /**
         * A gauntlet with no follow-up callback and no intro wait.
         */
        Gauntlet(ShipCorridor ship, String chapter,
                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                 int wave, long since, List<Mob> alive, String doneKey, ResourceKey<Level> dest) {
            this(ship, chapter, waves, wave, since, alive, doneKey, dest, null, false);
        }

        /**
         * A gauntlet with a follow-up callback but no intro wait. tickGauntlets uses this form
         * when it advances a wave, so waitIntro is false from the first spawned wave on.
         */
        Gauntlet(ShipCorridor ship, String chapter,
                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                 int wave, long since, List<Mob> alive, String doneKey, ResourceKey<Level> dest,
                 Consumer<ServerPlayer> after) {
            this(ship, chapter, waves, wave, since, alive, doneKey, dest, after, false);
        }
    }
    /**
     * Holds one running gauntlet per player UUID. An entry is removed when the party reaches the
     * exit, when the player leaves space, dies or logs out, or when onSagaModeChanged finds the
     * chapter is no longer the next step.
     */
    private static final Map<java.util.UUID, Gauntlet> GAUNTLETS = new HashMap<>();

    /**
     * Boarding state. Stage 0 waits for the breach, 1 and 2 are the two boarding waves and 3 is
     * the run to the escape pod. since is the game time the stage began and alive lists the
     * boarders still standing.
     */
    private record Tantive(int stage, long since, List<Mob> alive, boolean waitIntro) {}
    /**
     * Holds one boarding scene per player UUID; tickTantive advances it.
     */
    private static final Map<UUID, Tantive> TANTIVE = new HashMap<>();

    /**
     * Timed defences per player UUID. tickHoth advances every entry here, whichever chapter
     * registered it.
     */
    private static final Map<UUID, Defence> DEFENCES = new HashMap<>();

    /**
     * Ben's hangar stand per player UUID; tickBen advances it.
     */
    private static final Map<UUID, BenScene> BEN = new HashMap<>();

    /**
     * Arena-wave and survival events per player UUID. The tail of tickEventsInner runs them.
     */
    private static final Map<UUID, Event> EVENTS = new HashMap<>();

    /** A scene that was staged but not finished may be staged again after this long. */
    private static final long RESTAGE = 6000L; // ~5 min of world time

    /**
     * Maps the builder name stored in each chapter's scene to the method that builds it; tick and
     * restage only stage chapters whose builder name is a key here. Map.ofEntries returns an
     * immutable map and throws during class initialisation if a key appears twice. Each builder
     * runs inside stage after sceneTag and sceneArgs are set, gets the player and the player's
     * current level, and usually stores per-player state in one of the maps so a tick method can
     * carry the scene on.
     */
    private static final Map<String, java.util.function.BiConsumer<ServerPlayer, ServerLevel>> BUILDERS = Map.ofEntries(
            // ---- Episode I: The Phantom Menace ----
            Map.entry("ep1_naboo", (p, l) -> gauntlet(p, ShipCorridor.FEDERATION, "ep1_naboo", java.util.List.of(
                    java.util.List.of(ModEntities.BATTLE_DROID, ModEntities.BATTLE_DROID),
                    java.util.List.of(ModEntities.BATTLE_DROID, ModEntities.BATTLE_DROID, ModEntities.DROIDEKA)),
                    "federation_escaped", ModDimensions.NABOO,
                    "\u00a76[Qui-Gon] \u00a7fThey've sent droidekas. We'll take the landing ship at the end of this corridor - go!")),
            Map.entry("ep1_gungan", CampaignDirector::otohGunga),
            Map.entry("ep1_theed", CampaignDirector::battleOfNaboo),
            Map.entry("ep1_podrace", (p, l) -> PodRace.start(p, l, "swm_ep1_podrace")),
            Map.entry("ep1_duel", CampaignDirector::maulArena),

            // ---- Episode II: Attack of the Clones ----
            Map.entry("ep2_coruscant", CampaignDirector::assassinChase),
            Map.entry("ep2_kamino", CampaignDirector::kaminoDuel),
            Map.entry("ep2_foundry", CampaignDirector::foundryRun),
            Map.entry("ep2_geonosis", CampaignDirector::petranaki),
            Map.entry("ep2_dooku", CampaignDirector::dookuHangar),

            // ---- Episode III: Revenge of the Sith ----
            Map.entry("ep3_rescue", (p, l) -> gauntlet(p, ShipCorridor.INVISIBLE_HAND, "ep3_rescue", java.util.List.of(
                    java.util.List.of(ModEntities.SUPER_BATTLE_DROID, ModEntities.BATTLE_DROID, ModEntities.BATTLE_DROID),
                    java.util.List.of(ModEntities.SUPER_BATTLE_DROID, ModEntities.SUPER_BATTLE_DROID, ModEntities.DROIDEKA),
                    java.util.List.of(ModEntities.DROIDEKA, ModEntities.DROIDEKA, ModEntities.SUPER_BATTLE_DROID, ModEntities.BATTLE_DROID)),
                    "hand_boarded", null,
                    "\u00a76[Obi-Wan] \u00a7fThe Chancellor is held in the general's quarters at the top of the ship. Through the droids, to the far end!")),
            Map.entry("ep3_grievous", CampaignDirector::utapau),
            Map.entry("ep3_order66", CampaignDirector::order66),
            Map.entry("ep3_mustafar", CampaignDirector::mustafar),

            // ---- Solo ----
            Map.entry("solo_corellia", CampaignDirector::corelliaEscape),
            Map.entry("solo_vandor", CampaignDirector::conveyexHeist),
            Map.entry("solo_kessel", CampaignDirector::kesselRun),

            // ---- Rogue One ----
            Map.entry("r1_jedha", CampaignDirector::jedhaAmbush),
            Map.entry("r1_eadu", CampaignDirector::eaduSabotage),
            Map.entry("r1_scarif", CampaignDirector::scarifBattle),
            Map.entry("r1_hallway", CampaignDirector::hallway),

            // ---- Episode VII ----
            Map.entry("ep7_jakku", CampaignDirector::niimaOutpost),
            Map.entry("ep7_takodana", CampaignDirector::mazCastle),
            Map.entry("ep7_starkiller", CampaignDirector::starkillerBase),

            // ---- Episode VIII: The Last Jedi ----
            Map.entry("ep8_ahch_to", CampaignDirector::ahchTo),
            Map.entry("ep8_canto", CampaignDirector::fathierStampede),
            Map.entry("ep8_throne", CampaignDirector::supremacy),
            Map.entry("ep8_crait", CampaignDirector::craitStand),

            // ---- Episode IX: The Rise of Skywalker ----
            Map.entry("ep9_pasaana", CampaignDirector::pasaanaChase),
            Map.entry("ep9_kijimi", CampaignDirector::kijimiNight),
            Map.entry("ep9_kef_bir", CampaignDirector::kefBirDuel),
            Map.entry("ep9_exegol", CampaignDirector::exegol),

            Map.entry("recipe", CampaignDirector::recipeScene),

            // ---- Episode IV: A New Hope ----
            Map.entry("ep4_tantive", CampaignDirector::tantiveBoarding),
            Map.entry("ep4_sandcrawler", CampaignDirector::sandcrawlerScene),
            Map.entry("ep4_cantina", CampaignDirector::cantinaScene),
            Map.entry("ep4_escape", CampaignDirector::dockingBayScene),
            Map.entry("ep4_yavin", CampaignDirector::yavinBriefing),
            Map.entry("ep4_trench", CampaignDirector::trenchRun),
            Map.entry("ep4_medals", CampaignDirector::medalCeremony),

            // ---- Episode V ----
            Map.entry("ep5_wampa", CampaignDirector::wampaCave),
            Map.entry("ep5_hoth", CampaignDirector::battleOfHoth),
            Map.entry("ep5_asteroids", CampaignDirector::asteroidField),
            Map.entry("ep5_dagobah", CampaignDirector::sunkenXwing),
            Map.entry("ep5_cave", CampaignDirector::caveVision),
            Map.entry("ep5_bespin", CampaignDirector::gantry),

            // ---- Episode VI ----
            Map.entry("ep6_barge", CampaignDirector::sarlacc),
            Map.entry("ep6_endor", CampaignDirector::speederChase),
            Map.entry("ep6_bunker", CampaignDirector::shieldBunker),
            Map.entry("ep6_space", CampaignDirector::reactorRun),
            Map.entry("ep6_throne", CampaignDirector::throneRoom)
        );

    /** Crawl state, set while the chapters are scanned in each tick pass. */
    private static boolean crawlJustPlayed;

    /**
     * Lets callers check whether a scene's builder name is known before treating a chapter as
     * stageable.
     */
    public static boolean hasBuilder(String name) {
        return BUILDERS.containsKey(name);
    }

    /**
     * Drives the whole campaign. tickEvents runs every server tick and advances the running
     * scenes. The per-player story checks and the staging pass below run only when the tick count
     * is a multiple of 40. Each such pass stages at most one chapter per player: the first, in
     * campaign order, that has a known builder, is set in the player's current world, is the
     * player's open quest, and is not blocked by the restage wait or by its actors still being
     * nearby.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        MinecraftServer server = e.getServer();
        tickEvents(server); // every tick
        if (server.getTickCount() % 40 != 0) return; // the rest runs every 2s
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // Spectators and players inside ship interiors get neither the story checks nor
            // staging.
            if (p.isSpectator() || ShipInteriors.inInterior(p)) continue;
            ForceData d = ForceData.get(p);
            ServerLevel level = p.serverLevel();
            // Migration runs before the story checks so that they already see chapters completed
            // from older progress.
            migrate(p, d);
            Replays.tick(p, d);
            deathStarStory(p, level, d);
            sandcrawlerStory(p, level, d);
            cantinaStory(p, level, d);
            episodeVStory(p, level, d);
            episodeVIStory(p, level, d);
            medalsReached(p, level, d);
            autoAttune(p, d);
            Heroes.update(p, d);
            if (p.tickCount < 60) continue; // let a freshly joined player settle first
            // Chapters are tried in campaign order, and the loop breaks after staging one, so each
            // 40-tick pass gives a player at most one new scene.
            for (FilmCampaign.Chapter ch : FilmCampaign.chapters()) {
                // Chapters that have no scene, or whose builder name is not a key of BUILDERS, are
                // passed over.
                if (ch.scene() == null || !BUILDERS.containsKey(ch.scene().builder())) continue;
                // The player must be standing in the chapter's world. For any-planet chapters that
                // means any level other than space or the Death Star.
                if (!onSceneWorld(ch, level)) continue;
                // any-planet scenes are not staged in Free mode
                if (ch.where().anyPlanet() && SagaMode.of(d.getSagaMode()) == SagaMode.FREE) continue;
                // A chapter is staged only while its quest exists, is not completed and has its
                // prerequisites met; a quest whose objectives are already met is left alone too.
                Quest q = QuestManager.getQuestById(ch.id());
                if (q == null || d.hasCompletedQuest(q.id())) continue;
                if (!QuestManager.prerequisitesMet(q, d)) continue;
                if (QuestManager.objectivesMet(q, d)) continue; // already won without it - don't replay
                // at is the game-time stamp stage stored for this chapter, or 0 if it was never
                // staged or its progress was reset. stage floors the stamp at 1, so 0 here always
                // means unstaged.
                long now = level.getGameTime();
                long at = d.getStoryProgress("scene_" + ch.id());
                // Mid-scene with the waypoint free for it: point the waypoint at the
                // scene's live actors.
                if (at > 0L) {
                    // The waypoint counts as free when it is empty, names no quest or a completed
                    // one, or points into another dimension. If it is free and names some other
                    // chapter, it is moved to the first live mob tagged for this chapter within
                    // 128 blocks, so a player coming back in the middle of a scene is led to its
                    // actors.
                    var wp = d.getWaypoint();
                    String wq = wp.getString("Quest");
                    boolean free = wp.isEmpty() || wq.isEmpty() || d.hasCompletedQuest(wq)
                            || !wp.getString("Dim").equals(level.dimension().location().toString());
                    if (!wq.equals(ch.id()) && free) {
                        var live = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(128),
                                m -> m.getTags().contains("swm_" + ch.id()));
                        // waypointAt is set just before markWaypoint, which uses it as the target
                        // and then clears it.
                        if (!live.isEmpty()) { waypointAt = live.get(0).position(); markWaypoint(p, level, ch); }
                    }
                }
                // a scene that was staged but never finished is staged again once
                // RESTAGE has passed and none of its actors are left nearby
                if (at > 0L && now - at < RESTAGE) continue;
                // Second half of the restage gate. The line above waits RESTAGE ticks after the
                // last staging; this one also waits while any entity tagged for the chapter is
                // within 64 blocks. Example: a scene staged at game time 10000 is skipped until
                // 16000, and at 16000 it is staged again only if none of its actors remain nearby.
                if (at > 0L && !level.getEntitiesOfClass(Entity.class, p.getBoundingBox().inflate(64),
                        en -> en.getTags().contains("swm_" + ch.id())).isEmpty()) continue; // still on the playfield
                // Computed just before staging so that gauntlet and tantiveBoarding can store it
                // as waitIntro. It is true when this chapter's film crawl has not been shown yet
                // and the saga is not Free, meaning the crawl is still owed.
                crawlJustPlayed = d.getStoryProgress("crawl_" + ch.film()) == 0
                        && SagaMode.of(d.getSagaMode()) != SagaMode.FREE;
                // stage resets and restamps scene_<id>, runs the builder and saves, so the next
                // pass sees a stamp greater than 0.
                stage(p, level, ch);
                break;
            }
            // crawlOnce may start an opening crawl for this player; the flag is left holding
            // whether it did, and it is computed afresh before the next staging.
            crawlJustPlayed = crawlOnce(p, d);
        }
    }

    /**
     * Drops a running gauntlet or Tantive scene that is no longer the next step,
     * resets its progress and, if the player was in space for it, sends them back
     * to their journey planet.
     */
    public static void onSagaModeChanged(ServerPlayer p, ForceData d) {
        // nextId is empty when there is no next step, and then any running gauntlet or boarding
        // scene is dropped.
        Quest next = QuestManager.nextStep(d);
        String nextId = next != null ? next.id() : "";
        // space is null when that dimension does not exist. The cleanup calls are skipped in that
        // case, but the state and progress are still reset.
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        boolean returnFromSpace = false;
        Gauntlet g = GAUNTLETS.get(p.getUUID());
        // A running gauntlet is kept only while its chapter is still the next step.
        if (g != null && !g.chapter().equals(nextId)) {
            GAUNTLETS.remove(p.getUUID());
            if (space != null) cleanup(space, g.chapter()); // the ship the old chapter built
            // Resetting scene_<chapter> makes tick see the chapter as unstaged, so it can be
            // staged again straight away once it becomes the next step.
            d.resetProgress("scene_" + g.chapter());        // allow a return to it
            // an unfinished chapter owes its film's crawl again
            var oldCh = FilmCampaign.chapter(g.chapter());
            if (oldCh != null && !d.hasCompletedQuest(g.chapter())) d.resetProgress("crawl_" + oldCh.film());
            // Only a player standing in space at that moment is sent home, and a single teleport
            // covers both scenes.
            if (p.level() == space) returnFromSpace = true;
        }
        Tantive t = TANTIVE.get(p.getUUID());
        // The boarding scene is dropped the same way, using the fixed chapter ep4_tantive and the
        // ep4 crawl key.
        if (t != null && !"ep4_tantive".equals(nextId)) {
            TANTIVE.remove(p.getUUID());
            if (space != null) cleanup(space, "ep4_tantive");
            d.resetProgress("scene_ep4_tantive");
            // abandoning it is not completing it - the crawl stays owed
            if (!d.hasCompletedQuest("ep4_tantive")) d.resetProgress("crawl_ep4");
            if (p.level() == space) returnFromSpace = true;
        }
        if (returnFromSpace) {
            // The journey planet name comes from the player's persistent data. An empty or unknown
            // name falls back to the overworld.
            String jp = p.getPersistentData().getString("sw_journey_planet");
            var target = (!jp.isEmpty() && ModDimensions.PLANETS.containsKey(jp))
                    ? ModDimensions.PLANETS.get(jp) : Level.OVERWORLD;
            PlanetTeleporter.travelTo(p, target);
        }
    }

    /**
     * Whether the entity is on the player's side: tagged scene allies, companion
     * NPCs, loyal clones, and Jedi unless the player is their foe.
     */
    public static boolean isFriendlyAlly(Entity entity, Player player) {
        // A null entity or player is never friendly. This also covers damage with no attacking
        // entity, which onFriendlyDamage passes in as null.
        if (entity == null || player == null) return false;
        // mission-bound NPCs are never treated as allies
        if (entity.getPersistentData().hasUUID("sw_mission")) return false;
        Set<String> tags = entity.getTags();
        // Explicit scene tags decide first. These mobs are allies whatever their entity class.
        if (tags.contains("swm_ally_quigon")
                || tags.contains("swm_quigon_duel") || tags.contains("swm_rebel_defender")
                || tags.contains("swm_ewok_ally") || tags.contains("swm_tantive_leia")
                || tags.contains("swm_tantive_droid")
                || tags.contains("swm_crawler_3po") || tags.contains("swm_crawler_r2")
                || tags.contains("swm_ally")) return true;
        // These tags turn off the type checks below. A duel, cantina or scene opponent of an ally
        // class, such as a Jedi, is still treated as hostile.
        if (tags.contains("swm_recipe_duel") || tags.contains("swm_cantina_hunter")
                || tags.contains("swm_praetorian") || tags.contains("swm_temple_guard")
                || tags.contains("swm_mustafar_foe") || entity.getPersistentData().getBoolean("sw_duel")) return false;
        // These classes are friendly by type alone, once none of the opponent tags above matched.
        if (entity instanceof AllyNpcEntity || entity instanceof R2D2Entity
                || entity instanceof YodaEntity || entity instanceof AhsokaEntity
                || entity instanceof CitizenEntity || entity instanceof EwokEntity) return true;
        // clones stay friendly until Order 66 turns them
        if (entity instanceof CloneTrooperEntity c && !c.isOrder66()) return true;
        // Jedi bosses and Obi-Wan side with the player unless Alignment marks the player as a Jedi
        // foe. A Jedi-type mob used as an opponent therefore needs one of the opponent tags above,
        // as the Praetorian and Temple guards have.
        return (entity instanceof JediBossEntity || entity instanceof ObiWanEntity)
                && !Alignment.jediFoe(ForceData.get(player));
    }

    /**
     * Handles every incoming damage event. Drowning and in-wall damage to scene actors and allies
     * is cancelled outright. Otherwise a hit from a player on a friendly, or from a friendly on a
     * player, is cancelled unless the friendly is a civilian. Cancelling also clears the friendly
     * mob's target and last attacker when it was aimed at that player, so the blocked hit does not
     * turn it against them.
     */
    @SubscribeEvent
    public static void onFriendlyDamage(LivingIncomingDamageEvent e) {
        LivingEntity victim = e.getEntity();
        // Scene actors and allies never drown or suffocate: cancel and refill their air.
        if ((e.getSource().is(DamageTypes.DROWN) || e.getSource().is(DamageTypes.IN_WALL))
                && (victim.getTags().contains("swm_actor")
                    || victim.getTags().stream().anyMatch(t -> t.startsWith("swm_ally")))) {
            e.setCanceled(true);
            // With the air refilled, the next drowning hit can only come after the air runs out
            // again.
            victim.setAirSupply(victim.getMaxAirSupply());
            return;
        }
        // For projectiles, the source entity is the shooter, so a shot counts as a hit by whoever
        // fired it. It is null for damage with no source entity, and isFriendlyAlly rejects null.
        Entity attacker = e.getSource().getEntity();
        // player hitting a friendly (not a civilian): cancel the hit and drop the target
        if (attacker instanceof Player p && isFriendlyAlly(victim, p)
                && !ProtectedNpcs.civilian(victim)) {
            e.setCanceled(true);
            // Clearing last-hurt-by as well as the target stops the mob's revenge targeting from
            // picking the player up again.
            if (victim instanceof Mob m && m.getTarget() == p) {
                m.setTarget(null);
                m.setLastHurtByMob(null);
            }
        } else if (victim instanceof Player p && isFriendlyAlly(attacker, p)
                && !ProtectedNpcs.civilian(attacker)) {
            // a friendly hitting the player: cancel the hit and drop the target
            e.setCanceled(true);
            if (attacker instanceof Mob m && m.getTarget() == p) {
                m.setTarget(null);
                m.setLastHurtByMob(null);
            }
        }
    }

    /** True while the player is in a running scene or near campaign mobs. */
    public static boolean inProtectedScene(ServerPlayer p) {
        if (p == null) return false;
        java.util.UUID id = p.getUUID();
        // A running gauntlet, boarding scene, arena event, defence or Ben scene counts wherever
        // the player is standing.
        if (GAUNTLETS.containsKey(id) || TANTIVE.containsKey(id)
                || EVENTS.containsKey(id) || DEFENCES.containsKey(id)
                || BEN.containsKey(id)) return true;
        // Otherwise the player counts as protected only when a campaign-tagged mob is within 48
        // blocks. Crafts spawned through vehicle lose that tag, so they do not count.
        return !p.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                m -> m.getTags().contains("swm_campaign")).isEmpty();
    }

    /** Make sure a hero is fighting-ready rather than found bare-handed mid-ambush. */
    private static void ensureArmed(ServerPlayer p) {
        // Heroes.update runs first, so the weapon search below sees the inventory as it stands
        // after the update.
        Heroes.update(p, ForceData.get(p));
        boolean hasWeapon = false;
        // Searches the whole inventory, not just the hotbar, for any lightsaber or blaster.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack st = p.getInventory().getItem(i);
            if (st.getItem() instanceof LightsaberItem || st.getItem() instanceof BlasterItem) {
                hasWeapon = true;
                break;
            }
        }
        // Only a player with no weapon anywhere gets a lit blue lightsaber and three bacta
        // patches.
        if (!hasWeapon) {
            p.getInventory().add(LightsaberItem.lit(new ItemStack(ModItems.BLUE_LIGHTSABER.get())));
            p.getInventory().add(new ItemStack(ModItems.BACTA_PATCH.get(), 3));
        }
        var main = p.getMainHandItem();
        // When the main hand holds no weapon, the first weapon in hotbar slots 0 to 8 is selected,
        // and lit if it is a sheathed saber. A weapon kept only outside the hotbar is left where
        // it is.
        if (!(main.getItem() instanceof LightsaberItem) && !(main.getItem() instanceof BlasterItem)) {
            // select the first weapon on the hotbar, lighting a sheathed saber
            for (int i = 0; i < 9; i++) {
                ItemStack hot = p.getInventory().getItem(i);
                if (!(hot.getItem() instanceof LightsaberItem) && !(hot.getItem() instanceof BlasterItem)) continue;
                if (hot.getItem() instanceof LightsaberItem && !LightsaberItem.isActive(hot)) {
                    LightsaberItem.setActive(hot, true, p.level().getGameTime());
                }
                p.getInventory().selected = i;
                break;
            }
        } else if (main.getItem() instanceof LightsaberItem && !LightsaberItem.isActive(main)) {
            // a sheathed saber in hand is lit again
            LightsaberItem.setActive(main, true, p.level().getGameTime());
        }
        // Each armed party member starts the scene at full health.
        p.setHealth(p.getMaxHealth());
        // a short grace period from damage
        Combat.grantUntouchable(p, 200);
    }

    /** Arguments of the scene currently being staged. */
    private static JsonObject sceneArgs = new JsonObject();

    /**
     * Attunes the first automatic (film, origin or tutorial) quest whose prerequisites
     * and objectives are already met, then resyncs the client.
     */
    private static void autoAttune(ServerPlayer p, ForceData d) {
        // Walks the quests in QuestManager order and attunes at most one per call. A chain of
        // quests that are already met therefore advances one step per 40-tick pass.
        for (Quest q : QuestManager.getQuests()) {
            // Completed and repeatable quests are never auto-attuned.
            if (d.hasCompletedQuest(q.id()) || QuestManager.isRepeatable(q)) continue;
            // Only campaign chapters, origin quests and ids starting with tut_ count as automatic.
            boolean auto = FilmCampaign.chapter(q.id()) != null
                    || OriginCampaign.originOf(q.id()) != null
                    || q.id().startsWith("tut_");
            if (!auto || !QuestManager.prerequisitesMet(q, d) || !QuestManager.objectivesMet(q, d)) continue;
            if (QuestManager.attune(p, q.id())) {
                // The client's copy of ForceData is refreshed only if the connection has the mod's
                // payload channel.
                if (p.connection.hasChannel(StarWarsNetwork.ForceDataPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(p, new StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
                }
                break; // strictly sequential: one act per check
            }
        }
    }

    /** Settles an older save in place; saves and syncs advancements if anything changed. */
    private static void migrate(ServerPlayer p, ForceData d) {
        // The save and the advancement sync happen only when migrate(d) reports a change.
        if (migrate(d)) {
            d.save(p);
            QuestManager.syncQuestAdvancements(p);
        }
    }

    /** Completes chapters implied by quests already completed, unless the chapter is being
     *  replayed. Returns whether anything changed. */
    public static boolean migrate(ForceData d) {
        // For each chapter that has implying quests and is not yet completed or being replayed,
        // the chapter is completed as soon as one implying quest is completed and
        // FilmCampaign.notBefore allows it under the current saga mode. Example: a chapter implied
        // by quest X is completed on the first pass after X completes, provided notBefore(X,
        // chapter, mode) holds.
        boolean changed = false;
        for (FilmCampaign.Chapter ch : FilmCampaign.chapters()) {
            if (ch.impliedBy().isEmpty() || d.hasCompletedQuest(ch.id())) continue;
            // A chapter being replayed stays open even though its implying quests are already
            // complete.
            if (Replays.replaying(d, ch.id())) continue;
            SagaMode mode = SagaMode.of(d.getSagaMode());
            if (ch.impliedBy().stream().anyMatch(x ->
                    d.hasCompletedQuest(x) && FilmCampaign.notBefore(x, ch.id(), mode))) {
                d.completeQuest(ch.id());
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Plays each opening crawl once: the general intro in free saga mode, otherwise the
     * crawl of the film the next step belongs to. Returns whether a crawl was started.
     */
    private static boolean crawlOnce(ServerPlayer p, ForceData d) {
        if (p.tickCount < 40) return false; // not in the first two seconds after joining
        // Free-saga careers open with the general crawl; story sagas greet each film.
        if (SagaMode.of(d.getSagaMode()) == SagaMode.FREE) {
            // crawl_free marks the Free intro as shown. The key is set and saved before the
            // payload goes out, so the intro plays once per player.
            if (d.getStoryProgress("crawl_free") > 0) return false;
            d.recordStoryProgress("crawl_free", 1);
            d.save(p);
            PacketDistributor.sendToPlayer(p, new StarWarsNetwork.PlayCutscenePayload("intro"));
            return true;
        }
        Quest next = QuestManager.nextStep(d);
        // In story sagas the crawl follows the film of the next step. Each crawl_<film> key is set
        // once, and onSagaModeChanged clears it again for an abandoned chapter.
        FilmCampaign.Chapter ch = next == null ? null : FilmCampaign.chapter(next.id());
        // No crawl plays when the next step is not a film chapter.
        if (ch == null || d.getStoryProgress("crawl_" + ch.film()) > 0) return false;
        d.recordStoryProgress("crawl_" + ch.film(), 1);
        d.save(p);
        PacketDistributor.sendToPlayer(p, new StarWarsNetwork.PlayCutscenePayload("crawl_" + ch.film()));
        return true;
    }

    // ---------- the personal story intro ----------

    /** Players who have finished the Tantive intro; cleared when the
     *  breach sequence begins. */
    private static final Set<UUID> INTRO_DONE = new HashSet<>();

    /** The scene has ended (watched, skipped or stopped) — the player gets a grace window. */
    public static void sceneEnded(ServerPlayer p, String id) {
        // Any scene id starting with intro_ marks the intro finished. A waiting gauntlet or
        // boarding scene consumes the mark on its next pass.
        if (id.startsWith("intro_")) INTRO_DONE.add(p.getUUID());
        // 8 * 20 is 160, the same grace that stage gives the party.
        Combat.grantUntouchable(p, 8 * 20);
    }

    // ---------- scene staging ----------

    /** Whether the level is the world the chapter's scene is set in. */
    private static boolean onSceneWorld(FilmCampaign.Chapter ch, ServerLevel level) {
        if (ch.where().anyPlanet()) {
            // Any planet surface will do: neither space nor the Death Star.
            return !level.dimension().equals(ModDimensions.SPACE)
                    && !level.dimension().equals(ModDimensions.DEATH_STAR);
        }
        // Chapter dimensions are compared as resource-location strings, so a chapter with no
        // dimension never matches outside the any-planet case.
        return ch.where().dimension() != null
                && level.dimension().location().toString().equals(ch.where().dimension());
    }

    /** Brings a chapter's scene to life around the player, in their world. */
    public static void stage(ServerPlayer p, ServerLevel level, FilmCampaign.Chapter ch) {
        // Each staging starts by replacing the chapter's scene_<id> stamp with the current game
        // time.
        ForceData d = ForceData.get(p);
        d.resetProgress("scene_" + ch.id());
        // Remember when this staging began.
        d.recordStoryProgress("scene_" + ch.id(), (int) Math.max(1, level.getGameTime()));
        // Both statics must be set before the builder runs: spawn tags every mob with sceneTag,
        // and recipeScene reads sceneArgs and sceneTag.
        sceneTag = "swm_" + ch.id();
        sceneArgs = ch.scene().args();
        // Each party member gets 160 ticks of grace while the scene is built around them.
        for (ServerPlayer o : Party.around(p)) Combat.grantUntouchable(o, 8 * 20);
        // A builder that throws is logged and staging carries on, so the waypoint, stamp and title
        // are still written and the restage timer still applies.
        try {
            BUILDERS.get(ch.scene().builder()).accept(p, level);
        } catch (Exception ex) {
            PelviNor.LOGGER.error("Campaign scene {} failed", ch.id(), ex);
        }
        // The waypoint is written after the builder, so it can use a waypointAt the builder chose
        // or the mobs it just spawned.
        markWaypoint(p, level, ch);
        // Story duels have an ally unless the player chose to join scenes themselves.
        if (!d.joinsScenes()) duelAlly(p, level, ch);
        Replays.hideShard(p, p.serverLevel(), ch.id());
        // Saved after the builder and helpers, so the stamp and any progress they changed are
        // stored together.
        d.save(p);
        // The title goes to the whole party, with one horn sound at the staging player's position.
        title(p, ch.scene().title(), ch.scene().subtitle());
    }

    // ---------- helpers ----------

    /** Story figures who walk the duel with the player. */
    private static final Map<String, List<Supplier<? extends EntityType<? extends Mob>>>>
            DUEL_ALLIES = Map.of(
                "ep1_duel", List.of(ModEntities.OBI_WAN),
                "ep2_dooku", List.of(ModEntities.OBI_WAN, ModEntities.ANAKIN),
                "ep3_grievous", List.of(ModEntities.OBI_WAN));

    /** Spawns the chapter's duel allies and sets them on the strongest scene foe. */
    private static void duelAlly(ServerPlayer p, ServerLevel l, FilmCampaign.Chapter ch) {
        // Only the chapters listed in DUEL_ALLIES get story allies.
        List<Supplier<? extends EntityType<? extends Mob>>> allies = DUEL_ALLIES.get(ch.id());
        if (allies == null) return;
        String tag = "swm_" + ch.id();
        // The boss is the tagged scene mob with the highest max health within 48 blocks. Without
        // one, no ally is spawned.
        Mob boss = l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48.0),
                        m -> m.getTags().contains(tag)).stream()
                .max(Comparator.comparingDouble(LivingEntity::getMaxHealth))
                .orElse(null);
        if (boss == null) return;
        String playing = ForceData.get(p).getHero();
        // sceneTag is set to this chapter again, so the allies spawned here carry its tag and are
        // cleared with the scene.
        sceneTag = tag;
        for (Supplier<? extends EntityType<? extends Mob>> supplier : allies) {
            EntityType<? extends Mob> type = supplier.get();
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
            // An ally whose entity-type path equals the player's chosen hero id is skipped,
            // because the player is playing that figure.
            if (id.equals(playing)) continue; // the player is this figure
            Mob ally = near(p, l, type, 3.0);
            if (ally == null) continue;
            ally.setTarget(boss);
            // The boss turns on the first ally unless it is already busy with someone else.
            if (boss.getTarget() == null || boss.getTarget() == p) boss.setTarget(ally);
        }
        p.sendSystemMessage(Component.literal("\u00a77(The duel is theirs; help where you can. Want to fight it yourself? Saga menu: Scenes \u2192 Join.)"));
    }

    /** Points the party's waypoint at the scene. */
    private static void markWaypoint(ServerPlayer p, ServerLevel level, FilmCampaign.Chapter ch) {
        String tag = "swm_" + ch.id();
        // Target order: a waypointAt set by the caller, else the first mob within 96 blocks tagged
        // both for the chapter and swm_campaign, else the player's own position.
        Vec3 at = waypointAt != null ? waypointAt
                : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(96.0),
                        m -> m.getTags().contains(tag) && m.getTags().contains("swm_campaign")).stream()
                .map(Entity::position)
                .findFirst().orElse(p.position());
        // Cleared right after use so an old position never carries over into a later chapter's
        // waypoint.
        waypointAt = null;
        CompoundTag wp = new CompoundTag();
        wp.putString("Quest", ch.id());
        wp.putString("Dim", p.level().dimension().location().toString());
        // Coordinates are floored, so a target at x = -3.2 is stored as -4, not -3.
        wp.putInt("X", (int) Math.floor(at.x));
        wp.putInt("Y", (int) Math.floor(at.y));
        wp.putInt("Z", (int) Math.floor(at.z));
        wp.putString("Label", ch.where().place());
        // Each party member gets a separate copy, and the whole ForceData is sent so their client
        // shows the new waypoint.
        for (ServerPlayer o : Party.around(p)) {
            ForceData od = ForceData.get(o);
            od.setWaypoint(wp.copy());
            od.save(o);
            PacketDistributor.sendToPlayer(o, new StarWarsNetwork.ForceDataPayload(od.serializeNBT()));
        }
    }

    /** Removes every entity tagged for the chapter. Returns how many were removed. */
    public static int cleanup(ServerLevel level, String chapter) {
        String tag = "swm_" + chapter;
        // Entities are collected first and discarded afterwards, so the level's entity list is not
        // changed while it is being walked.
        List<Entity> toDiscard = new ArrayList<>();
        // getAllEntities covers only entities loaded in this level; tagged entities in unloaded
        // chunks stay.
        for (Entity en : level.getAllEntities()) {
            if (en != null && en.getTags().contains(tag)) toDiscard.add(en);
        }
        for (Entity en : toDiscard) en.discard();
        return toDiscard.size();
    }

    /** Clears and stages the chapter's scene again, if the player may play it here. */
    public static boolean restage(ServerPlayer p, String chapter) {
        FilmCampaign.Chapter ch = FilmCampaign.chapter(chapter);
        Quest q = QuestManager.getQuestById(chapter);
        ForceData d = ForceData.get(p);
        // Refuses unknown, scene-less, completed or locked chapters. Unlike tick, it does not look
        // at the objectives or the restage timer.
        if (ch == null || ch.scene() == null || q == null || d.hasCompletedQuest(chapter)
                || !QuestManager.prerequisitesMet(q, d)) return false;
        // The player must already be in the chapter's world.
        if (!onSceneWorld(ch, p.serverLevel())) return false;
        cleanup(p.serverLevel(), chapter);
        // Any running arena or survival event of the player is dropped so it cannot run alongside
        // the fresh staging.
        EVENTS.remove(p.getUUID());
        stage(p, p.serverLevel(), ch);
        return true;
    }

    /**
     * The chapter tag that spawn adds to every mob, in the form swm_<chapter>. stage, the builders
     * and the tick methods set it before spawning, so new mobs belong to the right scene and are
     * cleared with it.
     */
    private static String sceneTag = "";

    /** Shows a title and subtitle to the party and sounds a horn. */
    private static void title(ServerPlayer p, String big, String small) {
        // The title and subtitle packets go to each party member; the horn plays once at the
        // staging player.
        for (ServerPlayer o : Party.around(p)) {
            o.connection.send(new net.minecraft.network.protocol.game
                    .ClientboundSetTitleTextPacket(Component.literal("§6" + big)));
            o.connection.send(new net.minecraft.network.protocol.game
                    .ClientboundSetSubtitleTextPacket(Component.literal("§7" + small)));
        }
        p.level().playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(),
                net.minecraft.sounds.SoundSource.HOSTILE, 0.6f, 1.2f);
    }

    private static net.minecraft.core.BlockPos ground(ServerLevel l, Vec3 at) {
        // The int cast truncates toward zero before Build.surface finds the ground at that column.
        return com.pelvinor.world.structure.Build.surface(l, (int) at.x, (int) at.z);
    }

    /** A point dist blocks ahead of the player, within 30 degrees of where they face. */
    private static Vec3 ahead(ServerPlayer p, double dist) {
        // The yaw gets a random offset of up to 30 degrees either way. Game yaw 0 faces +Z, so the
        // direction is (-sin, cos). Example: yaw 90 with no offset and dist 10 gives a point 10
        // blocks toward -X.
        double a = Math.toRadians(p.getYRot()
                + (p.getRandom().nextDouble() - 0.5) * 60.0);
        return p.position().add(-Math.sin(a) * dist, 0, Math.cos(a) * dist);
    }

    /** Spawns a persistent mob tagged with the campaign tag and the current scene tag. */
    private static <T extends Mob> T spawn(ServerLevel l, EntityType<T> type,
                                           Vec3 at, MobSpawnType why) {
        // EntityType.create returns null when the type cannot be made in this level, so every
        // caller checks for null.
        T m = type.create(l);
        if (m == null) return null;
        // Loads the chunk at the target first, so the mob goes into a loaded chunk.
        l.getChunk(net.minecraft.core.BlockPos.containing(at));
        // A random yaw is set here; actor turns the mob to a fixed yaw afterwards.
        m.moveTo(at.x, at.y, at.z, l.random.nextFloat() * 360f, 0f);
        // finalizeSpawn gives the mob its normal spawn setup for the local difficulty and the
        // given spawn reason.
        m.finalizeSpawn(l, l.getCurrentDifficultyAt(m.blockPosition()), why, null);
        // Persistent mobs do not despawn, so scene actors stay until cleanup or a tick method
        // removes them.
        m.setPersistenceRequired();
        // swm_campaign marks campaign mobs for inProtectedScene and markWaypoint; the scene tag
        // ties the mob to its chapter for cleanup and restaging.
        m.addTag("swm_campaign");
        m.addTag(sceneTag);
        l.addFreshEntity(m);
        return m;
    }

    /** A foe stands a few metres ahead of the player, not on them. */
    private static <T extends Mob> T near(ServerPlayer p, ServerLevel l,
                                          EntityType<T> type, double dist) {
        Vec3 a = ahead(p, dist);
        // The spawn point is moved down to the surface under the spot ahead, centred on the block.
        return spawn(l, type, Vec3.atBottomCenterOf(ground(l, a)), MobSpawnType.EVENT);
    }

    private static void vehicle(ServerPlayer p, ServerLevel l,
                                EntityType<? extends Mob> type, double dist) {
        // Crafts spawn one block above the ground with the SPAWN_EGG reason. They lose
        // swm_campaign but keep the scene tag, so cleanup still removes them.
        Vec3 a = ahead(p, dist);
        Mob m = spawn(l, type, Vec3.atBottomCenterOf(ground(l, a)).add(0, 1, 0),
                MobSpawnType.SPAWN_EGG);
        if (m != null) m.removeTag("swm_campaign"); // a craft is not a minion
    }

    /**
     * A circular walled arena cut out ahead of the player, with a gate on the north
     * and south sides. Returns its centre.
     */
    private static net.minecraft.core.BlockPos arena(ServerPlayer p, ServerLevel l, int r,
                                        BlockState wall, BlockState floor) {
        // The centre sits r + 2 blocks ahead, so the near edge of the ring is about two blocks in
        // front of the player.
        net.minecraft.core.BlockPos c = ground(l, ahead(p, r + 2));
        // Building from one block below the centre puts the floor at build y 0 and the players'
        // feet at y 1.
        var b = new com.pelvinor.world.structure.Build(l, c.below());
        // The whole square is cleared up to 8 blocks high before the round floor and rail go down.
        b.clear(-r, 1, -r, r, 8, r);
        b.cyl(0, 0, 0, 0, r, floor, false);
        b.cyl(0, 0, 1, 3, r, wall, true);                // watch rail
        // Eight pillars 45 degrees apart just inside the rail. Example: r = 12 and i = 1 give cos
        // and sin of 45 degrees times 11, which round to 8, so that pillar stands at (8, 8).
        for (int i = 0; i < 8; i++) {                    // lantern pillars on the rail
            double a = i * Math.PI / 4;
            int x = (int) Math.round(Math.cos(a) * (r - 1));
            int z = (int) Math.round(Math.sin(a) * (r - 1));
            b.box(x, 1, z, x, 6, z, wall);
            b.set(x, 7, z, net.minecraft.world.level.block.Blocks.LANTERN);
        }
        // Cuts a 3-wide, 3-tall opening through the rail at z = r and z = -r.
        for (int x = -1; x <= 1; x++)                    // gates N and S
            for (int y = 1; y <= 3; y++) {
                b.set(x, y, r, net.minecraft.world.level.block.Blocks.AIR);
                b.set(x, y, -r, net.minecraft.world.level.block.Blocks.AIR);
            }
        // Returns the ground position, not the build origin one block below it.
        return c;
    }

    /** Ray-shield arena centres and the worlds they stand in. */
    private static final Map<BlockPos, ServerLevel> RAY_SHIELDS = new HashMap<>();

    /** The duel with Darth Maul: a lit arena where Qui-Gon takes him on beside the player. */
    private static void maulArena(ServerPlayer p, ServerLevel l) {
        // A radius-12 arena, then an inner ring of six lit iron pillars at radius 5 and an outer
        // ring of glass-filled columns at radius 10. The radius-5 ring is where tickRayShields
        // raises its glass walls.
        BlockPos c = arena(p, l, 12, Build.s(Blocks.POLISHED_DEEPSLATE), Build.s(Blocks.GRAY_CONCRETE));
        Build b = new Build(l, c.below());
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            int x = (int) Math.round(Math.cos(a) * 5.0);
            int z = (int) Math.round(Math.sin(a) * 5.0);
            b.box(x, 1, z, x, 5, z, Blocks.IRON_BLOCK);
            b.set(x, 6, z, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
            int ox = (int) Math.round(Math.cos(a) * 10.0);
            int oz = (int) Math.round(Math.sin(a) * 10.0);
            b.box(ox, 1, oz, ox, 7, oz, Blocks.POLISHED_BLACKSTONE_BRICKS);
            b.box(ox, 2, oz, ox, 6, oz, Blocks.MAGENTA_STAINED_GLASS);
            b.set(ox, 7, oz, Blocks.SEA_LANTERN);
        }
        b.cyl(0, 0, 0, 0, 2.0, Build.s(Blocks.SEA_LANTERN), false);
        b.cyl(0, 0, 0, 0, 1.0, Build.s(Blocks.CYAN_STAINED_GLASS), false);
        // Registering the centre lets tickRayShields switch the walls between the pillars while a
        // Maul duelist is near.
        RAY_SHIELDS.put(c, l);
        // Qui-Gon is an OBI_WAN-type mob, renamed and tagged swm_quigon_duel, so isFriendlyAlly
        // counts him as an ally and tickMaulPhase can find and remove him.
        Mob quigon = spawn(l, ModEntities.OBI_WAN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, -7)),
                MobSpawnType.EVENT);
        if (quigon != null) {
            quigon.setCustomName(Component.literal("\u00a7aMaster Qui-Gon Jinn"));
            quigon.addTag("swm_quigon_duel");
        }
        Mob maul = spawn(l, ModEntities.DARTH_MAUL.get(), Vec3.atBottomCenterOf(c).add(0, 1, 0),
                MobSpawnType.EVENT);
        if (maul != null) {
            // swm_maul_phase and the MAULS entry mark the duel's first phase; tickMaulPhase ends
            // it at half health.
            maul.addTag("swm_maul_phase");
            MAULS.add(maul.getUUID());
            if (quigon != null) quigon.setTarget(maul);
        }
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal("\u00a7a[Qui-Gon Jinn] \u00a7f\"We'll handle this.\" \u00a77He drops his cloak as Darth Maul ignites both blades of his saberstaff!"));
        }
    }

    /** Maul duels still in their first phase. */
    private static final Set<UUID> MAULS = new HashSet<>();

    /**
     * Once Maul is down to half health, Qui-Gon leaves the fight and Maul and the nearby
     * players are moved into a reactor pit built below the arena.
     */
    private static void tickMaulPhase(MinecraftServer server) {
        // Runs every 20 ticks and does nothing until maulArena has registered a Maul.
        if (MAULS.isEmpty()) return;
        ServerLevel l = server.getLevel(ModDimensions.NABOO);
        if (l == null) return;
        // Drops entries whose Maul is not found in the Naboo level, is dead, or has already left
        // the first phase.
        MAULS.removeIf(id -> !(l.getEntity(id) instanceof Mob m)
                || !m.isAlive() || !m.getTags().contains("swm_maul_phase"));
        // Iterates over a copy because matching entries are removed from MAULS inside the loop.
        for (UUID id : new ArrayList<>(MAULS)) {
            // The phase changes at or below half health. Example: with 200 max health it triggers
            // at 100 or less.
            if (!(l.getEntity(id) instanceof Mob maul) || maul.getHealth() > maul.getMaxHealth() * 0.5f) continue;
            maul.removeTag("swm_maul_phase");
            MAULS.remove(id);
            for (Mob quigon : l.getEntitiesOfClass(Mob.class, maul.getBoundingBox().inflate(32.0),
                    m -> m.getTags().contains("swm_quigon_duel"))) {
                quigon.discard();
            }
            // The pit's centre is 24 blocks below Maul: a walled cylinder of radius 10 and height
            // 9, hollowed to radius 9, with an iron floor, a shaft down to a slime-block landing
            // at -13, and a ladder in the shaft.
            BlockPos c = maul.blockPosition().below(24);
            Build b = new Build(l, c);
            b.cyl(0, 0, 0, 9, 10.0, Build.s(Blocks.POLISHED_DEEPSLATE), true);
            b.cyl(0, 0, 1, 8, 9.0, Build.s(Blocks.AIR), false);
            b.cyl(0, 0, 0, 0, 9.0, Build.s(Blocks.IRON_BLOCK), false);
            b.cyl(0, 0, -12, 0, 3.0, Build.s(Blocks.AIR), false);         // the shaft
            b.cyl(0, 0, -13, -13, 3.0, Build.s(Blocks.SLIME_BLOCK), false);
            b.cyl(0, 0, -12, -1, 4.0, Build.s(Blocks.POLISHED_DEEPSLATE), true);
            for (int y = -12; y <= 0; y++) {
                b.set(0, y, 4, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH));
            }
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                int rx = (int) Math.round(Math.cos(a) * 9.0);
                int rz = (int) Math.round(Math.sin(a) * 9.0);
                b.set(rx, 5, rz, Blocks.SEA_LANTERN);
                b.box(rx, 1, rz, rx, 4, rz, Blocks.CYAN_STAINED_GLASS);
            }
            // Players land 6 blocks east of the pit centre and Maul 6 blocks west; yaw 90 has the
            // players face west, toward him.
            Vec3 at = Vec3.atBottomCenterOf(c.offset(6, 1, 0));
            maul.teleportTo(c.getX() - 6 + 0.5, c.getY() + 1, c.getZ() + 0.5);
            // Every player within 40 blocks of Maul is moved, not only the party.
            for (ServerPlayer o : l.getEntitiesOfClass(ServerPlayer.class,
                    maul.getBoundingBox().inflate(40.0, 40.0, 40.0))) {
                o.teleportTo(l, at.x, at.y, at.z, Set.of(), 90.0f, 0.0f);
                // 40 ticks of slow falling with hidden particles cover the drop after the
                // teleport.
                o.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false));
                o.sendSystemMessage(Component.literal("\u00a7a[Qui-Gon Jinn] \u00a7f\"Train the boy... He is the Chosen One...\" \u00a77Qui-Gon falls behind the laser gates. Finish Maul at the reactor core!"));
                title(o, "THE MELTING PIT", "Mind the edge. He won't");
            }
        }
    }

    private static void tickRayShields() {
        // Runs every 20 ticks over every registered arena.
        Iterator<Map.Entry<BlockPos, ServerLevel>> it = RAY_SHIELDS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            BlockPos c = en.getKey();
            ServerLevel l = en.getValue();
            // A shield stays registered only while a Maul-kind duelist is within 20 blocks of its
            // centre. When none is, the walls are switched off and the entry removed in the same
            // pass.
            boolean maul = !l.getEntitiesOfClass(DuelistBossEntity.class,
                new AABB(c).inflate(20),
                m -> m.kind() == DuelistBossEntity.Kind.MAUL).isEmpty();
            // The walls alternate every 100 game ticks and are on while gameTime / 100 is even.
            // Example: at 250 the quotient 2 is even, so on; at 350 it is 3, so off.
            boolean on = maul && (l.getGameTime() / 100) % 2 == 0;
            // Fills the six edges of the radius-5 hexagon whose corners are the iron pillars
            // maulArena built.
            for (int i = 0; i < 6; i++) {
                double a1 = i * Math.PI / 3, a2 = (i + 1) * Math.PI / 3;
                Vec3 p1 = new Vec3(Math.cos(a1) * 5, 0, Math.sin(a1) * 5);
                Vec3 p2 = new Vec3(Math.cos(a2) * 5, 0, Math.sin(a2) * 5);
                // Four points at k/5 along each edge, three blocks high, so the corner pillars are
                // never touched.
                for (int k = 1; k < 5; k++) {
                    Vec3 q = p1.lerp(p2, k / 5.0);
                    for (int y = 1; y <= 3; y++) {
                        BlockPos bp = c.offset((int) Math.round(q.x), y - 1, (int) Math.round(q.z));
                        BlockState st = l.getBlockState(bp);
                        // Only air becomes red glass, and only red glass goes back to air, so
                        // other blocks in the gaps are left alone.
                        if (on && st.isAir()) l.setBlock(bp, Blocks.RED_STAINED_GLASS.defaultBlockState(), 3);
                        else if (!on && st.is(Blocks.RED_STAINED_GLASS)) l.setBlock(bp, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
            // The entry is removed after the off pass, so the walls are left open.
            if (!maul) it.remove();
        }
    }

    private static void caveVision(ServerPlayer p, ServerLevel l) {
        // A hollow root dome of radius 7, ten blocks ahead, with a root floor and the entrance cut
        // on its -Z side.
        BlockPos c = ground(l, ahead(p, 10));
        Build b = new Build(l, c);
        b.dome(0, 0, 0, 7, Build.s(Blocks.MANGROVE_ROOTS), true);
        b.cyl(0, 0, 0, 0, 6, Build.s(Blocks.MUDDY_MANGROVE_ROOTS), false);
        b.clear(-2, 1, -7, 2, 4, -5); // the entrance
        for (int i = 0; i < 6; i++) { // soul-lantern posts around the clearing
            double a = i * Math.PI / 3;
            int rx = (int) Math.round(Math.cos(a) * 5), rz = (int) Math.round(Math.sin(a) * 5);
            b.box(rx, 1, rz, rx, 4, rz, Build.s(Blocks.MANGROVE_WOOD));
            b.set(rx, 4, rz, Blocks.SOUL_LANTERN);
        }
        Mob v = spawn(l, ModEntities.DARTH_VADER.get(),
            Vec3.atBottomCenterOf(c.offset(0, 1, 2)), MobSpawnType.EVENT);
        if (v == null) return;
        // swm_vision lets onCampaignKill recognise this Vader.
        v.addTag("swm_vision");
        v.setCustomName(Component.literal("§8Vision of Darth Vader"));
        // The vision is weak: both max and current health are set to 40.
        AttributeInstance hp = v.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(40);
        v.setHealth(40);
        // A short invisibility of 30 ticks lets it appear out of the smoke.
        v.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 30, 0, false, false));
        // Darkness for 200 ticks is given only to the staging player.
        p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200, 0, false, false));
        l.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.getX() + 0.5, c.getY() + 1.5,
            c.getZ() + 0.5, 40, 3, 1, 3, 0.01);
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal(
                "§a[Yoda] §f\"That place... is strong with the dark side of the Force. In you must "
                + "go. Only what you take with you.\""));
            o.sendSystemMessage(Component.literal("§8From the mist between the roots, "
                + "a familiar breathing echoes... and a crimson blade ignites."));
        }
    }

    // ---------- Bespin carbonite chamber ----------
    private static void gantry(ServerPlayer p, ServerLevel l) {
        // The chamber is built 45 blocks above the player.
        BlockPos c = p.blockPosition().offset(0, 45, 0);
        // Clamped so the origin stays at least 14 blocks under the build limit; the shell reaches
        // 10 blocks above the origin.
        if (c.getY() > l.getMaxBuildHeight() - 14) c = new BlockPos(c.getX(), l.getMaxBuildHeight() - 14, c.getZ());
        Build b = new Build(l, c);
        b.cyl(0, 0, -8, 10, 12, Build.s(Blocks.GRAY_CONCRETE), true);
        // Lantern bands at y = -6, -2, 2 and 6.
        for (int y = -6; y <= 8; y += 4) b.cyl(0, 0, y, y, 11, Build.s(Blocks.SEA_LANTERN), true);
        b.cyl(0, 0, 0, 0, 9, Build.s(Blocks.SMOOTH_QUARTZ), false);
        b.cyl(0, 0, 1, 1, 9, Build.s(Blocks.WHITE_CONCRETE), true); // the gantry catwalk
        b.box(-1, 0, -18, 1, 0, -9, Blocks.SMOOTH_QUARTZ); // walkway to a small pad
        b.box(-2, 1, -18, -2, 1, -9, Blocks.IRON_BARS); // rails
        b.box(2, 1, -18, 2, 1, -9, Blocks.IRON_BARS);
        b.box(-1, 0, 9, 1, 0, 16, Blocks.IRON_BLOCK); // platform at the far end
        b.box(0, 1, 14, 0, 5, 16, Blocks.IRON_BARS);
        b.set(0, 6, 16, Blocks.END_ROD);
        b.set(0, -1, 0, Blocks.SEA_LANTERN);
        for (ServerPlayer o : Party.around(p)) {
            // The party lands on the walkway at z - 14.5, facing +Z toward the chamber.
            o.teleportTo(l, c.getX() + 0.5, c.getY() + 1, c.getZ() - 14.5, Set.of(), 0, 0);
            // Slow falling for 3600 ticks keeps a fall from the gantry from killing anyone.
            o.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 3600, 0, false, true));
            // The shared cutscene starts once, on the staging player's turn of the loop, for the
            // whole party.
            if (o == p) SharedScenes.play(Party.around(p), "ep5_carbonite");
            o.sendSystemMessage(Component.literal(
                "§4[Darth Vader] §c\"The Force is with you, young Skywalker... but you are not a "
                + "Jedi yet.\""));
        }
        Mob v = spawn(l, ModEntities.DARTH_VADER.get(), Vec3.atBottomCenterOf(c).add(0, 1, 3),
            MobSpawnType.EVENT);
        // swm_bespin lets episodeVStory and onCampaignKill find this Vader.
        if (v != null) v.addTag("swm_bespin");
    }

    // ---------- EP VI cinematic: The Sarlacc Pit ----------
    private static void sarlacc(ServerPlayer p, ServerLevel l) {
        // The pit centre is 22 blocks ahead; the barge is built 14 blocks east of it.
        BlockPos c = ground(l, ahead(p, 22));
        Build b = new Build(l, c.below());
        // a sculpted sand pit
        for (int y = 0; y >= -7; y--) b.cyl(0, 0, y, y, 7 + y * 0.6, Build.s(Blocks.SAND), true);
        // The maw, radius 2.5, is cleared from -6 up to the surface and floored with black
        // concrete at -7.
        b.cyl(0, 0, -6, 0, 2.5, Build.s(Blocks.AIR), false); // the maw
        b.cyl(0, 0, -7, -7, 2.5, Build.s(Blocks.BLACK_CONCRETE), false);
        // Ten bone teeth 36 degrees apart at radius 3, on the maw wall at y -5.
        for (int i = 0; i < 10; i++) { // the mouth's teeth
            double a = i * Math.PI / 5;
            b.set((int) Math.round(Math.cos(a) * 3), -5, (int) Math.round(Math.sin(a) * 3),
                Blocks.BONE_BLOCK);
        }
        // Boba Fett spawns 14 blocks ahead of the player, not at the pit.
        near(p, l, ModEntities.BOBA_FETT.get(), 14);
        // Jabba's sail barge beside it
        Build barge = new Build(l, c.offset(14, 3, 0));
        BlockState hull = Build.s(Blocks.DARK_OAK_PLANKS), deck = Build.s(Blocks.SPRUCE_PLANKS);
        // The hull narrows toward bow and stern: half-width 4 for |z| up to 4, 3 for 5 to 9, and 2
        // for 10 to 12.
        for (int z = -12; z <= 12; z++) {
            int half = 4 - Math.abs(z) / 5;
            barge.box(-half, 0, z, half, 2, z, hull);
            barge.box(-half + 1, 2, z, half - 1, 2, z, deck);
        }
        barge.box(-1, 3, -2, 1, 5, 2, hull); // deck cabin
        barge.box(0, 3, 6, 0, 13, 6, Build.s(Blocks.DARK_OAK_LOG)); // mast
        barge.box(0, 7, 2, 0, 12, 10, Build.s(Blocks.WHITE_WOOL)); // sail
        barge.box(-4, 3, -12, 4, 3, 12, Build.s(Blocks.DARK_OAK_FENCE)); // rail
        // The inside of the fence box is cleared, leaving only the rail around the edge.
        barge.clear(-3, 3, -11, 3, 3, 11);
        // Four guards plus one per party member, alternating Tusken and stormtrooper, spread along
        // the deck at 3-block steps.
        for (int i = 0; i < 4 + Party.around(p).size(); i++) {
            EntityType<? extends Mob> type = i % 2 == 0 ? ModEntities.TUSKEN_RAIDER.get()
                : ModEntities.STORMTROOPER.get();
            Mob g = spawn(l, type, Vec3.atBottomCenterOf(c.offset(14 + i % 3 - 1, 6, -8 + i * 3)),
                MobSpawnType.EVENT);
            if (g != null) {
                // swm_barge_guard is what episodeVIStory counts to decide that the barge is
                // cleared.
                g.addTag("swm_barge_guard");
                g.setCustomName(Component.literal("§6Jabba's guard"));
                g.setTarget(p);
            }
        }
    }


    // ---------- EP VI cinematic: The Speeder Chase ----------
    private static void speederChase(ServerPlayer p, ServerLevel l) {
        // The player's bike stands 4 blocks ahead. Three pursuers spawn 30, 36 and 42 blocks
        // ahead, two blocks above the ground, and chase the player.
        vehicle(p, l, ModEntities.SPEEDER_BIKE.get(), 4);
        for (int i = 0; i < 3; i++) { // pursuit bikes on the tail
            Vec3 a = ahead(p, 30 + i * 6).add(0, 3, 0);
            CraftEntity bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                Vec3.atBottomCenterOf(ground(l, a)).add(0, 2, 0), MobSpawnType.EVENT);
            if (bike != null) bike.chase(p);
        }
    }

    // ---------- the Palpatine throne room ----------
    private static void throneRoom(ServerPlayer p, ServerLevel l) {
        // The hall is built around the player's own position, so the player ends up inside it.
        BlockPos c = p.blockPosition().offset(0, 0, 0);
        Build b = new Build(l, c);
        // the hall: floor, walls and ceiling, with a glass skylight and a round window at +Z
        b.room(-10, -1, -10, 10, 10, 10, Build.s(Blocks.POLISHED_BLACKSTONE),
            Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS), Build.s(Blocks.POLISHED_BLACKSTONE));
        b.cyl(0, 0, 10, 10, 6, Build.s(Blocks.BLACK_STAINED_GLASS), false); // skylight in the ceiling
        // The round window in the +Z wall is a circle of radius about 4.2 centred at y 4: x² + (y
        // - 4)² < 18.
        for (int x = -5; x <= 5; x++)
            for (int y = 1; y <= 7; y++)
                if (x * x + (y - 4.0) * (y - 4.0) < 18) b.set(x, y, 10, Blocks.GRAY_STAINED_GLASS);
        // sunken pit on the -X side
        b.box(-9, -6, -4, -5, -1, 4, Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-8, -5, -3, -6, 0, 3, Build.s(Blocks.AIR));
        b.box(-8, -6, -3, -6, -6, 3, Build.s(Blocks.SEA_LANTERN)); // lowered pit
        b.box(-8, -5, -3, -6, -5, 3, Build.s(Blocks.BLUE_STAINED_GLASS)); // pit finish
        // staircase up to the throne
        b.box(-4, 0, 4, 4, 0, 9, Blocks.POLISHED_BLACKSTONE_SLAB);
        b.box(-3, 1, 6, 3, 1, 9, Blocks.POLISHED_BLACKSTONE);
        b.set(0, 2, 8, Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState()
            .setValue(StairBlock.FACING, Direction.SOUTH)); // the throne
        // Six pillars at x = ±6 and z = -6, 0 and 6, each with a sea lantern halfway up.
        for (int x : new int[]{-6, 6}) for (int z : new int[]{-6, 0, 6}) { // pillars with lanterns
            b.box(x, 0, z, x, 9, z, Blocks.BLACKSTONE);
            b.set(x, 4, z, Blocks.SEA_LANTERN);
        }
        b.set(-6, 9, 0, Blocks.SHROOMLIGHT);
        b.set(6, 9, 0, Blocks.SHROOMLIGHT);
        // Palpatine welcomes the party in
        for (ServerPlayer o : Party.around(p)) {
            // The party is placed at z - 7.5 facing +Z, toward the throne.
            o.teleportTo(l, c.getX() + 0.5, c.getY(), c.getZ() - 7.5, Set.of(), 0, 0);
            o.sendSystemMessage(Component.literal(
                "§5[Emperor Palpatine] §d\"Welcome, young Skywalker. I have been expecting you... "
                + "Everything is proceeding as I have foreseen.\""));
        }
        Mob palp = spawn(l, ModEntities.PALPATINE.get(), Vec3.atBottomCenterOf(c).add(0, 2, 8),
            MobSpawnType.EVENT);
        Mob vader = spawn(l, ModEntities.DARTH_VADER.get(), Vec3.atBottomCenterOf(c).add(2, 1, 5),
            MobSpawnType.EVENT);
        // swm_throne ties both to the throne logic in tickEventsInner, which looks for them in the
        // space level.
        if (palp != null) palp.addTag("swm_throne");
        if (vader != null) vader.addTag("swm_throne");
    }

    // ---------- corridor gauntlets: waves of enemies aboard a ship in space ----------
    private static void gauntlet(ServerPlayer p, ShipCorridor ship, String chapter,
                                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                                 String doneKey, ResourceKey<Level> dest, String intro) {
        // Without a space level nothing is built and no state is recorded.
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        if (space == null) return;
        cleanup(space, chapter); // a fresh, empty corridor every time
        // ensure builds the corridor if needed, and the exit door starts shut.
        ship.ensure(space);
        ship.exitDoor(space, false); // sealed
        Vec3 start = ship.start();
        int i = 0;
        for (ServerPlayer o : Party.around(p)) {
            ensureArmed(o);
            // Party members stand side by side at z offsets -1, 0 and 1, repeating from the fourth
            // member.
            Vec3 at = start.add(0, 0, i++ % 3 - 1);
            // Members already in space are moved directly; the others travel there through
            // PlanetTeleporter.
            if (o.level() == space) o.teleportTo(space, at.x, at.y, at.z, Set.of(), 270, 0);
            else PlanetTeleporter.travelTo(o, ModDimensions.SPACE, at);
            o.setYRot(270.0F); // face the corridor
            o.sendSystemMessage(Component.literal(intro));
        }
        sceneTag = "swm_" + chapter;
        // The Naboo opener adds an invulnerable Qui-Gon, a Jedi-boss mob with movement speed 0.42
        // and 24 attack damage, and a named protocol droid. Both carry ally tags, so the party
        // cannot hurt them.
        if ("ep1_naboo".equals(chapter)) {
            Mob quigon = spawn(space, ModEntities.JEDI_BOSS.get(),
                start.add(-2.0, 0, 1.5), MobSpawnType.EVENT);
            if (quigon != null) {
                quigon.setCustomName(Component.literal("§aMaster Qui-Gon Jinn"));
                quigon.setCustomNameVisible(true);
                quigon.addTag("swm_ally_quigon");
                quigon.setInvulnerable(true);
                var spd = quigon.getAttribute(Attributes.MOVEMENT_SPEED);
                if (spd != null) spd.setBaseValue(0.42);
                var atk = quigon.getAttribute(Attributes.ATTACK_DAMAGE);
                if (atk != null) atk.setBaseValue(24.0);
            }
            // actor places the droid still, with no AI, at x - 1 and z - 4 from the start.
            Mob tc14 = actor(space, ModEntities.C3PO.get(), start.add(-1.0, 0, -4), 0);
            if (tc14 != null) { tc14.setCustomName(Component.literal("§7TC-14 (Protocol Droid)")); tc14.setCustomNameVisible(true); tc14.addTag("swm_ally"); }
        }
        // Any leftover intro-finished mark is cleared, so only an intro that ends after this
        // staging releases the breach.
        INTRO_DONE.remove(p.getUUID());
        // Registered with wave 0 and since = now. waitIntro copies crawlJustPlayed, so the first
        // breach waits for the intro when the film's crawl is owed.
        GAUNTLETS.put(p.getUUID(), new Gauntlet(ship, chapter, waves, 0,
            space.getGameTime(), new ArrayList<>(), doneKey, dest, null, crawlJustPlayed));
        // The waypoint leads to the corridor's exit.
        waypointAt = ship.exit();
    }

    // Otoh Gunga domes: x, z, radius
    private static final int[][] GUNGAN_DOMES = {
            {0, 0, 8}, {-13, 4, 5}, {12, -5, 5}, {5, 13, 4}, {-7, -11, 4}
    };
    private static final int GUNGAN_LAKE = 20;

    // Per player: ring centre x/y/z, next ring index, Boss Nass dialogue state.
    private static final Map<UUID, long[]> RINGS = new HashMap<>();

    // the Otoh Gunga centre built for this player, or null if none
    public static BlockPos devGunganCentre(ServerPlayer p) {
        // Returns null once tickRings has dropped the player's entry.
        long[] r = RINGS.get(p.getUUID());
        return r == null ? null : new BlockPos((int) r[0], (int) r[1], (int) r[2]);
    }

    // =======================================================================
    //  ESCORT GAUNTLETS (advance via spawn waves)
    // =======================================================================

    private static void tickGauntlets(MinecraftServer server) {
        // Runs every 10 ticks. Without a space level every gauntlet is dropped at once.
        ServerLevel space = server.getLevel(ModDimensions.SPACE);
        if (space == null) { GAUNTLETS.clear(); return; }
        Iterator<Map.Entry<UUID, Gauntlet>> it = GAUNTLETS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Gauntlet> e = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            Gauntlet g = e.getValue();
            // Leaving space, dying or logging out abandons the gauntlet: the scene is cleared and
            // its progress reset, then re-recorded with a game-time stamp 5100 ticks (RESTAGE -
            // 900), that is 255 seconds, in the past, floored at 1.
            if (p == null || !p.isAlive() || p.level() != space) { cleanup(space, g.chapter()); if (p != null) { ForceData pd = ForceData.get(p); pd.resetProgress("scene_" + g.chapter()); pd.recordStoryProgress("scene_" + g.chapter(), (int) Math.max(1, space.getGameTime() - RESTAGE + 900)); pd.save(p); } it.remove(); continue; }
            // Dead mobs leave alive, so an empty list means every spawned wave is cleared.
            g.alive().removeIf(m -> !m.isAlive());
            long now = space.getGameTime();
            // Set for each entry, so waves spawned below carry this gauntlet's chapter tag.
            sceneTag = "swm_" + g.chapter();

            // Naboo opener: dioxis gas and sparks at the blast door while the first wave waits
            if (g.wave() == 0 && "ep1_naboo".equals(g.chapter())) {
                // Sent on every pass while wave 0 is pending, including during the intro wait.
                Vec3 st = g.ship().start(), dr = g.ship().door();
                space.sendParticles(ParticleTypes.SNEEZE, st.x, st.y + 2.5, st.z, 12, 3.0, 1.5, 3.0, 0.01);
                space.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, st.x, st.y + 1.0, st.z, 4, 2.5, 0.8, 2.5, 0.005);
                space.sendParticles(ParticleTypes.LAVA, dr.x - 0.5, dr.y + 2.0, dr.z, 8, 0.2, 1.2, 1.2, 0.02);
            }
            // While waitIntro is set, the wave logic is skipped. The wait ends when the player's
            // intro-finished mark is consumed or 240 ticks (12 seconds) pass. since is reset to
            // now, so the 40-tick lead-in to the breach starts after the intro.
            if (g.waitIntro()) {
                if (INTRO_DONE.remove(p.getUUID()) || now - g.since() > 240) {
                    e.setValue(g = new Gauntlet(g.ship(), g.chapter(), g.waves(), g.wave(), now, g.alive(), g.doneKey(), g.dest(), g.after(), false));
                }
                continue;
            }
            if (g.wave() == 0 && "ep1_naboo".equals(g.chapter())) {
                // elapsed counts from since, which the intro wait resets. This method runs every
                // 10 ticks, so the 10-tick window is normally hit by exactly one pass.
                long elapsed = now - g.since();
                if (elapsed >= 10 && elapsed < 20) { // the briefing, sent between ticks 10 and 20 of the first wave
                    for (ServerPlayer m : Party.around(p)) {
                        m.sendSystemMessage(Component.literal("§c[Viceroy Gunray] §7\"The negotiations are over! Flood the conference room with dioxis — and send in the battle droids!\""));
                        m.sendSystemMessage(Component.literal("§a[Qui-Gon Jinn] §f\"Dioxis gas — hold your breath! Stand back, they're cutting through the blast door!\""));
                    }
                    title(p, "DIOXIS GAS", "Ready your weapon — droids at the blast door!");
                }
            }
            // enemies keep chasing the player
            if (!g.alive().isEmpty()) {
                // Mobs with no target, or a dead one, go back to the player. Those more than 5
                // blocks away (squared distance 25) are sent toward the player at speed 1.15.
                for (Mob m : g.alive()) {
                    if (m.getTarget() == null || !m.getTarget().isAlive()) m.setTarget(p);
                    if (m.distanceToSqr(p) > 25.0) m.getNavigation().moveTo(p, 1.15);
                }
                // allies engage the first living droid
                for (Mob ally : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48.0),
                        m -> m.getTags().contains("swm_ally_quigon"))) {
                    ally.setTarget(g.alive().get(0));
                }
            }
            boolean clear = g.alive().isEmpty();
            // The next wave spawns when waves remain, the previous ones are cleared, and a delay
            // has passed since the last change: 40 ticks before the first wave, 20 after. Example:
            // since 1000 at wave 0 spawns on the first pass with now above 1040.
            if (g.wave() < g.waves().size() && clear && now - g.since() > (g.wave() == 0 ? 40 : 20)) {
                if (g.wave() == 0) {
                    // The first wave blows open the breach in the corridor wall.
                    g.ship().breach(space);
                    // blast the door open
                    space.sendParticles(ParticleTypes.EXPLOSION_EMITTER, g.ship().door().x - 1.0, g.ship().door().y + 2.0, g.ship().door().z, 1, 0, 0, 0, 0);
                    space.playSound(null, BlockPos.containing(g.ship().door()), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.0f, 0.8f);
                    if ("ep1_naboo".equals(g.chapter())) {
                        for (ServerPlayer m : Party.around(p)) m.sendSystemMessage(Component.literal("§e[OOM-9] §f\"Corridor breached! Roger, roger — open fire!\""));
                        title(p, "AMBUSH!", "Cut through the Battle Droids!");
                    }
                } else if (g.wave() == 1 && "ep1_naboo".equals(g.chapter())) {
                    // second wave: Droidekas
                    for (ServerPlayer m : Party.around(p)) {
                        m.sendSystemMessage(Component.literal("§c[Viceroy Gunray] §7\"They're still alive?! Send in the Droidekas!\""));
                        m.sendSystemMessage(Component.literal("§a[Qui-Gon Jinn] §f\"Destroyer droids! Deflect their bolts or strike while they unroll — then push for the hangar bay!\""));
                    }
                    title(p, "DROIDEKAS!", "Defeat the Destroyer Droids, then head for the Hangar Bay");
                }
                // Works on a copy of the wave list, so the party extras do not change the shared
                // waves.
                List<Supplier<? extends EntityType<? extends Mob>>> wave = new ArrayList<>(g.waves().get(g.wave()));
                // One extra copy of the wave's first mob per additional party member. Example: a
                // party of three and the wave [droid, droid, droideka] spawn five mobs, four
                // droids and the droideka.
                for (int i = 1; i < Party.around(p).size(); i++) wave.add(wave.get(0)); // bigger party = bigger wave
                for (Supplier<? extends EntityType<? extends Mob>> s : wave) {
                    // Mobs appear 1 to 4 blocks east of the door and up to 2 blocks to either
                    // side.
                    Mob m = spawn(space, s.get(), g.ship().door().add(1.0 + space.random.nextDouble() * 3.0, 0,
                            (space.random.nextDouble() - 0.5) * 4.0), MobSpawnType.EVENT);
                    if (m != null) {
                        AttributeInstance fr = m.getAttribute(Attributes.FOLLOW_RANGE);
                        // A follow range of 64 lets them track a player the whole length of the
                        // corridor.
                        if (fr != null) fr.setBaseValue(64.0);
                        m.setTarget(p);
                        m.getNavigation().moveTo(p, 1.15);
                        g.alive().add(m);
                    }
                }
                // allies muster on the new assault wave
                if (!g.alive().isEmpty()) {
                    for (Mob ally : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48.0),
                            m -> m.getTags().contains("swm_ally_quigon"))) {
                        ally.setTarget(g.alive().get(0));
                    }
                }
                // brief invulnerability for the party as the wave arrives
                for (ServerPlayer m : Party.around(p)) Combat.grantUntouchable(m, 100);
                // wave is advanced and since restamped. alive carries over, so mobs from earlier
                // waves still count.
                g = new Gauntlet(g.ship(), g.chapter(), g.waves(), g.wave() + 1, now, g.alive(), g.doneKey(), g.dest(), g.after());
                e.setValue(g);
                // wave equals the wave count right after the last wave spawns, so this message is
                // shown once.
                if (g.wave() == g.waves().size()) p.displayClientMessage(Component.literal("§eLast wave! §7Defeat the droids or push east to the Hangar Bay!"), true);
            }
            // all waves spawned and cleared (Naboo lets the player run past the last wave): open the exit
            if (g.wave() >= g.waves().size() && (g.alive().isEmpty() || "ep1_naboo".equals(g.chapter()))) {
                g.ship().exitDoor(space, true);
                Vec3 ex = g.ship().exit();
                space.sendParticles(ParticleTypes.END_ROD, ex.x, ex.y + 1.5, ex.z, 8, 0.8, 1.2, 0.8, 0.02);
                // The distance is measured from the tracked player only; other party members are
                // not measured.
                int dist = (int) Math.round(p.position().distanceTo(ex));
                p.displayClientMessage(Component.literal("§aHangar Bay Open! §e➔ Board the Landing Craft (" + dist + "m east)"), true);
                // party reaches the exit: record progress and move on
                if (dist < 4.5) {
                    List<ServerPlayer> party = Party.around(p);
                    for (ServerPlayer m : party) {
                        ForceData md = ForceData.get(m);
                        md.recordStoryProgress(g.doneKey(), 1);
                        md.save(m);
                        if ("ep1_naboo".equals(g.chapter())) m.sendSystemMessage(Component.literal("§a[Qui-Gon Jinn] §f\"Into the landing ship! The Federation is dropping its invasion force into Naboo's swamps — we'll warn the Queen from the surface!\""));
                    }
                    cleanup(space, g.chapter());
                    // dest sends the party to a planet. With no dest, ep3_rescue goes on to
                    // handFinale in space, and other chapters leave the party where it is.
                    if (g.dest() != null) for (ServerPlayer m : party) PlanetTeleporter.travelTo(m, g.dest());
                    else if (g.chapter().equals("ep3_rescue")) handFinale(p, space, g.ship()); // no destination: the rescue ends in the finale
                    // Copies g into an effectively final local for the lambda, since g is
                    // reassigned in the loop; p is assigned once per iteration, so the lambda
                    // captures it directly. The callback is deferred through later.
                    if (g.after() != null) { Gauntlet done = g; later(() -> done.after().accept(p)); }
                    // Removed through the iterator after the deferred callback was queued.
                    it.remove();
                }
            }
        }
    }

    // =======================================================================
    //  OTOH GUNGA (Ep. I)
    // =======================================================================

    // position of the k-th light ring along the canal route
    private static BlockPos ringPos(BlockPos c, int k) {
        // Rings run east of the centre, 10 blocks apart from x = 16, alternating between z = +6
        // and -6, at heights 2, 3, 4 repeating. Example: k = 0 gives (16, 2, 6), k = 1 gives (26,
        // 3, -6), and k = 3 gives (46, 2, -6).
        return c.offset(16 + k * 10, 2 + (k % 3), k % 2 == 0 ? 6 : -6);
    }

    // where the canal route starts
    private static Vec3 bongoStart(BlockPos c) {
        // Just east of the main dome's wall, three blocks up.
        return Vec3.atBottomCenterOf(c.offset(11, 3, 3));
    }

    // finds the deepest water near the player by sampling 12 directions in growing rings
    private static BlockPos gunganLake(ServerLevel l, ServerPlayer p) {
        // Samples 12 directions 30 degrees apart on rings of radius 24, 36, 48, 60 and 72. It
        // measures the water depth, up to 20 blocks, under each surface point and keeps the
        // deepest. The ring loop stops early once a depth of 12 is found; a best depth under 4
        // falls back to dry ground 24 blocks ahead.
        BlockPos best = null;
        int bestDepth = 0;
        for (int r = 24; r <= 72 && bestDepth < 12; r += 12) {
            for (int oct = 0; oct < 12; oct++) {
                double ang = oct * Math.PI / 6;
                BlockPos surf = Build.surface(l, (int) Math.floor(p.getX() + Math.cos(ang) * r),
                        (int) Math.floor(p.getZ() + Math.sin(ang) * r));
                int depth = 0;
                BlockPos q = surf.below();
                while (depth < 20 && l.getFluidState(q).is(FluidTags.WATER)) { depth++; q = q.below(); }
                if (depth > bestDepth) { bestDepth = depth; best = surf; }
            }
        }
        return bestDepth >= 4 ? best : ground(l, ahead(p, 24)); // flat-map fallback: build on dry land
    }

    private static void otohGunga(ServerPlayer p, ServerLevel l) {
        BlockPos top = gunganLake(l, p);
        // The city's centre sits 14 blocks under the surface point found.
        BlockPos c = top.below(14);
        Build b = new Build(l, c);
        // surf is the water surface in build coordinates. Example: a top at y 63 puts the centre
        // at 49, and surf = 63 - 1 - 49 = 13.
        int surf = top.getY() - 1 - c.getY();                       // height of the water surface above the centre
        // Fills a disc of radius 20: a sand bed at y -1, and water from y 0 up to the lower of the
        // lake surface and that column's own ground height. Existing water sources are left alone.
        for (int x = -GUNGAN_LAKE; x <= GUNGAN_LAKE; x++) for (int z = -GUNGAN_LAKE; z <= GUNGAN_LAKE; z++) {
            if (x * x + z * z > GUNGAN_LAKE * GUNGAN_LAKE) continue;
            int colTop = Math.min(surf, Build.surface(l, c.getX() + x, c.getZ() + z).getY() - 1 - c.getY());
            b.set(x, -1, z, Blocks.SAND);
            for (int y = 0; y <= colTop; y++) if (!b.get(x, y, z).getFluidState().isSourceOfType(Fluids.WATER)) b.set(x, y, z, Blocks.WATER);
        }
        // canal route from the start through each ring and on past the last one
        List<Vec3> route = new ArrayList<>();
        route.add(bongoStart(c));
        for (int k = 0; k < 6; k++) route.add(Vec3.atCenterOf(ringPos(c, k)));
        // The route ends 8 blocks past the last ring, so the canal runs on beyond it.
        route.add(Vec3.atCenterOf(ringPos(c, 5)).add(8, 0, 0));
        // Each route segment is carved as a canal of radius 4.5 between the city's floor and the
        // lake surface.
        for (int i = 0; i + 1 < route.size(); i++) canal(l, route.get(i), route.get(i + 1), 4.5, c.getY() - 1, top.getY() - 1);
        // domes: glass shell, prismarine floor rings, sea lanterns top and bottom
        for (int[] d : GUNGAN_DOMES) {
            // Each dome gets a glass shell, a prismarine disc at floor level, a dark inner disc
            // two blocks smaller (at least radius 1), and lanterns at the crown and floor.
            b.dome(d[0], 0, d[1], d[2], Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS), true);
            b.cyl(d[0], d[1], 0, 0, d[2], Build.s(Blocks.PRISMARINE_BRICKS), false);
            b.cyl(d[0], d[1], 0, 0, Math.max(1, d[2] - 2), Build.s(Blocks.DARK_PRISMARINE), false);
            b.set(d[0], d[2] - 1, d[1], Blocks.SEA_LANTERN);
            b.set(d[0], 0, d[1], Blocks.SEA_LANTERN);
        }
        // ring of sea lanterns at the surface around the centre
        for (int i = 0; i < 8; i++) {
            double an = i * Math.PI / 4;
            b.set((int) Math.round(Math.cos(an) * 4), surf, (int) Math.round(Math.sin(an) * 4), Blocks.SEA_LANTERN);
        }
        // The dais in front of the centre, with a lantern at each end.
        b.box(-2, 1, 2, 2, 1, 5, Build.s(Blocks.DARK_PRISMARINE));
        b.set(-2, 2, 4, Blocks.SEA_LANTERN);
        b.set(2, 2, 4, Blocks.SEA_LANTERN);
        // Boss Nass, glowing so he can be found
        Mob nass = actor(l, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(0, 2, 3)), 180);
        if (nass instanceof CitizenEntity nn) {
            nn.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
            nn.setCustomName(Component.literal("§6Boss Nass"));
            nn.addTag("swm_boss_nass");
            nn.addEffect(new MobEffectInstance(MobEffects.GLOWING, 12000, 0, false, false));
        }
        Mob jj = actor(l, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(-2, 1, -1)), 150);
        if (jj instanceof CitizenEntity j) {
            j.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
            j.setCustomName(Component.literal("§6Jar Jar Binks"));
        }
        // Captain Tarpals
        Mob tarpals = actor(l, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(2, 1, 1)), 200);
        if (tarpals instanceof CitizenEntity t2) {
            t2.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
            t2.setCustomName(Component.literal("§bCaptain Tarpals"));
        }
        // a ring of sea lanterns at each waypoint along the canal
        for (int k = 0; k < 6; k++) {
            BlockPos rc = ringPos(c, k);
            Build rb = new Build(l, rc);
            for (int oct = 0; oct < 12; oct++) {
                double an = oct * Math.PI / 6;
                rb.set(0, (int) Math.round(Math.sin(an) * 3), (int) Math.round(Math.cos(an) * 3), Blocks.SEA_LANTERN);
            }
        }
        // State array: centre x, y, z, then the next ring index and the Boss Nass dialogue state,
        // both starting at 0.
        RINGS.put(p.getUUID(), new long[]{c.getX(), c.getY(), c.getZ(), 0, 0});
        // party-wide: water breathing, dolphin's grace and Jar Jar's directions
        for (ServerPlayer m : Party.around(p)) {
            // Water breathing and dolphin's grace for 12000 ticks; tickRings tops up the
            // breathing.
            m.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 12000, 0, false, true));
            m.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 12000, 0, false, true));
            m.sendSystemMessage(Component.literal("§6[Jar Jar Binks] §f\"Mesa take yousa to Otoh Gunga! Swim down to da big bubble - yousa just push right through da wall!\" §7(Water breathing is on. Follow the beam of light down to Boss Nass.)"));
        }
        // The waypoint points at Boss Nass.
        waypointAt = Vec3.atBottomCenterOf(c.offset(0, 2, 3));
    }

    // carve a water channel of radius rad along segment a-b: sand bed, water up to the surface, air above
    private static void canal(ServerLevel l, Vec3 a, Vec3 b, double rad, int bed, int surf) {
        // Carves every column within rad of the segment from a to b, testing the distance from the
        // column centre to the nearest point on the segment.
        double dx = b.x - a.x, dz = b.z - a.z, len2 = dx * dx + dz * dz;
        int R = (int) Math.ceil(rad);
        // The scanned box is the segment's bounding box widened on each side by the radius rounded
        // up.
        int x0 = (int) Math.floor(Math.min(a.x, b.x)) - R, x1 = (int) Math.ceil(Math.max(a.x, b.x)) + R;
        int z0 = (int) Math.floor(Math.min(a.z, b.z)) - R, z1 = (int) Math.ceil(Math.max(a.z, b.z)) + R;
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // t projects the column centre onto the segment, clamped to 0..1; a zero-length
            // segment uses t = 0. Example: a = (0, 0), b = (10, 0) and column (5, 3): the centre
            // (5.5, 3.5) gives t = 0.55, nearest point (5.5, 0) and distance 3.5, inside a 4.5
            // radius.
            double t = len2 < 1e-6 ? 0 : Math.max(0, Math.min(1, ((x + 0.5 - a.x) * dx + (z + 0.5 - a.z) * dz) / len2));
            double ex = a.x + dx * t - (x + 0.5), ez = a.z + dz * t - (z + 0.5);
            if (ex * ex + ez * ez > rad * rad) continue;
            int groundTop = Build.surface(l, x, z).getY();
            // Water reaches the lake level or just under the local ground top, whichever is lower,
            // but never lower than six above the bed.
            int lim = Math.min(surf, Math.max(groundTop - 1, bed + 6)); // water up to the lake level or just under the banks, whichever is lower
            // Each column is rewritten from the bed to 16 above the surface: sand at the bed,
            // water up to lim, air above.
            for (int y = bed; y <= surf + 16; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState s = l.getBlockState(pos);
                if (s.is(Blocks.SEA_LANTERN) || s.is(Blocks.LIGHT_BLUE_STAINED_GLASS) || s.is(Blocks.PRISMARINE_BRICKS) || s.is(Blocks.DARK_PRISMARINE)) continue; // keep the city's own blocks
                // Flag 2 sends the change to clients without neighbour updates. Blocks already in
                // the wanted state are not rewritten.
                if (y == bed) { if (!s.is(Blocks.SAND)) l.setBlock(pos, Blocks.SAND.defaultBlockState(), 2); }
                else if (y <= lim) { if (!s.getFluidState().isSourceOfType(Fluids.WATER)) l.setBlock(pos, Blocks.WATER.defaultBlockState(), 2); }
                else { if (!s.isAir()) l.setBlock(pos, Blocks.AIR.defaultBlockState(), 2); } // clear the space above the water
            }
        }
    }

    // Game time at which each player last passed through the bubble's membrane.
    private static final Map<java.util.UUID, Long> MEMBRANE = new java.util.HashMap<>();

    /**
     * A survival defence: a wave of the given faction every 40s for a set time, with heavies
     * joining from the third wave on.
     */
    private record Defence(net.minecraft.resources.ResourceKey<Level> world, String chapter, long start, int wave, int seconds, String doneKey,
            String troops, java.util.function.Consumer<ServerPlayer> after, String bar, String doneTitle, String doneSub) {
        /**
         * The same defence with wave advanced by one. start is kept, so timing still counts from
         * the staging.
         */
        Defence nextWave() { return new Defence(world, chapter, start, wave + 1, seconds, doneKey, troops, after, bar, doneTitle, doneSub); }
        /**
         * Only the exact name droids picks droid waves; tickHoth handles the other names.
         */
        boolean droids() { return troops.equals("droids"); }
    }

    private static void tickRings(MinecraftServer server) {
        // Runs every 10 ticks, with one entry per player who has had Otoh Gunga built.
        java.util.Iterator<Map.Entry<java.util.UUID, long[]>> it = RINGS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // Leaving Naboo or logging out drops the route and its markers.
            if (p == null || !p.level().dimension().equals(ModDimensions.NABOO)) {
                if (p != null) Beacons.clear(p, "bongo");
                it.remove();
                continue;
            }
            long[] r = en.getValue();
            BlockPos c = new BlockPos((int) r[0], (int) r[1], (int) r[2]);
            ServerLevel l = p.serverLevel();
            ForceData d = ForceData.get(p);
            // The membrane is applied to every player in the level around this player's city,
            // using the owner's alliance state.
            membrane(l, c, d.getStoryProgress("gungan_alliance") > 0);
            // p.tickCount % 100 < 10 is true on one pass in ten at this cadence, so the top-up
            // runs about every 100 ticks.
            if ((p.tickCount % 100) < 10) for (ServerPlayer o : Party.around(p)) {
                // top up water breathing unless a long or infinite one is already running
                var wb = o.getEffect(MobEffects.WATER_BREATHING);
                // Re-applied when the effect is missing, or when a finite one has under 1200 ticks
                // left.
                if (wb == null || !wb.isInfiniteDuration() && wb.getDuration() < 1200)
                    o.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 12_000, 0, false, true));
            }
            Vec3 nass = Vec3.atBottomCenterOf(c.offset(0, 2, 3));
            boolean allied = d.getStoryProgress("gungan_alliance") > 0;
            // Walking up to Boss Nass on the dais opens his dialogue; walking away again
            // without an alliance lets it open once more.
            if (r[4] == 0 && !allied && d.getStoryProgress("dialogue_ep1_boss_nass") == 0
                    && p.position().distanceTo(nass) < 6) { Dialogues.open(p, "ep1_boss_nass"); r[4] = 1; }
            if (r[4] == 1 && !allied && !Dialogues.isOpen(p) && p.position().distanceTo(nass) >= 6) r[4] = 0;
            // Nothing past this point runs until gungan_alliance is recorded.
            if (!allied) continue;
            // Only a dialogue opened here and then closed after the alliance triggers the
            // send-off, and it runs once because the state moves to 2.
            if (r[4] == 1 && !Dialogues.isOpen(p)) {
                // Allied: send the party out of the bubble to the start of the bongo route.
                r[4] = 2;
                Vec3 out = bongoStart(c);
                for (ServerPlayer o : Party.around(p)) {
                    o.sendSystemMessage(Component.literal("§6[Boss Nass] §f\"Okeyday! Da bongo route "
                        + "starts right outside da bubble. Follow da rings of light through da core "
                        + "- and don't be dawdlin'!\""));
                    o.sendSystemMessage(Component.literal("§b[Captain Tarpals] §f\"Out yousa go! "
                        + "Six rings, then Theed.\""));
                    // Only members in this level within 9 blocks of the centre, that is inside the
                    // bubble, are moved out, facing east (yaw -90).
                    if (o.level() == l && o.position().distanceTo(Vec3.atCenterOf(c)) < 9) {
                        o.teleportTo(l, out.x, out.y, out.z, -90f, 0f);
                        // Stamping MEMBRANE keeps membrane from pulling them straight back in for
                        // 40 ticks.
                        MEMBRANE.put(o.getUUID(), l.getGameTime());
                    }
                    o.playNotifySound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                        SoundSource.PLAYERS, 1f, 1f);
                }
                title(p, "THE BONGO RUN", "Swim through the six rings of light");
            }
            int k = (int) r[3];
            // All six rings are passed, so the entry is dropped.
            if (k >= 6) { // all six rings done
                Beacons.clear(p, "bongo");
                it.remove();
                continue;
            }
            BlockPos ring = ringPos(c, k);
            // Point the quest waypoint at the current ring.
            String ringLabel = "Bongo Ring " + (k + 1) + "/6";
            CompoundTag wp = d.getWaypoint();
            // The waypoint is rewritten, saved and synced only when its label or quest differ, so
            // an unchanged ring does not cause a save every pass.
            if (!wp.getString("Label").equals(ringLabel) || !wp.getString("Quest").equals("ep1_gungan")) {
                CompoundTag nwp = new CompoundTag();
                nwp.putString("Quest", "ep1_gungan");
                nwp.putString("Dim", l.dimension().location().toString());
                nwp.putInt("X", ring.getX());
                nwp.putInt("Y", ring.getY());
                nwp.putInt("Z", ring.getZ());
                nwp.putString("Label", ringLabel);
                d.setWaypoint(nwp);
                d.save(p);
                PacketDistributor.sendToPlayer(p,
                    new StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
            }
            // Mark the current ring and the one after it.
            List<Beacons.Beacon> marks = new ArrayList<>(2);
            // Markers go on the current ring and the next, none past the sixth.
            for (int j = k; j < Math.min(6, k + 2); j++) {
                Vec3 rc = Vec3.atCenterOf(ringPos(c, j));
                marks.add(new Beacons.Beacon(rc.x, rc.y, rc.z, 1f, 0f, 0f, 3.2f, Beacons.CYAN,
                    j == k ? Beacons.GATE : Beacons.NEXT, j == k ? ringLabel : ""));
            }
            Beacons.send(p, "bongo", marks);
            // Passing within 5 blocks of the ring centre counts the ring.
            if (p.position().distanceTo(Vec3.atCenterOf(ring)) < 5) {
                r[3] = k + 1;
                l.sendParticles(ParticleTypes.GLOW, ring.getX() + .5, ring.getY() + .5, ring.getZ() + .5,
                    30, 0, 2, 2, .05);
                // The pitch rises 0.15 per ring: 0.8 for the first, 1.55 for the sixth.
                p.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, .8f, .8f + k * .15f);
                if (k + 1 < 6) p.displayClientMessage(Component.literal(
                    "§bRing " + (k + 1) + "/6 §7- through the planet core, keep going"), true);
                else {
                    // The sixth ring records bongo_ride for the party and ends the route.
                    Party.share(p, "the bongo run", o2 -> {
                        ForceData od = ForceData.get(o2);
                        od.recordStoryProgress("bongo_ride", 1);
                        od.save(o2);
                    });
                    title(p, "THROUGH THE CORE", "Theed is ahead. The Queen is waiting");
                    Beacons.clear(p, "bongo");
                    it.remove();
                }
            }
        }
    }

    private static void membrane(ServerLevel l, BlockPos c, boolean allied) {
        Vec3 centre = Vec3.atCenterOf(c);
        long now = l.getGameTime();
        for (ServerPlayer o : l.players()) {
            // The test point is 0.9 above the feet, roughly mid-body.
            Vec3 body = o.position().add(0, .9, 0);
            double dist = body.distanceTo(centre);
            // Only players within 12 blocks of the centre, and no lower than one block under it,
            // are handled.
            if (dist > 12 || body.y < c.getY() - 1) continue;
            Long last = MEMBRANE.get(o.getUUID());
            if (last != null && now - last < 40) continue; // at most once every two seconds
            Vec3 flat = new Vec3(body.x - centre.x, 0, body.z - centre.z);
            // Horizontal direction from the centre; a player right on the axis is treated as east.
            Vec3 dir = flat.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : flat.normalize();

            // Swimming just outside the wall: pull them into the bubble.
            if (dist > 8.6 && dist < 11 && o.isInWater()) {
                // A swimmer in the 8.6 to 11 band is pulled in to 5 blocks from the centre along
                // their direction, 2 blocks up.
                Vec3 in = Vec3.atBottomCenterOf(c).add(dir.scale(5)).add(0, 2, 0);
                o.teleportTo(l, in.x, in.y, in.z, o.getYRot(), o.getXRot());
                o.displayClientMessage(Component.literal(
                    "§bYou push through the bubble's membrane."
                    + (allied ? "" : " §7Boss Nass is on the dais.")), true);
            // Walking into the wall from the dry side, low down: push them out into the water.
            } else if (dist > 6.3 && dist <= 8.6 && !o.isInWater() && body.y < c.getY() + 4) {
                // The dry-side band from 6.3 to 8.6, below 4 above the centre, is the wall seen
                // from inside; the player is put 11.5 out and 3 up, in the water.
                Vec3 out = Vec3.atBottomCenterOf(c).add(dir.scale(11.5)).add(0, 3, 0);
                o.teleportTo(l, out.x, out.y, out.z, o.getYRot(), o.getXRot());
                o.displayClientMessage(Component.literal(
                    "§bYou slip back out through the membrane."), true);
            } else continue;
            // Only a player who was actually moved is stamped, so the cooldown never blocks a
            // first crossing.
            MEMBRANE.put(o.getUUID(), now);
            l.playSound(null, o.blockPosition(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                SoundSource.PLAYERS, 1f, 1.2f);
            l.sendParticles(ParticleTypes.BUBBLE_POP, o.getX(), o.getY() + 1, o.getZ(),
                20, .4, .6, .4, .05);
        }
    }

    private static void battleOfNaboo(ServerPlayer p, ServerLevel l) {
        // Padmé is spawned 6 blocks ahead as a free mob, not a still actor.
        near(p, l, ModEntities.PADME.get(), 6);

        BlockPos c = ground(l, ahead(p, 16));
        Build b = new Build(l, c);

        // The Gungan shield dome.
        b.dome(0, 0, 0, 15, Build.s(Blocks.LIGHT_BLUE_STAINED_GLASS), true);

        // Two shield generator pylons.
        for (int sx : new int[] {-4, 4}) {
            b.box(sx - 1, 0, -1, sx + 1, 2, 1, Build.s(Blocks.PRISMARINE_BRICKS));
            b.box(sx, 3, 0, sx, 6, 0, Build.s(Blocks.DARK_PRISMARINE));
            b.set(sx, 7, 0, Blocks.SEA_LANTERN);
            b.set(sx, 8, 0, Blocks.LIGHTNING_ROD);
        }
        // A beacon block at the centre of the shield dome.
        b.set(0, 0, 0, Blocks.BEACON);

        // Four still Gungans in a row at z = 5; the first two are named.
        for (int i = 0; i < 4; i++) {
            Mob g = actor(l, ModEntities.CITIZEN.get(),
                Vec3.atBottomCenterOf(c.offset(-6 + i * 4, 1, 5)), 0);
            if (g instanceof CitizenEntity ce) {
                ce.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
                ce.setCustomName(Component.literal(i == 0 ? "§bGeneral Jar Jar Binks"
                    : i == 1 ? "§bCaptain Tarpals" : "§bGungan Shield-Bearer"));
            }
        }

        // A 150-second droid defence on Naboo. tickHoth sends waves at 0, 40, 80 and 120 seconds,
        // since 150 / 40 + 1 = 4 caps them, and records battle_naboo when the time is up; the
        // callback then reports the fall of the control ship.
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.NABOO, "ep1_theed", l.getGameTime(), 0, 150,
            "battle_naboo", "droids", pl -> {
                for (ServerPlayer o : Party.around(pl)) {
                    o.sendSystemMessage(Component.literal(
                        "§b[Young Anakin - Orbit] §f\"I'll try spinning, that's a good trick! Whoa—!\""));
                    o.sendSystemMessage(Component.literal(
                        "§7High above Naboo, the Trade Federation Droid Control Ship erupts in fire! "
                        + "Across the plains, every battle droid clatters lifelessly to the grass."));
                }
            }, "§bGungan Grand Army Shield §7- hold for §f", "THE DROID ARMY IS DOWN",
            "The Viceroy's ship is gone. The droids freeze in place"));

        for (ServerPlayer o2 : Party.around(p)) {
            o2.sendSystemMessage(Component.literal(
                "§6[Padmé] §fThe Gungan Grand Army has raised the hydrostatic shield! "
                + "Hold the droid battalions here while our strike team takes the palace!"));
            o2.sendSystemMessage(Component.literal(
                "§b[Captain Tarpals] §f\"Steady... steady! Ouch time!\""));
        }
    }

    /** Per player: the fleeing Grievous and the route he runs. */
    private record Chase(Mob quarry, List<Vec3> route, int idx, int close, int far, boolean onFoot) {}

    /**
     * One chase per player; a later chase replaces an earlier one.
     */
    private static final Map<java.util.UUID, Chase> CHASES = new java.util.HashMap<>();

    private static void assassinChase(ServerPlayer p, ServerLevel l) {
        // Give the player a speeder to chase with.
        vehicle(p, l, ModEntities.SPEEDER_BIKE.get(), 3);
        Vec3 o = p.position();
        // The route flies 6 blocks above the player's start, wobbling 4 up or down.
        double y = o.y + 6;
        // In standard trigonometry yaw + 90 is the player's facing in game yaw, so route point 0
        // lies ahead of the player.
        double a0 = Math.toRadians(p.getYRot() + 90);
        List<Vec3> route = new ArrayList<>();
        // Sixteen points 22.5 degrees apart make a full loop around the start. The radius swings
        // between 45 and 95 blocks as 70 + 25 sin(1.7k). Example: k = 0 is 70 blocks straight
        // ahead and 6 up.
        for (int k = 0; k < 16; k++) {
            // a wobbling loop around the player's start
            double a = a0 + k * Math.PI / 8;
            double rad = 70 + 25 * Math.sin(k * 1.7);
            route.add(new Vec3(o.x + Math.cos(a) * rad,
                y + 4 * Math.sin(k * 1.1), o.z + Math.sin(a) * rad));
        }
        Mob sp = spawn(l, ModEntities.SPEEDER_BIKE.get(), route.get(0), MobSpawnType.EVENT);
        if (sp == null) return;
        // The airspeeder has no AI and no gravity; tickChases moves it by hand along the route.
        sp.setNoAi(true);
        sp.setNoGravity(true);
        sp.setInvulnerable(true);
        sp.setCustomName(Component.literal("§cThe assassin's airspeeder"));
        sp.setCustomNameVisible(true);
        sp.setGlowingTag(true);
        // The chase starts heading for point 1, with both counters at 0 and the quarry flying.
        CHASES.put(p.getUUID(), new Chase(sp, route, 1, 0, 0, false));
        for (ServerPlayer m : Party.around(p))
            m.sendSystemMessage(Component.literal(
                "§6[Obi-Wan] §fShe's getting away! §7(Take the speeder - or any ship - and stay "
                + "close to the glowing airspeeder.)"));
    }

    private static void tickChases(MinecraftServer server) {
        // Runs every server tick while any chase exists.
        java.util.Iterator<Map.Entry<java.util.UUID, Chase>> it = CHASES.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            Chase c = en.getValue();
            // The chase ends when the player or the quarry is gone, dead, or in another level.
            if (p == null || !p.isAlive() || !c.quarry().isAlive() || p.level() != c.quarry().level()) {
                // The chase can't go on: an on-foot quarry is released to fight normally,
                // an airspeeder is removed and the scene reset so it can restart.
                if (c.onFoot()) {
                    // An on-foot quarry gets its AI and vulnerability back and is left to fight.
                    c.quarry().setNoAi(false);
                    c.quarry().setInvulnerable(false);
                    it.remove();
                    continue;
                }
                if (p != null) {
                    ForceData d = ForceData.get(p);
                    // For the airspeeder the scene key is reset, so tick can stage the chase
                    // again.
                    d.resetProgress("scene_ep2_coruscant");
                    d.save(p);
                }
                c.quarry().discard();
                it.remove();
                continue;
            }
            Mob q = c.quarry();
            Vec3 to = c.route().get(c.idx());
            Vec3 d = to.subtract(q.position());
            int idx = c.idx();
            // The horizontal distance between player and quarry drives both the speed and the
            // counters.
            double dist = Math.hypot(p.getX() - q.getX(), p.getZ() - q.getZ());
            // Faster when the pursuer is close; an on-foot quarry stops when far ahead.
            double speed = dist < 10 ? 0.95 : dist > 40 ? (c.onFoot() ? 0.0 : 0.55) : 0.8;
            // On foot the quarry moves only horizontally; its height comes from the ground below.
            if (c.onFoot()) d = new Vec3(d.x, 0, d.z);
            // Within 2 blocks of the target point, the next point becomes the target, wrapping
            // after the last; the step below still heads for the old point.
            if (d.length() < 2) idx = (idx + 1) % c.route().size();
            // The step never overshoots: its length is the smaller of speed and the remaining
            // distance. Example: speed 0.8 with 0.5 left moves 0.5.
            Vec3 step = d.lengthSqr() < 1e-6 ? Vec3.ZERO : d.normalize().scale(Math.min(speed, d.length()));
            double ny = q.getY() + step.y;
            if (c.onFoot()) {
                int gy = Build.surface(p.serverLevel(), (int) Math.floor(q.getX() + step.x),
                    (int) Math.floor(q.getZ() + step.z)).getY();
                if (Math.abs(gy - q.getY()) > 6) { // too steep: skip to the next route point
                    idx = (idx + 1) % c.route().size();
                    step = Vec3.ZERO;
                } else ny = gy;
            }
            // The yaw from the step follows the game's convention, atan2(-x, z); a zero step keeps
            // the old yaw.
            q.moveTo(q.getX() + step.x, ny, q.getZ() + step.z,
                step == Vec3.ZERO ? q.getYRot() : (float) Math.toDegrees(Math.atan2(-step.x, step.z)), 0);
            // Ticks spent close to the quarry, and consecutive ticks spent far behind it.
            int close = c.close() + (dist < 14 ? 1 : 0);
            int far = dist > 80 ? c.far() + 1 : 0;
            // Every 20 ticks the action bar shows the distance and progress as close * 100 / 200,
            // capped at 100. Example: close 50 shows 25%.
            if (server.getTickCount() % 20 == 0) {
                p.displayClientMessage(Component.literal((c.onFoot() ? "§cGrievous §7- " : "§cAssassin §7- ")
                    + (dist < 14 ? "§aright on her tail" : (int) dist + " blocks ahead")
                    + " §8| §f" + Math.min(100, close * 100 / 200) + "%"), true);
                // keep the waypoint on the quarry
                CompoundTag wp = ForceData.get(p).getWaypoint().copy();
                wp.putInt("X", (int) q.getX());
                wp.putInt("Y", (int) q.getY());
                wp.putInt("Z", (int) q.getZ());
                ForceData pd = ForceData.get(p);
                pd.setWaypoint(wp);
                pd.save(p);
            }
            // An on-foot quarry is cornered after 160 close ticks: it turns to fight and the chase
            // ends.
            if (c.onFoot() && close >= 160) {
                q.setNoAi(false);              // cornered: turns to fight
                q.setInvulnerable(false);
                q.setTarget(p);
                title(p, "CORNERED", "No more running, General");
                it.remove();
                continue;
            }
            // More than 300 consecutive ticks (15 seconds) beyond 80 blocks lose a flying quarry.
            if (far > 300 && !c.onFoot()) {
                p.sendSystemMessage(Component.literal(
                    "§7You've lost her in the traffic. §8(The chase restarts when you come back "
                    + "to the Coruscant landing site.)"));
                ForceData pd = ForceData.get(p);
                pd.resetProgress("scene_ep2_coruscant");
                pd.save(p);
                q.discard();
                it.remove();
                continue;
            }
            // 200 close ticks, not necessarily in a row, catch the airspeeder. An on-foot chase
            // never gets here, because it ends at 160.
            if (close >= 200) {
                // Caught up: the airspeeder crashes and the assassin is left at the crash site.
                ServerLevel l = p.serverLevel();
                BlockPos crash = ground(l, q.position());
                l.sendParticles(ParticleTypes.EXPLOSION, q.getX(), q.getY(), q.getZ(),
                    4, 1, 1, 1, 0);
                q.discard();
                sceneTag = "swm_ep2_coruscant";
                // tickDart picks her up by this tag when a player comes near
                Mob zam = actor(l, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(crash), 0);
                if (zam != null) {
                    zam.setCustomName(Component.literal("§cThe changeling assassin"));
                    zam.addTag("swm_dart");
                }
                CompoundTag wp = ForceData.get(p).getWaypoint().copy();
                wp.putInt("X", crash.getX());
                wp.putInt("Y", crash.getY());
                wp.putInt("Z", crash.getZ());
                ForceData pd = ForceData.get(p);
                pd.setWaypoint(wp);
                pd.save(p);
                title(p, "SHE'S DOWN", "Get to the crash before someone else does");
                it.remove();
                continue;
            }
            // The record is immutable, so the advanced chase is written back as a new one.
            en.setValue(new Chase(q, c.route(), idx, close, far, c.onFoot()));
        }
    }

    /** When a player reaches the downed assassin, plays the saberdart scene and records the progress. */
    private static void tickDart(ServerLevel l) {
        // Runs every 20 ticks on Coruscant. Any player within 6 blocks of the tagged assassin
        // triggers the scene.
        for (ServerPlayer p : l.players())
            for (Mob zam : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(6),
                    m -> m.getTags().contains("swm_dart"))) {
                // The tag is removed first, so another nearby player in the same pass cannot run
                // the scene again.
                zam.removeTag("swm_dart");
                for (ServerPlayer o : Party.around(p)) {
                    o.sendSystemMessage(Component.literal(
                        "§c[Assassin] §f\"It was a bounty hunter... he hired me. He'll -\""));
                    o.sendSystemMessage(Component.literal(
                        "§7A dart hisses out of the dark and she slumps. You pull it free: "
                        + "a Kamino saberdart. §8(A planet nobody's heard of.)"));
                }
                l.sendParticles(ParticleTypes.SMOKE, zam.getX(), zam.getY() + 1, zam.getZ(),
                    15, .3, .5, .3, .02);
                zam.discard();
                Party.share(p, "a saberdart from Kamino", o1 -> {
                    ForceData od = ForceData.get(o1);
                    od.recordStoryProgress("assassin_caught", 1);
                    od.save(o1);
                });
            }
    }

    // =========================================================================
    // KAMINO - Jango Fett on the landing platform beside Slave I, in the rain.
    // =========================================================================
    private static void kaminoDuel(ServerPlayer player, ServerLevel level)
    {
        // Clear time 0, and rain with thunder for 12000 ticks.
        level.setWeatherParameters(0, 12000, true, true);
        BlockPos c = ground(level, ahead(player, 14.0));
        Build b = new Build(level, c.below());
        // Round landing pad in three rings.
        b.cyl(0, 0, 0, 0, 11.0, Build.s(Blocks.SMOOTH_QUARTZ), false);
        b.cyl(0, 0, 0, 0, 9.0, Build.s(Blocks.LIGHT_GRAY_CONCRETE), false);
        b.cyl(0, 0, 0, 0, 5.0, Build.s(Blocks.GRAY_CONCRETE), false);
        // Eight lamp posts around the rim.
        for (int i = 0; i < 8; i++)
        {
            double a = i * Math.PI / 4.0;
            int rx = (int) Math.round(Math.cos(a) * 10.0);
            int rz = (int) Math.round(Math.sin(a) * 10.0);
            b.box(rx, 1, rz, rx, 2, rz, Build.s(Blocks.SMOOTH_QUARTZ));
            b.set(rx, 3, rz, Blocks.SEA_LANTERN);
        }
        Mob slave1 = actor(level, ModEntities.SLAVE_ONE.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 5)), 180f);
        if (slave1 != null)
        {
            slave1.setInvulnerable(true);
            slave1.addTag("swm_jango_ship");
        }
        Mob boba = actor(level, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(2, 1, 3)), 180f);
        if (boba != null)
        {
            boba.setCustomName(Component.literal("§6Young Boba Fett"));
            boba.addTag("swm_jango_ship");
        }
        Mob jango = spawn(level, ModEntities.JANGO_FETT.get(), Vec3.atBottomCenterOf(c.offset(0, 1, -2)), MobSpawnType.EVENT);
        if (jango != null)
        {
            // swm_jango is the tag tickJango watches.
            jango.addTag("swm_jango");
            jango.setTarget(player);
        }
        for (ServerPlayer p : Party.around(player))
        {
            p.sendSystemMessage(Component.literal("§6[Young Boba] §f\"Dad! Look out!\""));
            p.sendSystemMessage(Component.literal("§6[Obi-Wan] §fThe bounty hunter is boarding Slave I! Stop him, or get a homing beacon onto his hull before he clears the platform!"));
        }
    }

    // Once Jango drops to 35% health he flees with Slave I and the party tags the ship.
    private static void tickJango(ServerLevel level)
    {
        // Runs every 20 ticks on Kamino, for each Jango within 48 blocks of any player.
        for (ServerPlayer player : level.players())
        {
            for (Mob jango : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(48.0),
                m -> m.getTags().contains("swm_jango")))
            {
                // He flees at or below 35% health. Example: 100 max health triggers at 35.
                if (jango.getHealth() > jango.getMaxHealth() * 0.35f) continue;
                jango.removeTag("swm_jango");
                level.sendParticles(ParticleTypes.FLAME, jango.getX(), jango.getY(), jango.getZ(), 35, 0.4, 0.2, 0.4, 0.06);
                // Every ship actor within 32 blocks of Jango is removed along with him.
                for (Mob ship : level.getEntitiesOfClass(Mob.class, jango.getBoundingBox().inflate(32.0),
                    m -> m.getTags().contains("swm_jango_ship")))
                {
                    level.sendParticles(ParticleTypes.CLOUD, ship.getX(), ship.getY() + 1.0, ship.getZ(), 30, 1.5, 0.8, 1.5, 0.08);
                    ship.discard();
                }
                jango.discard();
                for (ServerPlayer p : Party.around(player))
                {
                    p.sendSystemMessage(Component.literal("§7Jango fires his jetpack and rockets up the boarding ramp of Slave I! As the ship roars into the rain, you flick a homing beacon onto its hull."));
                }
                // Records jango_tracked for the party.
                Party.share(player, "a tracker on Slave I", member ->
                {
                    ForceData d = ForceData.get(member);
                    d.recordStoryProgress("jango_tracked", 1);
                    d.save(member);
                });
                title(player, "TRACKER PLACED", "Slave I jumps to Geonosis. Follow it");
            }
        }
    }

    // =========================================================================
    // FOUNDRY RUN - a conveyer belt between lava channels, under a row of stamping presses.
    // =========================================================================
    private record Foundry(BlockPos start, int dir, int length) {}

    private static final Map<UUID, Foundry> FOUNDRY = new HashMap<>();

    private static void foundryRun(ServerPlayer player, ServerLevel level)
    {
        // The hall is built 30 blocks above the ground at the player.
        BlockPos c = ground(level, player.position()).offset(0, 30, 0);
        int len = 64;
        Build b = new Build(level, c);
        // The hall, with the conveyer of orange glazed terracotta down the middle.
        b.room(-2, -1, -5, len + 2, 7, 5, Build.s(Blocks.RED_TERRACOTTA), Build.s(Blocks.POLISHED_BLACKSTONE), Build.s(Blocks.TERRACOTTA));
        // The belt is three blocks wide, z -1 to 1, running along +X from 0 to len.
        b.box(0, 0, -1, len, 0, 1, Build.s(Blocks.ORANGE_GLAZED_TERRACOTTA));
        // A river of lava beside the line.
        b.box(0, -1, -4, len, -1, -3, Build.s(Blocks.LAVA));
        b.box(0, -1, 3, len, -1, 4, Build.s(Blocks.LAVA));
        b.box(0, 0, -4, len, 0, -3, Build.s(Blocks.AIR));
        b.box(0, 0, 3, len, 0, 4, Build.s(Blocks.AIR));
        // Press housings overhead every 8 blocks; the moving heads are set in tickFoundry.
        for (int x = 8; x < len; x += 8)
        {
            // Press housings at x = 8, 16, ..., 56 over the belt; tickFoundry moves the heads at y
            // 3 and 4 beneath them.
            b.box(x - 1, 5, -2, x + 1, 6, 2, Build.s(Blocks.IRON_BLOCK));
            b.set(x, 7, 0, Blocks.SHROOMLIGHT);
        }
        // Lights along the wall.
        for (int x = 4; x < len; x += 12) b.set(x, 6, 4, Blocks.SHROOMLIGHT);
        // Exit at the end of the line.
        b.box(len + 1, 0, -2, len + 1, 0, 2, Build.s(Blocks.YELLOW_CONCRETE));
        // The exit opening at x = len + 2, with a yellow landing at len + 1.
        b.clear(len + 2, 1, -2, len + 2, 4, 2);

        // Party piles in at the start.
        for (ServerPlayer p : Party.around(player))
        {
            // The party starts at x = 1.5 on the belt, facing +X (yaw -90).
            p.teleportTo(level, c.getX() + 1.5, c.getY() + 1, c.getZ() + 0.5, Set.of(), -90f, 0f);
            p.sendSystemMessage(Component.literal("§6[Padmé] §fThis whole place is a factory - we've fallen onto the line! Keep moving and watch the presses."));
        }
        sceneTag = "swm_ep2_foundry";
        for (int i = 0; i < 3 + Party.around(player).size(); i++)
        {
            Mob d = spawn(level, ModEntities.BATTLE_DROID.get(),
                Vec3.atBottomCenterOf(c.offset(20 + i * 9, 1, i % 2 * 4 - 2)), MobSpawnType.EVENT);
            if (d != null) d.setTarget(player);
        }
        FOUNDRY.put(player.getUUID(), new Foundry(c, 1, len));
        waypointAt = Vec3.atBottomCenterOf(c.offset(len + 1, 1, 0));
    }

    private static void tickFoundry(MinecraftServer server)
    {
        Iterator<Map.Entry<UUID, Foundry>> it = FOUNDRY.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<UUID, Foundry> e = it.next();
            ServerPlayer pl = server.getPlayerList().getPlayer(e.getKey());
            Foundry f = e.getValue();
            if (pl == null || !pl.isAlive() || !pl.level().dimension().equals(ModDimensions.GEONOSIS))
            {
                if (pl != null)
                {
                    ForceData d = ForceData.get(pl);
                    d.resetProgress("scene_ep2_foundry");
                    d.save(pl);
                }
                it.remove();
                continue;
            }
            ServerLevel lv = pl.serverLevel();
            long t = lv.getGameTime();
            BlockPos c = f.start();
            // Stamping presses every 8 blocks: each is down for 10 ticks out of every 40, staggered along the line.
            for (int x = 8; x < f.length(); x += 8)
            {
                boolean pressDown = ((t / 10L + x / 8) % 4L) == 0; // down
                Build b = new Build(lv, c);
                for (int dz = -1; dz <= 1; dz++)
                {
                    b.set(x, 4, dz, (pressDown ? Blocks.IRON_BLOCK : Blocks.AIR));
                    b.set(x, 3, dz, (pressDown ? Blocks.IRON_BLOCK : Blocks.AIR));
                }
                // Play a thump when it drops.
                if (pressDown && (t % 10L) == 0L)
                    lv.playSound(null, c.offset(x, 3, 0), SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 0.6f);
            }
            // Players ride the belt - drift them forward.
            for (ServerPlayer p : Party.around(pl))
            {
                double xlocal = p.getX() - c.getX(), zlocal = p.getZ() - c.getZ();
                double yLocal = p.getY() - c.getY();
                if (xlocal < 0 || xlocal > f.length() || Math.abs(zlocal) > 1.6 || yLocal > 2.5 || yLocal < 0.5) continue;
                p.push(0.025, 0, 0);
                p.hurtMarked = true;
                // Caught under a press?
                int ix = (int) Math.round(xlocal / 8.0) * 8;
                if (ix > 0 && ix < f.length() && Math.abs(xlocal - ix) < 1.5)
                {
                    if (((t / 10L + ix / 8) % 4L) == 0 && p.invulnerableTime == 0)
                    {
                        p.hurt(lv.damageSources().fallingBlock(null), 6f);
                        p.push(0.6, 0.2, 0);
                    }
                }
            }
            // Arrival at the chute end.
            if (pl.position().distanceTo(Vec3.atBottomCenterOf(c.offset(f.length() + 1, 1, 0))) < 2.5)
            {
                Party.share(pl, "off the line", p ->
                {
                    ForceData d = ForceData.get(p);
                    d.recordStoryProgress("foundry_escaped", 1);
                    d.save(p);
                });
                title(pl, "OFF THE LINE", "...and straight into the arms of the droid army");
                it.remove();
            }
        }
    }

    // =========================================================================
    // PETRANAKI ARENA - chained to the pillars with Padmé, Anakin and Obi-Wan while Dooku watches
    // from the box and the arena beasts come in waves.
    // =========================================================================
    private static void petranaki(ServerPlayer player, ServerLevel level)
    {
        BlockPos c = arena(player, level, 18, Build.s(Blocks.RED_SANDSTONE), Build.s(Blocks.TERRACOTTA));
        Build b = new Build(level, c.below());
        // Raised stands around the arena floor.
        b.cyl(0, 0, 4, 5, 19.0, Build.s(Blocks.CUT_RED_SANDSTONE), true);
        b.cyl(0, 0, 6, 7, 20.0, Build.s(Blocks.RED_SANDSTONE), true);
        // Dooku's viewing box.
        b.box(-4, 5, 15, 4, 5, 19, Build.s(Blocks.POLISHED_BLACKSTONE));
        b.box(-4, 6, 19, 4, 9, 19, Build.s(Blocks.RED_TERRACOTTA));
        b.set(-4, 8, 16, Blocks.SHROOMLIGHT);
        b.set(4, 8, 16, Blocks.SHROOMLIGHT);
        // Execution pillars with chains.
        for (int i = -1; i <= 1; i++)
        {
            b.box(i * 5, 1, 3, i * 5, 5, 3, Build.s(Blocks.RED_SANDSTONE_WALL));
            b.set(i * 5, 6, 3, Blocks.CHAIN);
        }
        Mob dooku = actor(level, ModEntities.COUNT_DOOKU.get(), Vec3.atBottomCenterOf(c.offset(0, 5, 16)), 180f);
        if (dooku != null) dooku.setCustomName(Component.literal("§5Count Dooku"));
        Mob padme = spawn(level, ModEntities.PADME.get(), Vec3.atBottomCenterOf(c.offset(-5, 1, 2)), MobSpawnType.EVENT);
        Mob anakin = spawn(level, ModEntities.ANAKIN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 2)), MobSpawnType.EVENT);
        Mob obiwan = spawn(level, ModEntities.OBI_WAN.get(), Vec3.atBottomCenterOf(c.offset(5, 1, 2)), MobSpawnType.EVENT);
        if (padme != null) padme.setInvulnerable(true);
        if (anakin != null) anakin.setInvulnerable(true);
        if (obiwan != null) obiwan.setInvulnerable(true);
        startWaves(player, "geonosis_waves");
        for (ServerPlayer p : Party.around(player))
        {
            p.sendSystemMessage(Component.literal("§6[Padmé] §fI've picked the lock on my chain. Whatever they let out of those gates - we fight it together!"));
            p.sendSystemMessage(Component.literal("§b[Obi-Wan] §fRelax, take a deep breath... I'll take the Acklay, you two handle the Reek and Nexu!"));
        }
    }

    // =========================================================================
    // DOOKU'S HANGAR - Geonosis. Anakin is down; the party faces Dooku until Yoda arrives.
    // =========================================================================
    private static void dookuHangar(ServerPlayer player, ServerLevel level)
    {
        BlockPos c = ground(level, ahead(player, 14.0));
        Build b = new Build(level, c);
        b.room(-10, -1, -10, 10, 9, 12, Build.s(Blocks.RED_SANDSTONE), Build.s(Blocks.TERRACOTTA), Build.s(Blocks.SMOOTH_RED_SANDSTONE));
        // Open bay at the far end.
        b.clear(-7, 0, 10, 7, 7, 12);
        // Crane columns.
        b.box(-6, 0, -2, -4, 8, 0, Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-5, 1, -1, -5, 7, -1, Build.s(Blocks.SEA_LANTERN));
        b.box(4, 0, -2, 6, 8, 0, Build.s(Blocks.POLISHED_DEEPSLATE));
        // The Solar Sailer waiting in the bay.
        b.box(-2, 1, 6, 2, 2, 11, Build.s(Blocks.POLISHED_BLACKSTONE));
        b.box(-1, 3, 7, 1, 3, 10, Build.s(Blocks.GOLD_BLOCK));
        b.box(-3, 0, 5, 3, 0, 6, Build.s(Blocks.POLISHED_BLACKSTONE_SLAB));
        Mob anakin = actor(level, ModEntities.ANAKIN.get(), Vec3.atBottomCenterOf(c.offset(-4, 0, -4)), 45f);
        if (anakin != null) anakin.setCustomName(Component.literal("§eAnakin (Wounded by Force Lightning)"));
        Mob dk = spawn(level, ModEntities.COUNT_DOOKU.get(), Vec3.atBottomCenterOf(c.offset(0, 0, 3)), MobSpawnType.EVENT);
        if (dk != null)
        {
            dk.addTag("swm_dooku_hangar");
            dk.setTarget(player);
        }
        for (ServerPlayer p : Party.around(player))
        {
            p.teleportTo(level, c.getX() + 0.5, c.getY(), c.getZ() - 7.5, Set.of(), 0f, 0f);
            p.sendSystemMessage(Component.literal("§b[Obi-Wan] §f\"Anakin, no! Not alone!\" §7Blue lightning arcs across the hangar as Anakin is thrown against the wall!"));
            p.sendSystemMessage(Component.literal("§5[Count Dooku] §d\"Brave of you, boy. But I would have thought you had learned your lesson.\""));
        }
    }

    // At 30% health Dooku is frozen and Yoda arrives; after 140 ticks Dooku escapes.
    private static void tickDooku(ServerLevel level)
    {
        for (ServerPlayer player : level.players())
        {
            for (Mob dk : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(40.0),
                m -> m.getTags().contains("swm_dooku_hangar")))
            {
                if (dk.getTags().contains("swm_yoda_came") || dk.getHealth() > dk.getMaxHealth() * 0.3f) continue;
                dk.addTag("swm_yoda_came");
                dk.setInvulnerable(true);
                dk.setNoAi(true);
                sceneTag = "swm_ep2_dooku";
                Mob yoda = actor(level, ModEntities.YODA.get(), dk.position().add(4.0, 0.0, 0.0), 90f);
                if (yoda != null) yoda.addTag("swm_yoda_hangar");
                DOOKU_EXIT.put(dk.getUUID(), level.getGameTime() + 140L);
                for (ServerPlayer p : Party.around(player))
                {
                    p.sendSystemMessage(Component.literal("§5[Dooku] §d\"Master Yoda. At last we shall see whose knowledge of the Force is greater.\""));
                    p.sendSystemMessage(Component.literal("§a[Yoda] §f\"Much to learn, you still have.\" §7Master Yoda draws his green lightsaber and leaps into the air!"));
                }
                title(player, "MASTER YODA", "Two masters, one hangar");
            }
        }
        Iterator<Map.Entry<UUID, Long>> it = DOOKU_EXIT.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<UUID, Long> e = it.next();
            if (!(level.getEntity(e.getKey()) instanceof Mob dk)) continue;
            if (level.getGameTime() < e.getValue())
            {
                if (level.getGameTime() % 10L == 0L)
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, dk.getX(), dk.getY() + 1.2, dk.getZ(), 10, 1.5, 0.6, 1.5, 0.1);
                continue;
            }
            ServerPlayer near = level.getNearestPlayer(dk, 48.0) instanceof ServerPlayer sp ? sp : null;
            if (near != null)
            {
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, dk.getX() - 4.0, dk.getY() + 2.0, dk.getZ() - 2.0, 1, 0.0, 0.0, 0.0, 0.0);
                level.playSound(null, dk.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.5f, 0.7f);
                for (ServerPlayer p : Party.around(near))
                {
                    p.sendSystemMessage(Component.literal("§7Dooku rips the heavy power crane from the wall over Anakin! Master Yoda catches the falling column with the Force - and Dooku's Solar Sailer blasts out of the cliff bay."));
                }
                Party.share(near, "Dooku has fled", member ->
                {
                    ForceData d = ForceData.get(member);
                    d.recordStoryProgress("kill_count_dooku", 1);
                    d.save(member);
                });
                title(near, "THE WAR BEGINS", "Dooku escapes. The clones march");
            }
            level.sendParticles(ParticleTypes.CLOUD, dk.getX(), dk.getY() + 1.0, dk.getZ(), 20, 0.4, 0.8, 0.4, 0.05);
            dk.discard();
            for (Mob y : level.getEntitiesOfClass(Mob.class, dk.getBoundingBox().inflate(20.0),
                m -> m.getTags().contains("swm_yoda_hangar")))
            {
                y.discard();
            }
            it.remove();
        }
    }

    // Dooku UUID -> game time at which he escapes the hangar.
    private static final Map<UUID, Long> DOOKU_EXIT = new HashMap<>();

    // =========================================================================
    // INVISIBLE HAND - Dooku guards the captive Chancellor at the end of the ship corridor.
    // =========================================================================
    private static void handFinale(ServerPlayer player, ServerLevel space, ShipCorridor ship)
    {
        sceneTag = "swm_ep3_rescue";
        Vec3 at = ship.exit();
        Mob palp = actor(space, ModEntities.PALPATINE.get(), at.add(3.0, 0.0, 2.0), 90f);
        if (palp != null)
        {
            palp.setCustomName(Component.literal("§7Supreme Chancellor Palpatine"));
            palp.setInvulnerable(true);
            palp.addTag("swm_hand_chancellor");
        }
        Mob obiwan = spawn(space, ModEntities.OBI_WAN.get(), at.add(-1.0, 0.0, 2.0), MobSpawnType.EVENT);
        if (obiwan != null)
        {
            obiwan.setCustomName(Component.literal("§bMaster Obi-Wan Kenobi"));
            obiwan.setInvulnerable(true);
            obiwan.addTag("swm_hand_chancellor");
        }
        Mob dk = spawn(space, ModEntities.COUNT_DOOKU.get(), at.add(3.0, 0.0, -1.0), MobSpawnType.EVENT);
        if (dk != null)
        {
            dk.addTag("swm_dooku_hand");
            dk.setTarget(player);
            if (obiwan != null) obiwan.setTarget(dk);
        }
        for (ServerPlayer p : Party.around(player))
        {
            p.sendSystemMessage(Component.literal("§b[Obi-Wan] §f\"Chancellor Palpatine, Sith Lords are our speciality.\""));
            p.sendSystemMessage(Component.literal("§5[Count Dooku] §d\"Your swords, please. We don't want to make a mess of things in front of the Chancellor.\""));
        }
        title(player, "COUNT DOOKU", "The Chancellor is watching");
    }

    // ======================================================================
    //  DOOKU'S FATE
    // ======================================================================

    /**
     * At a quarter health Dooku yields and the party is asked for his fate; once it is chosen he
     * is executed or arrested, and the party is sent to Coruscant.
     */
    private static void tickHand(ServerLevel space) {
        for (ServerPlayer p : space.players()) {
            for (Mob dk : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                    m -> m.getTags().contains("swm_dooku_hand"))) {
                ForceData d = ForceData.get(p);
                if (!dk.getTags().contains("swm_fate") && dk.getHealth() < dk.getMaxHealth() * 0.25f) {
                    dk.addTag("swm_fate");
                    dk.setNoAi(true);
                    dk.setInvulnerable(true);
                    for (ServerPlayer o : Party.around(p)) {
                        o.sendSystemMessage(Component.literal(
                                "\u00a75[Chancellor Palpatine] \u00a7d\"Good, Anakin, good! ...Kill him. Kill him now.\""));
                        Dialogues.open(o, "ep3_dooku_fate");
                    }
                } else if (dk.getTags().contains("swm_fate") && d.getStoryProgress("dooku_fate") != 0) {
                    boolean executed = d.getStoryProgress("dooku_executed") > 0;
                    space.sendParticles(executed ? ParticleTypes.LARGE_SMOKE : ParticleTypes.END_ROD,
                            dk.getX(), dk.getY() + 1, dk.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
                    for (ServerPlayer o : Party.around(p)) {
                        o.sendSystemMessage(Component.literal(executed
                                ? "\u00a77Two blades cross at Dooku's neck. The Chancellor smiles: "
                                + "\u00a7d\"You did well. He was too dangerous to be left alive.\""
                                : "\u00a77You lower your blade and cuff the Count. The Chancellor's face "
                                + "hardens for a moment: \u00a7d\"...As you wish. The Senate will try him.\""));
                    }
                    dk.discard();
                    for (Mob c : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                            m -> m.getTags().contains("swm_hand_chancellor"))) c.discard();
                    List<ServerPlayer> party = Party.around(p);
                    title(p, "THE SHIP IS FALLING", "Another happy landing on Coruscant");
                    for (ServerPlayer o : party) PlanetTeleporter.travelTo(o, ModDimensions.CORUSCANT);
                    return;
                }
            }
        }
    }

    // ======================================================================
    //  UTAPAU, GRIEVOUS
    // ======================================================================

    /** Builds the Utapau landing platform and spawns Grievous, his MagnaGuards and a varactyl. */
    private static void utapau(ServerPlayer p, ServerLevel l) {
        BlockPos c = ground(l, ahead(p, 14));
        Build b = new Build(l, c.below());
        b.cyl(0, 0, 0, 0, 10, Build.s(Blocks.SMOOTH_STONE), false);
        b.cyl(0, 0, 0, 0, 8, Build.s(Blocks.POLISHED_ANDESITE), false);
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            int rx = (int) Math.round(Math.cos(a) * 9), rz = (int) Math.round(Math.sin(a) * 9);
            b.box(rx, 1, rz, rx, 5, rz, Build.s(Blocks.BONE_BLOCK));
            b.set(rx, 6, rz, Blocks.SHROOMLIGHT);
        }
        // a varactyl to ride after Grievous
        vehicle(p, l, ModEntities.VARACTYL.get(), 4);
        Mob g = spawn(l, ModEntities.GENERAL_GRIEVOUS.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 2)),
                MobSpawnType.EVENT);
        if (g != null) {
            g.addTag("swm_grievous_flee");
            g.setTarget(p);
        }
        // the MagnaGuards at his sides
        for (int sx : new int[]{-3, 3}) {
            Mob mg = spawn(l, ModEntities.SUPER_BATTLE_DROID.get(), Vec3.atBottomCenterOf(c.offset(sx, 1, 0)),
                    MobSpawnType.EVENT);
            if (mg != null) {
                mg.setCustomName(Component.literal("\u00a75IG-100 MagnaGuard"));
                mg.setTarget(p);
            }
        }
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal("\u00a76[Obi-Wan] \u00a7f\"Hello there.\""));
            o.sendSystemMessage(Component.literal("\u00a7c[General Grievous] \u00a7f"
                    + "\"General Kenobi! You are a bold one... Back away! I will deal with this Jedi "
                    + "slime myself!\" \u00a77(A saddled varactyl - Boga - waits nearby.)"));
        }
    }

    /** At half health Grievous stops fighting and a chase route around him is laid out. */
    private static void tickUtapau(ServerLevel l) {
        for (ServerPlayer p : l.players()) {
            for (Mob g : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40),
                    m -> m.getTags().contains("swm_grievous_flee"))) {
                if (g.getHealth() > g.getMaxHealth() * 0.5f) continue;
                g.removeTag("swm_grievous_flee");
                g.setNoAi(true);
                g.setInvulnerable(true);
                List<Vec3> route = new ArrayList<>();
                double a0 = l.random.nextDouble() * Math.PI * 2;
                for (int k = 0; k < 12; k++) {
                    double a = a0 + k * Math.PI / 6, rad = 45 + 15 * Math.sin(k * 2.3);
                    route.add(g.position().add(Math.cos(a) * rad, 0, Math.sin(a) * rad));
                }
                CHASES.put(p.getUUID(), new Chase(g, route, 0, 0, 0, true));
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("\u00a7c[Grievous] \u00a7f\"Army or not, you must "
                            + "realise you are doomed!\" \u00a77He scuttles away on all fours. "
                            + "\u00a7e(Mount the varactyl and catch him.)"));
            }
        }
    }

    // ======================================================================
    //  ORDER 66
    // ======================================================================

    private static final Map<UUID, Integer> ORDER66 = new HashMap<>();

    private static void order66(ServerPlayer p, ServerLevel l) {
        ORDER66.put(p.getUUID(), 0);
        Dialogues.open(p, "ep3_order66_choice");
    }

    /** Runs the scene that matches the player's Order 66 choice. */
    private static void tickOrder66(ServerLevel l) {
        Iterator<Map.Entry<UUID, Integer>> it = ORDER66.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> en = it.next();
            ServerPlayer p = l.getServer().getPlayerList().getPlayer(en.getKey());
            if (p == null || !p.isAlive() || p.level() != l) {       // leaving or dying resets the scene
                if (p != null) {
                    ForceData d = ForceData.get(p);
                    d.resetProgress("scene_ep3_order66");
                    d.save(p);
                }
                it.remove();
                continue;
            }
            ForceData d = ForceData.get(p);
            sceneTag = "swm_ep3_order66";
            if (en.getValue() == 0 && d.getStoryProgress("order66_light") > 0) {
                en.setValue(1);
                BlockPos c = ground(l, ahead(p, 6));
                for (int i = 0; i < 4; i++) {
                    Mob y = actor(l, ModEntities.YOUNGLING.get(),
                            Vec3.atBottomCenterOf(c.offset(i % 2, 0, i / 2)), l.random.nextFloat() * 360f);
                    if (y != null) {
                        y.setInvulnerable(true);
                        y.addTag("swm_younglings");
                    }
                }
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("\u00a7b[Youngling] \u00a7f\"Master, there are "
                            + "too many of them. What are we going to do?\" \u00a77(Hold the troopers "
                            + "off until the way out is clear.)"));
                startSurvival(p, 60);
                it.remove();
            } else if (en.getValue() == 0 && d.getStoryProgress("order66_dark") > 0) {
                en.setValue(2);
                for (int i = 0; i < 2 + Party.around(p).size(); i++) {
                    Mob g = near(p, l, ModEntities.JEDI_BOSS.get(), 10);
                    if (g != null) {
                        g.setCustomName(Component.literal("\u00a7eTemple Guard"));
                        g.addTag("swm_temple_guard");
                        g.setTarget(p);
                    }
                }
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("\u00a77The Temple's halls are empty of "
                            + "children - the Masters hid them days ago. Only its guards stand in "
                            + "your way."));
                title(p, "THE TEMPLE GUARD", "They will not step aside");
            } else if (en.getValue() == 2 && l.getEntitiesOfClass(Mob.class,
                    p.getBoundingBox().inflate(48), m -> m.getTags().contains("swm_temple_guard")).isEmpty()) {
                Party.share(p, "the Temple has fallen", o -> {
                    ForceData od = ForceData.get(o);
                    od.recordStoryProgress("order66_survived", 1);
                    od.save(o);
                });
                title(p, "THE TEMPLE BURNS", "Now go to Mustafar. Your new master has a task for you");
                it.remove();
            }
        }
    }

    // ======================================================================
    //  MUSTAFAR, THE DUEL
    // ======================================================================

    /** The duel arena: its centre, the platforms still standing, the next sinking time and the warned platform. */
    private record Mustafar(BlockPos centre, List<BlockPos> plats, long next, BlockPos warning) {}
    private static final Map<UUID, Mustafar> MUSTAFAR = new HashMap<>();

    /** Builds the lava arena and spawns the duel opponent that matches the player's hero. */
    private static void mustafar(ServerPlayer p, ServerLevel l) {
        BlockPos c = p.blockPosition().offset(0, -1, 0);
        Build b = new Build(l, c);
        // THE LAVA FIELD: a basalt floor under a lava pool, with the air above cleared
        b.box(-18, -3, -18, 18, -3, 18, Build.s(Blocks.BASALT));
        b.box(-18, -2, -18, 18, 0, 18, Build.s(Blocks.LAVA));
        b.clear(-18, 1, -18, 18, 8, 18);
        // a central platform ringed by smaller ones, joined by slab paths, with a ledge to the south
        List<BlockPos> plats = new ArrayList<>();
        b.cyl(0, 0, -2, 0, 4, Build.s(Blocks.POLISHED_BASALT), false);
        for (int i = 0; i < 9; i++) {
            double a = i * Math.PI * 2 / 9;
            int x = (int) Math.round(Math.cos(a) * 10), z = (int) Math.round(Math.sin(a) * 10);
            if (z > 8) continue;                       // keep the approach ledge clear
            b.cyl(x, z, -2, 0, 2.5, Build.s(Blocks.BLACKSTONE), false);
            plats.add(c.offset(x, 0, z));
            int n = Math.max(Math.abs(x), Math.abs(z));
            for (int k = 3; k < n - 2; k++) b.set(x * k / n, 0, z * k / n, Blocks.POLISHED_BLACKSTONE_SLAB);
        }
        b.box(-3, -2, 13, 3, 3, 16, Build.s(Blocks.BASALT));
        b.box(-2, -2, 11, 2, 1, 12, Build.s(Blocks.BASALT));   // step up to the ledge
        // THE FOE: Obi-Wan when playing as Anakin, otherwise the fallen Anakin
        boolean asAnakin = "anakin".equals(ForceData.get(p).getHero())
                || "anakin".equals(ForceData.get(p).heroPick("ep3_mustafar"));
        for (ServerPlayer o : Party.around(p))
            o.teleportTo(l, c.getX() + 0.5, c.getY() + 1, c.getZ() - 2.5, Set.of(), 0, 0);
        Mob foe = asAnakin
                ? spawn(l, ModEntities.OBI_WAN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 3)), MobSpawnType.EVENT)
                : spawn(l, ModEntities.FALLEN_ANAKIN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 3)), MobSpawnType.EVENT);
        if (foe != null) {
            foe.addTag("swm_mustafar_foe");
            foe.setTarget(p);
            if (asAnakin) foe.setCustomName(Component.literal("\u00a7bObi-Wan Kenobi"));
        }
        for (ServerPlayer o : Party.around(p))
            o.sendSystemMessage(Component.literal(asAnakin
                    ? "\u00a7b[Obi-Wan] \u00a7f\"I have failed you, Anakin.\" \u00a77(The platforms are "
                    + "sinking: keep moving.)"
                    : "\u00a7c[Anakin] \u00a7f\"If you're not with me, then you're my enemy.\" "
                    + "\u00a77(The platforms are sinking: keep moving.)"));
        MUSTAFAR.put(p.getUUID(), new Mustafar(c, plats, l.getGameTime() + 200, null));
    }

    /** Sinks platforms one by one and ends the duel on the high ground at a quarter health. */
    private static void tickMustafar(ServerLevel l) {
        Iterator<Map.Entry<UUID, Mustafar>> it = MUSTAFAR.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Mustafar> en = it.next();
            ServerPlayer p = l.getServer().getPlayerList().getPlayer(en.getKey());
            Mustafar m = en.getValue();
            if (p == null || p.level() != l) { it.remove(); continue; }
            List<Mob> foes = l.getEntitiesOfClass(Mob.class,
                    new AABB(m.centre()).inflate(40),
                    e -> e.getTags().contains("swm_mustafar_foe"));
            if (foes.isEmpty()) { it.remove(); continue; }
            Mob foe = foes.get(0);
            if (l.getGameTime() >= m.next()) {
                if (m.warning() != null) {           // the warned platform sinks into the lava
                    new Build(l, m.warning()).cyl(0, 0, -2, 0, 2.5, Build.s(Blocks.LAVA), false);
                    l.playSound(null, m.warning(), SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 1, 0.6f);
                    m.plats().remove(m.warning());
                    m = new Mustafar(m.centre(), m.plats(), l.getGameTime() + 160, null);
                    en.setValue(m);
                } else if (!m.plats().isEmpty()) {
                    BlockPos pl = m.plats().get(l.random.nextInt(m.plats().size()));
                    new Build(l, pl).cyl(0, 0, 0, 0, 2.5, Build.s(Blocks.MAGMA_BLOCK), false);
                    m = new Mustafar(m.centre(), m.plats(), l.getGameTime() + 60, pl);
                    en.setValue(m);
                }
            }
            if (!foe.getTags().contains("swm_high_ground") && foe.getHealth() < foe.getMaxHealth() * 0.25f) {
                foe.addTag("swm_high_ground");
                foe.setNoAi(true);
                foe.setInvulnerable(true);
                boolean asAnakin = foe.getType() == ModEntities.OBI_WAN.get();
                Vec3 high = Vec3.atBottomCenterOf(m.centre().offset(0, 4, 14));
                Vec3 below = Vec3.atBottomCenterOf(m.centre().offset(0, 1, 8));
                if (asAnakin) foe.teleportTo(high.x, high.y, high.z);
                else {
                    foe.teleportTo(below.x, below.y, below.z);
                    for (ServerPlayer o : Party.around(p)) o.teleportTo(l, high.x, high.y, high.z, Set.of(), 180, 20);
                }
                for (ServerPlayer o : Party.around(p))
                    Dialogues.open(o, asAnakin ? "ep3_high_ground_anakin" : "ep3_high_ground");
            }
            if (foe.getTags().contains("swm_high_ground") && ForceData.get(p).getStoryProgress("mustafar_end") > 0) {
                l.sendParticles(ParticleTypes.FLAME, foe.getX(), foe.getY() + 1, foe.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
                foe.discard();
                Party.share(p, "the duel on Mustafar", o -> {
                    ForceData od = ForceData.get(o);
                    od.recordStoryProgress("kill_fallen_anakin", 1);
                    od.save(o);
                });
                it.remove();
            }
        }
    }

    // ======================================================================
    //  GOALS: reach a place, or pull every lever of a set
    // ======================================================================

    /** Reach-the-point objectives, per player. */
    private record Reach(ResourceKey<Level> world, Vec3 at, double r, String key,
                         String big, String small, Consumer<ServerPlayer> after) {}
    private static final Map<UUID, Reach> REACH = new HashMap<>();

    /** Lever objectives - a list of interact-targets, per player. */
    private record Levers(ResourceKey<Level> world, List<BlockPos> at, String key,
                          String big, String small, BiConsumer<ServerPlayer, BlockPos> onLever,
                          Consumer<ServerPlayer> after) {
        Levers(ResourceKey<Level> world, List<BlockPos> at, String key, String big, String small,
               BiConsumer<ServerPlayer, BlockPos> onLever) {
            this(world, at, key, big, small, onLever, null);
        }
    }
    private static final Map<UUID, Levers> LEVERS = new HashMap<>();

    private static BlockState floorLever() {
        return Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE,
                AttachFace.FLOOR);
    }

    private static void tickGoals(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Reach>> it = REACH.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Reach> en = it.next();
            Reach g = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null) { it.remove(); continue; }          // the goal is dropped on logout
            if (!p.level().dimension().equals(g.world())) continue;
            for (ServerPlayer o : Party.around(p))
                if (o.position().distanceTo(g.at()) <= g.r()) {
                    Party.share(p, g.big().toLowerCase(Locale.ROOT), m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress(g.key(), 1);
                        d.save(m);
                    });
                    title(p, g.big(), g.small());
                    it.remove();
                    if (g.after() != null) later(() -> g.after().accept(p));
                    break;
                }
        }
        Iterator<Map.Entry<UUID, Levers>> leverIt = LEVERS.entrySet().iterator();
        while (leverIt.hasNext()) {
            Map.Entry<UUID, Levers> en = leverIt.next();
            Levers g = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null) { leverIt.remove(); continue; }
            ServerLevel l = server.getLevel(g.world());
            if (l == null) continue;
            int on = 0;
            for (BlockPos b : g.at()) {
                BlockState st = l.getBlockState(b);
                if (st.is(Blocks.LEVER) && st.getValue(LeverBlock.POWERED)) on++;
            }
            if (on < g.at().size()) {
                if (on > 0 && p.level() == l)
                    p.displayClientMessage(Component.literal("\u00a7e" + on + " / " + g.at().size()), true);
                continue;
            }
            leverIt.remove();
            for (BlockPos b : g.at()) {
                l.setBlock(b, Blocks.AIR.defaultBlockState(), 3);
                if (g.onLever() != null) later(() -> g.onLever().accept(p, b));
            }
            Party.share(p, g.big().toLowerCase(Locale.ROOT), m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress(g.key(), 1);
                d.save(m);
            });
            title(p, g.big(), g.small());
            if (g.after() != null) later(() -> g.after().accept(p));
        }
    }

    private static void boom(ServerPlayer p, BlockPos b) {
        ServerLevel l = p.serverLevel();
        l.sendParticles(ParticleTypes.EXPLOSION_EMITTER, b.getX() + 0.5, b.getY() + 1, b.getZ() + 0.5,
                1, 0, 0, 0, 0);
        l.sendParticles(ParticleTypes.LARGE_SMOKE, b.getX() + 0.5, b.getY() + 2, b.getZ() + 0.5,
                30, 1, 2, 1, 0.05);
        l.playSound(null, b, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 2, 0.8f);
    }

    // ════════════════════════════════════════════════════════════
    // ESCAPE FROM CORELLIA. Ride a speeder to the checkpoint gate ahead,
    // with pursuing speeders behind you.
    // ════════════════════════════════════════════════════════════

    private static void corelliaEscape(ServerPlayer p, ServerLevel l) {
        vehicle(p, l, ModEntities.SPEEDER_BIKE.get(), 3);
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
        // The checkpoint gate, far ahead along the player's heading.
        BlockPos gate = ground(l, p.position().add(dir.scale(140)));
        var b = new com.pelvinor.world.structure.Build(l, gate);
        b.box(-5, 1, 0, -5, 7, 0, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        b.box(5, 1, 0, 5, 7, 0, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        b.box(-5, 8, 0, 5, 8, 0, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        b.box(-4, 0, -1, 4, 0, 1, com.pelvinor.world.structure.Build.s(Blocks.YELLOW_CONCRETE));
        b.set(0, 8, 0, net.minecraft.world.level.block.Blocks.REDSTONE_LAMP.defaultBlockState()
                .setValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT, true));
        for (int i = 0; i < 2 + Party.around(p).size(); i++) {
            com.pelvinor.entity.CraftEntity bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                    p.position().add(dir.scale(-25 - i * 6)).add(0, 2, 0), MobSpawnType.EVENT);
            if (bike != null) { bike.setCustomName(Component.literal("§7White Worm speeder")); bike.chase(p); }
        }
        Vec3 at = Vec3.atBottomCenterOf(gate.above());
        REACH.put(p.getUUID(), new Reach(ModDimensions.CORELLIA, at, 6,
                "corellia_escaped", "THROUGH THE CHECKPOINT", "...but the gate closes behind you. Qi'ra is still on the other side", null));
        waypointAt = at;
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Qi'ra] §fThey're right behind us - floor it! The spaceport's straight ahead! §7(Take the speeder.)"));
    }

    // ════════════════════════════════════════════════════════════
    // THE HEIST AT CONVEYEX. A train of four cars on a raised track; pull the
    // coupling lever to loose the coaxium car, then Cloud-Riders attack.
    // ════════════════════════════════════════════════════════════

    private static void conveyexHeist(ServerPlayer p, ServerLevel l) {
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
        BlockPos base = ground(l, p.position().add(dir.scale(14)));
        BlockPos c = new BlockPos(base.getX(), base.getY() + 18, base.getZ());
        var b = new com.pelvinor.world.structure.Build(l, c);
        b.box(-34, 0, -1, 34, 0, 1, com.pelvinor.world.structure.Build.s(Blocks.STONE_BRICKS));
        for (int x = -30; x <= 30; x += 10)
        b.box(x, -18, 0, x, -1, 0, com.pelvinor.world.structure.Build.s(Blocks.STONE_BRICKS));
        for (int y = -18; y <= 0; y++) b.set(-2, y, 2, Blocks.LADDER.defaultBlockState()
                .setValue(net.minecraft.world.level.block.LadderBlock.FACING, net.minecraft.core.Direction.SOUTH));
        b.box(-2, -18, 1, -2, 0, 1, com.pelvinor.world.structure.Build.s(Blocks.STONE_BRICKS));
        for (int car = 0; car < 4; car++) {
            int x0 = -30 + car * 15;
            boolean coax = car == 2;
            b.box(x0, 1, -2, x0 + 12, 4, 2, com.pelvinor.world.structure.Build.s(coax ? Blocks.LIGHT_GRAY_CONCRETE : Blocks.GRAY_CONCRETE));
            b.box(x0, 5, -2, x0 + 12, 5, 2, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
            if (coax) for (int x = x0 + 2; x <= x0 + 10; x += 4) {
                b.set(x, 3, -3, Blocks.SEA_LANTERN);
                b.set(x, 3, 3, Blocks.SEA_LANTERN);
                b.set(x, 6, 0, Blocks.LIGHT_BLUE_STAINED_GLASS); // the coaxium car's lights
            }
        }
        // Coupling chains between the cars.
        b.box(-3, 5, -1, -3, 5, 1, com.pelvinor.world.structure.Build.s(Blocks.CHAIN));
        b.box(12, 5, -1, 12, 5, 1, com.pelvinor.world.structure.Build.s(Blocks.CHAIN));
        BlockPos lever = c.offset(13, 6, 0); // just past the coaxium car
        l.setBlock(lever, floorLever(), 3);
        sceneTag = "swm_solo_vandor";
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            Mob m = spawn(l, ModEntities.STORMTROOPER.get(), Vec3.atBottomCenterOf(c.offset(-26 + i * 12, 6, 0)), MobSpawnType.EVENT);
            if (m != null) { m.setCustomName(Component.literal("§fRange Trooper")); m.setTarget(p); }
        }
        LEVERS.put(p.getUUID(), new Levers(l.dimension(), java.util.List.of(lever), "coaxium_stolen",
                "THE COAXIUM CAR IS LOOSE", "Then the Cloud-Riders come over the ridge", (pl, at) -> {
            var inner = new com.pelvinor.world.structure.Build(pl.serverLevel(), c);
            inner.box(0, 1, -3, 12, 6, 3, com.pelvinor.world.structure.Build.s(Blocks.AIR)); // clear the coaxium car
            pl.serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, c.getX() + 6, c.getY() - 4, c.getZ(), 40, 4, 6, 2, 0.05);
            sceneTag = "swm_solo_vandor";
            for (int j = 0; j < 2 + Party.around(pl).size(); j++) {
                Mob rider = near(pl, pl.serverLevel(), ModEntities.MANDALORIAN.get(), 12);
                if (rider != null) { rider.setCustomName(Component.literal("§cCloud-Rider")); rider.setTarget(pl); }
            }
            for (ServerPlayer member : Party.around(pl))
            member.sendSystemMessage(Component.literal("§6[Beckett] §fWe've got company! Cloud-Riders - Enfys Nest's crew. Hold them off!"));
        }));
        waypointAt = Vec3.atCenterOf(lever);
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Beckett] §fUp the ladder and onto the train. Third car's the coaxium - pull the coupling lever between the second and third cars."));
    }

    // ════════════════════════════════════════════════════════════
    // THE KESSEL RUN. Fly through a sequence of gates in an asteroid field
    // within a time limit, with a gravity well pulling at you.
    // ════════════════════════════════════════════════════════════

    private record Kessel(java.util.List<Vec3> gates, int gate, long start, Vec3 well, ResourceKey<Level> world, String chapter, int seconds, String key, String big, String small) {
        Kessel next() { return new Kessel(gates, gate + 1, start, well, world, chapter, seconds, key, big, small); }
    }
    private static final java.util.Map<UUID, Kessel> KESSEL = new java.util.HashMap<>();

    private static void kesselRun(ServerPlayer p, ServerLevel l) {
        if (!(p.getVehicle() instanceof com.pelvinor.entity.StarshipEntity)) {
            vehicle(p, l, ModEntities.FALCON.get(), 6);
        }
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        var r = l.random;
        java.util.List<Vec3> gates = new java.util.ArrayList<>();
        for (int k = 1; k <= 8; k++) {
            gates.add(p.position().add(dir.scale(k * 45)).add(side.scale(Math.sin(k * 1.4) * 30))
                    .add(0, Math.cos(k * 0.9) * 15, 0));
        }
        // The asteroid field around the gates, kept clear of the gates themselves.
        for (int k = 0; k < 60; k++) {
            Vec3 g = gates.get(r.nextInt(gates.size()));
            Vec3 at = g.add((r.nextDouble() - 0.5) * 70, (r.nextDouble() - 0.5) * 40, (r.nextDouble() - 0.5) * 50);
            if (gates.stream().anyMatch(x -> x.distanceTo(at) < 12)) continue;
            int rad = 1 + r.nextInt(4);
            var b = new com.pelvinor.world.structure.Build(l, BlockPos.containing(at));
            for (int y = -rad; y <= rad; y++) b.cyl(0, 0, y, y,
                    Math.sqrt(Math.max(0, rad * rad - y * y)),
                    com.pelvinor.world.structure.Build.s(r.nextBoolean() ? Blocks.TUFF : Blocks.BASALT), false);
        }
        Vec3 well = gates.get(5).add(side.scale(40)); // a gravity well off the line
        KESSEL.put(p.getUUID(), new Kessel(gates, 0, l.getGameTime(), well, ModDimensions.SPACE,
                "solo_kessel", 120, "kessel_run", "THE KESSEL RUN", "Call it twelve parsecs"));
        waypointAt = gates.get(0);
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Lando] §fThe coaxium will blow if we don't get it to Savareen fast. Fly the gates - and stay away from the Maw. §7(Eight gates, two minutes.)"));
    }

    private static void tickKessel(MinecraftServer server) {
        var it = KESSEL.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Kessel k = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null || !p.isAlive() || !p.level().dimension().equals(k.world())) {
                if (p != null) { ForceData d = ForceData.get(p); d.resetProgress("scene_" + k.chapter()); d.save(p); Beacons.clear(p, "run"); }
                it.remove(); continue;
            }
            ServerLevel l = p.serverLevel();
            long t = (l.getGameTime() - k.start()) / 20;
            if (t > k.seconds()) {
                p.sendSystemMessage(Component.literal("§cOut of time - you have to break off. §7(The run restages in a moment.)"));
                ForceData d = ForceData.get(p); d.resetProgress("scene_" + k.chapter()); d.save(p);
                Beacons.clear(p, "run"); it.remove(); continue;
            }
            net.minecraft.world.entity.Entity ship = p.getVehicle() != null ? p.getVehicle() : p;
            double dw = k.well() == null ? 1e9 : ship.position().distanceTo(k.well());
            if (dw < 60) {
                ship.setDeltaMovement(ship.getDeltaMovement().add(
                    k.well().subtract(ship.position()).normalize().scale(0.04 * (60 - dw) / 60)));
                ship.hurtMarked = true;
            }
            if (dw < 8) ship.hurt(l.damageSources().magic(), 4f); // into the Maw: ship damage
            if (l.getGameTime() % 10 == 0) Beacons.gates(p, "run", k.gates(), k.gate(), 7f,
                Beacons.CYAN, "Gate " + (k.gate() + 1) + "/" + k.gates().size(), ship.position());
            if (l.getGameTime() % 4 == 0 && k.well() != null)
                l.sendParticles(p, net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL, true,
                        k.well().x, k.well().y, k.well().z, 40, 8, 8, 8, 0.2);
            if (ship.position().distanceTo(k.gates().get(k.gate())) < 9) {
                int next = k.gate() + 1;
                if (next >= k.gates().size()) {
                    Party.share(p, k.big().toLowerCase(java.util.Locale.ROOT), member -> { ForceData d = ForceData.get(member); d.recordStoryProgress(k.key(), 1); d.save(member); });
                    title(p, k.big(), "In " + t + " seconds. " + k.small());
                    if (k.chapter().equals("arcade_kessel"))
                        com.pelvinor.world.Arcade.kesselTime(p, (int) t);
                    Beacons.clear(p, "run");
                    it.remove(); continue;
                }
                en.setValue(k.next());
                Beacons.gates(p, "run", k.gates(), next, 7f, Beacons.CYAN,
                    "Gate " + (next + 1) + "/" + k.gates().size(), ship.position());
            }
            p.displayClientMessage(Component.literal("§bGate " + (k.gate() + 1) + "/" + k.gates().size()
                + " §8| §f" + (k.seconds() - t) + "s" + (dw < 60 ? " §c(GRAVITY WELL!)" : "")), true);
        }
    }

    // ════════════════════════════════════════════════════════════
    // JEDHA - AMBUSH. Survive a two-minute defence, then everyone is sent
    // on to Eadu.
    // ════════════════════════════════════════════════════════════

    private static void jedhaAmbush(ServerPlayer p, ServerLevel l) {
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.JEDHA, "r1_jedha", l.getGameTime(), 0, 120,
                "jedha_ambush", "imperial", CampaignDirector::jedhaFalls,
                "§6Ambush §7- the partisans pull back in §f", "THE CONVOY IS BROKEN", "The ground starts to shake"));
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Cassian] §fIt's an ambush - not ours! Saw's people are hitting the convoy. Get to cover and stay alive!"));
    }

    private static void jedhaFalls(ServerPlayer p) {
        for (ServerPlayer member : Party.around(p)) {
            member.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.BLINDNESS, 60, 0, false, false));
            member.sendSystemMessage(Component.literal("§7The horizon lifts like a wave. Somewhere far off, the Death Star has fired. You run for the ship and don't look back."));
            com.pelvinor.world.dimension.PlanetTeleporter.travelTo(member, ModDimensions.EADU);
        }
    }

    // ════════════════════════════════════════════════════════════
    // EADU SABOTAGE. Pull three fuel-line levers in the rain while
    // stormtroopers hunt you.
    // ════════════════════════════════════════════════════════════

    private static void eaduSabotage(ServerPlayer p, ServerLevel l) {
        l.setWeatherParameters(0, 12000, true, true); // thunderstorm
        java.util.List<BlockPos> levers = new java.util.ArrayList<>();
        for (int k = 0; k < 3; k++) {
            double a = Math.toRadians(p.getYRot() + 90 + (k - 1) * 50);
            BlockPos g = ground(l, p.position().add(Math.cos(a) * 22, 0, Math.sin(a) * 22));
            var b = new com.pelvinor.world.structure.Build(l, g);
            b.box(-1, 1, -1, 1, 4, 1, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
            b.set(0, 5, 0, net.minecraft.world.level.block.Blocks.REDSTONE_LAMP.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT, true));
            b.set(2, 1, 0, Blocks.POLISHED_DEEPSLATE);
            BlockPos lv = g.offset(2, 2, 0);
            l.setBlock(lv, floorLever(), 3);
            levers.add(lv);
        }
        sceneTag = "swm_r1_eadu";
        for (int i = 0; i < 2 + Party.around(p).size(); i++) {
            Mob m = near(p, l, ModEntities.STORMTROOPER.get(), 16);
            if (m != null) m.setTarget(p);
        }
        LEVERS.put(p.getUUID(), new Levers(ModDimensions.EADU, levers, "eadu_sabotage",
                "THE FUEL LINES GO UP", "In the confusion, someone calls your name from the platform", (pl, at) -> {
            boom(pl, at);
        }));
        waypointAt = Vec3.atCenterOf(levers.get(1));
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[K-2SO] §fThere are three fuel lines on this pad. I calculate a 97.6% chance you'll be seen rigging them. §7(Pull all three levers.)"));
    }

    // ════════════════════════════════════════════════════════════
    // SCARIF. Hold the beach, then climb the spiral data tower and
    // reach the top to send the plans.
    // ════════════════════════════════════════════════════════════

    private static final java.util.Map<UUID, BlockPos> SCARIF_TOWER = new java.util.HashMap<>();

    private static void scarifBattle(ServerPlayer p, ServerLevel l) {
        BlockPos t = ground(l, p.position().add(net.minecraft.world.phys.Vec3.directionFromRotation(0, p.getYRot()).scale(26)));
        var b = new com.pelvinor.world.structure.Build(l, t);
        b.cyl(0, 0, 1, 28, 4.0, com.pelvinor.world.structure.Build.s(Blocks.LIGHT_GRAY_CONCRETE), true);
        b.clear(-1, 1, -4, 1, 3, -4); // doorway at the base
        // Spiral stair of top slabs at radius 2.
        for (int y = 1; y <= 27; y++) {
            double a = y * Math.PI / 6.0;
            int x = (int) Math.round(Math.cos(a) * 2), z = (int) Math.round(Math.sin(a) * 2);
            b.set(x, y, z, net.minecraft.world.level.block.Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.SlabBlock.TYPE, net.minecraft.world.level.block.state.properties.SlabType.TOP));
        }
        b.set(0, 28, 0, Blocks.AIR);
        b.set(1, 28, 0, Blocks.AIR);
        b.cyl(0, 0, 29, 29, 6.0, com.pelvinor.world.structure.Build.s(Blocks.WHITE_CONCRETE), false);
        b.cyl(0, 0, 30, 31, 2.0, com.pelvinor.world.structure.Build.s(Blocks.GRAY_CONCRETE), false);
        b.set(0, 32, 0, Blocks.LIGHTNING_ROD);
        SCARIF_TOWER.put(p.getUUID(), t.offset(0, 30, 0)); // read by scarifClimb once the defence ends
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.SCARIF, "r1_scarif", l.getGameTime(), 0, 90,
                "scarif_beach", "imperial", CampaignDirector::scarifClimb,
                "§6The beach §7- the vault team needs §f", "THE VAULT IS OPEN", "Climb the data tower. Get the plans to the dish"));
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Bodhi] §fThey're coming down the beach! Hold them off so Jyn and Cassian can reach the vault!"));
    }

    private static void scarifClimb(ServerPlayer p) {
        BlockPos top = SCARIF_TOWER.remove(p.getUUID());
        if (top == null) return;
        Vec3 at = Vec3.atBottomCenterOf(top);
        REACH.put(p.getUUID(), new Reach(ModDimensions.SCARIF, at, 4, "plans_sent",
                "TRANSMISSION SENT", "The plans are away. The shield gate is open - just long enough", pl -> {
            for (ServerPlayer member : Party.around(pl))
            member.sendSystemMessage(Component.literal("§7On the horizon, the Death Star rises over the sea. You don't stay to watch."));
        }));
        CompoundTag wp = ForceData.get(p).getWaypoint().copy();
        wp.putInt("X", top.getX()); wp.putInt("Y", top.getY()); wp.putInt("Z", top.getZ());
        for (ServerPlayer member : Party.around(p)) { ForceData d = ForceData.get(member); d.setWaypoint(wp.copy()); d.save(member); }
    }

    /** The door's jammed: timer before it opens, then run. */
    private record Hallway(long start, net.minecraft.world.entity.Mob vader) {}

    private static final java.util.Map<UUID, Hallway> HALLWAY = new java.util.HashMap<>();

    // ------------------------------------------------------------------ Rebels in Distress: the hallway
    /**
     * You carry the plans, the exit door is jammed, and something comes out of the dark behind you
     * while the door is forced open. Reach the exit to escape.
     */
    private static void hallway(ServerPlayer p, net.minecraft.server.level.ServerLevel ignored) {
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        if (space == null) return;
        ShipCorridor ship = ShipCorridor.PROFUNDITY;
        cleanup(space, "r1_hallway");
        ship.ensure(space);
        ship.exitDoor(space, false);                       // jammed shut
        Vec3 start = ship.door().add(6, 0, 0);
        // the party runs it, side by side
        int i = 0;
        for (ServerPlayer o : Party.around(p)) {
            Vec3 at = start.add(i * 1.5, 0, (i++ % 3) - 1);
            if (o.level() == space) o.teleportTo(space, at.x, at.y, at.z, Set.of(),
                    270f, 0f);
            else com.pelvinor.world.dimension.PlanetTeleporter.travelTo(o, ModDimensions.SPACE, at);
            o.sendSystemMessage(Component.literal("§6[Rebel trooper] §fThe door's jammed! Get the plans "
                    + "to the front - they're cutting through behind us!"));
        }
        HALLWAY.put(p.getUUID(), new Hallway(space.getGameTime(), null));
        waypointAt = ship.exit();
    }

    private static void tickHallway(net.minecraft.server.MinecraftServer server) {
        ServerLevel space = server.getLevel(ModDimensions.SPACE);
        if (space == null) { HALLWAY.clear(); return; }
        ShipCorridor ship = ShipCorridor.PROFUNDITY;
        java.util.Iterator<Map.Entry<UUID, Hallway>> it = HALLWAY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Hallway> en = it.next();
            Hallway h = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null || !p.isAlive() || p.level() != space) {
                if (p != null) { ForceData d = ForceData.get(p);
                    d.resetProgress("scene_r1_hallway"); d.save(p); }
                if (h.vader() != null) h.vader().discard();
                it.remove();
                continue;
            }
            long t = (space.getGameTime() - h.start()) / 20;
            // it comes through the door behind you, invulnerable, and advances slowly
            if (t == 4 && h.vader() == null) {
                ship.breach(space);                        // something's cutting through the walls
                space.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA,
                        ship.door().x, ship.door().y + 2, ship.door().z, 30, 0.2, 1.2, 1.2, 0.1);
                sceneTag = "swm_r1_hallway";
                net.minecraft.world.entity.Mob v = spawn(space, ModEntities.DARTH_VADER.get(),
                        ship.door().add(-1, 0, 0), net.minecraft.world.entity.MobSpawnType.EVENT);
                if (v != null) {
                    // it hunts the player and cannot be hurt
                    v.setInvulnerable(true);
                    v.setTarget(p);
                    net.minecraft.world.entity.ai.attributes.AttributeInstance spd =
                            v.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
                    if (spd != null) spd.setBaseValue(spd.getBaseValue() * 0.55);
                }
                for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(
                        Component.literal("§8In the dark behind you, a red blade ignites."));
                en.setValue(h = new Hallway(h.start(), v));
            }
            if (t == 14) {
                ship.exitDoor(space, true);                // the door opens
                title(p, "THE DOOR GIVES", "Run!");
            } else if (t < 14) {
                p.displayClientMessage(Component.literal("§cThe door's jammed §7- forcing it: §f"
                        + (14 - t) + "s"), true);
            }
            // once the door is open, reaching the exit ends the scene
            if (t >= 14 && p.position().distanceTo(ship.exit()) < 3) {
                Party.share(p, "the plans got away", o2 -> {
                    ForceData memberData = ForceData.get(o2);
                    memberData.recordStoryProgress("plans_escaped", 1);
                    memberData.save(o2);
                });
                title(p, "HOPE", "The plans are aboard the Princess's ship. It is already pulling away");
                cleanup(space, "r1_hallway");
                if (h.vader() != null) h.vader().discard();
                it.remove();
            }
        }
    }

    // ------------------------------------------------------------------ Kylo Ren and the First Order
    /** Spawns Kylo near the player, named, tagged and targeting them. */
    private static net.minecraft.world.entity.Mob kylo(ServerPlayer p, ServerLevel l, double dist) {
        net.minecraft.world.entity.Mob k = near(p, l, ModEntities.SITH_BOSS.get(), dist);
        if (k != null) { k.setCustomName(Component.literal("§cKylo Ren")); k.addTag("swm_kylo");
            k.setTarget(p); }
        return k;
    }

    private static void firstOrder(net.minecraft.world.entity.Mob m) {
        if (m != null) m.setCustomName(Component.literal("First Order Stormtrooper"));
    }

    // ------------------------------------------------------------------ Rey: Niima Outpost -> the ship
    /** The outpost is under attack - hold out, then take the freighter waiting nearby. */
    private static void niimaOutpost(ServerPlayer p, ServerLevel l) {
        vehicle(p, l, ModEntities.FALCON.get(), 10);       // someone left this lying around
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.JAKKU, "ep7_jakku", l.getGameTime(), 0, 60,
                "niima_escape", "imperial", CampaignDirector::falconEscape,
                "§6Niima Outpost §7- get to the ship in §f", "TO THE SHIP",
                "That one's garbage! ...The garbage'll do"));
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Rey] §fThey're bombing the outpost - stay with me! §7(Hold out, then take the old "
                + "freighter waiting nearby.)"));
    }

    private static void falconEscape(ServerPlayer p) {
        net.minecraft.server.level.ServerLevel l = p.serverLevel();
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        java.util.List<Vec3> gates = new java.util.ArrayList<>();
        // seven gates weaving ahead of the player
        for (int k = 1; k <= 7; k++) {
            Vec3 g = p.position().add(dir.scale(k * 40)).add(side.scale(Math.sin(k * 1.2) * 25));
            BlockPos gr = ground(l, g);
            gates.add(new Vec3(g.x, gr.getY() + 8 + (k % 3) * 4, g.z));        // different heights
            if (k % 2 == 0) {   // every other gate gets a wreck arching over the path
                Build b = new Build(l, gr);
                b.box(-10, 15, -3, 10, 16, 3, Build.s(Blocks.LIGHT_GRAY_CONCRETE));    // the top beam
                b.box(-10, 1, -3, -10, 14, 3, Build.s(Blocks.GRAY_CONCRETE));          // left wing strut
                b.box(10, 1, -3, 10, 14, 3, Build.s(Blocks.GRAY_CONCRETE));            // right wing strut
            }
        }
        KESSEL.put(p.getUUID(), new Kessel(gates, 0, l.getGameTime(), null,
                ModDimensions.JAKKU, "ep7_jakku", 90, "falcon_escape",
                "THE FALCON FLIES", "Through the graveyard, and out"));
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Finn] §fTIEs on our tail! Fly low - through the wrecks! §7(Seven gates in "
                + "ninety seconds.)"));
    }

    // ------------------------------------------------------------------ Rey: Maz's castle, the Saber
    /** Hold the castle until the Resistance arrives, then go down to the cellar. */
    private static void mazCastle(ServerPlayer p, ServerLevel l) {
        BlockPos cellar = ground(l, p.position().add(
                Vec3.directionFromRotation(0, p.getYRot()).scale(12)));
        Build b = new Build(l, cellar);
        b.box(-3, -6, -3, 3, -1, 3, Build.s(Blocks.STONE_BRICKS));                      // the cellar
        b.box(-2, -5, -2, 2, -2, 2, Build.s(Blocks.AIR));
        for (int y = -5; y <= 0; y++)                                                   // a ladder up
            b.set(0, y, -2, Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING,
                            net.minecraft.core.Direction.SOUTH));
        b.set(0, 0, -2, Blocks.AIR);
        b.set(0, -5, 1, Blocks.CHEST);
        b.set(0, -3, 2, Blocks.LANTERN);
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.TAKODANA, "ep7_takodana",
                l.getGameTime(), 0, 80, "castle_defended", "imperial",
                pl -> REACH.put(pl.getUUID(), new Reach(ModDimensions.TAKODANA,
                        Vec3.atBottomCenterOf(cellar.offset(0, -5, 0)), 2.5, "skywalker_saber",
                        "THE SABER", "Voices. A corridor that isn't there. It has been waiting "
                        + "for you", null)),
                "§6Maz's castle §7- the Resistance arrives in §f", "THE RESISTANCE ARRIVES",
                "Something downstairs is calling to you"));
        waypointAt = net.minecraft.world.phys.Vec3.atBottomCenterOf(cellar);
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Maz] §fThe First Order is here. Fight - and when it's quiet, go down to the "
                + "cellar. There's a box you should open."));
    }

    // ------------------------------------------------------------------ Han & Finn: Starkiller Base
    /** Drop the shield with a lever, then blow the oscillator with three charges. */
    private static void starkillerBase(ServerPlayer p, ServerLevel l) {
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        // the control panel for the shield
        BlockPos panel = ground(l, p.position().add(dir.scale(12)));
        new Build(l, panel).box(0, 1, 0, 0, 2, 0, Build.s(Blocks.BLACK_CONCRETE));
        // the shield lever sits on top of the panel
        BlockPos shield = panel.offset(0, 3, 0);
        l.setBlock(shield, floorLever(), 3);
        // the oscillator: a tower with three charges set around it
        BlockPos osc = ground(l, p.position().add(dir.scale(40)));
        Build ob = new Build(l, osc);
        ob.cyl(0, 0, 1, 14, 4, Build.s(Blocks.GRAY_CONCRETE), true);
        ob.cyl(0, 0, 15, 16, 6, Build.s(Blocks.BLACK_CONCRETE), false);
        java.util.List<BlockPos> charges = new java.util.ArrayList<>();
        for (int k = 0; k < 3; k++) {
            double a = k * Math.PI * 2 / 3;
            BlockPos c = osc.offset((int) Math.round(Math.cos(a) * 6), 1,
                    (int) Math.round(Math.sin(a) * 6));
            new Build(l, c).set(0, 0, 0, Blocks.POLISHED_DEEPSLATE);
            charges.add(c.above());         // the three targets to click
        }
        sceneTag = "swm_ep7_starkiller";
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            net.minecraft.world.entity.Mob m  = near(p, l, ModEntities.STORMTROOPER.get(), 14);
            firstOrder(m);
            if (m != null) m.setTarget(p);
        }
        LEVERS.put(p.getUUID(), new Levers(ModDimensions.STARKILLER, java.util.List.of(shield),
                "shield_down", "THE SHIELD IS DOWN", "Now the oscillator - plant the charges",
                (pl, at) -> {
                    for (BlockPos c : charges) pl.serverLevel().setBlock(c, floorLever(), 3);
                    LEVERS.put(pl.getUUID(), new Levers(ModDimensions.STARKILLER, charges,
                            "oscillator_blown", "THE OSCILLATOR GOES UP",
                            "And in the trees, someone is waiting", (q, at2) -> {
                                boom(q, at2);
                                // the first charge brings Kylo
                                if (charges.indexOf(at2) == 0) {
                                    sceneTag = "swm_ep7_starkiller";
                                    kylo(q, q.serverLevel(), 10);
                                }
                            }));
                }));
        waypointAt = Vec3.atCenterOf(shield);
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Han] §fFind the shield controls - then we blow the oscillator. §7(A lever by "
                + "the hangar, then three charges round the tower.)"));
    }

    // ------------------------------------------------------------------ Luke: Ahch-To, the island
    /** Luke waits on the island; climb to the stone at the top and meditate. */
    private static void ahchTo(ServerPlayer p, ServerLevel l) {
        // Luke stands ahead of the player, facing them, and cannot be hurt
        net.minecraft.world.entity.Mob luke = actor(l, ModEntities.LUKE.get(),
                net.minecraft.world.phys.Vec3.atBottomCenterOf(ground(l, ahead(p, 8))), 180f);
        if (luke != null) luke.setInvulnerable(true);
        BlockPos stone = ground(l, p.position().add(Vec3.directionFromRotation(0, p.getYRot()).scale(22)));
        new Build(l, stone).box(-1, 1, -1, 1, 1, 1, Build.s(Blocks.CHISELED_STONE_BRICKS));
        REACH.put(p.getUUID(), new Reach(ModDimensions.AHCH_TO,
                Vec3.atBottomCenterOf(stone.above(2)), 2.5, "island_meditated",
                "THE FORCE", "Breathe. Just breathe. Now - reach out", pl -> {
                    for (ServerPlayer o : Party.around(pl)) Dialogues.open(o, "ep8_luke_lesson");
                }));
        waypointAt = Vec3.atBottomCenterOf(stone.above(2));
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§a[Luke] §fYou came all this way. Fine. Climb to the stone at the top of the "
                + "island and sit. §7(Then we'll talk.)"));
    }

    // ------------------------------------------------------------------ Rose: Canto Bight
    /** Ride a fathier out with the stampede while the police give chase. */
    private static void fathierStampede(ServerPlayer p, ServerLevel l) {
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        // the player's own mount, right beside them
        net.minecraft.world.entity.Mob mine = spawn(l, ModEntities.FATHIER.get(),
                net.minecraft.world.phys.Vec3.atBottomCenterOf(ground(l, ahead(p, 3)))
                        .add(0, 1, 0), net.minecraft.world.entity.MobSpawnType.SPAWN_EGG);
        if (mine != null) mine.removeTag("swm_campaign");   // not tagged as a campaign spawn
        sceneTag = "swm_ep8_canto";
        // the rest of the herd, sped up
        for (int i = 0; i < 6; i++) {
            net.minecraft.world.entity.Mob f = near(p, l, ModEntities.FATHIER.get(), 6 + i);
            if (f != null) f.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 1200, 1));
        }
        // police speeder bikes behind the player, giving chase
        for (int i = 0; i < 2 + Party.around(p).size(); i++) {
            com.pelvinor.entity.CraftEntity bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                    p.position().add(dir.scale(-20 - i * 6)).add(0, 2, 0),
                    net.minecraft.world.entity.MobSpawnType.EVENT);
            if (bike != null) { bike.setCustomName(Component.literal("§eCanto Bight police"));
                bike.chase(p); }
        }
        Vec3 out = Vec3.atBottomCenterOf(ground(l, p.position().add(dir.scale(160))).above());
        REACH.put(p.getUUID(), new Reach(ModDimensions.CANTONICA, out, 8, "fathier_escape",
                "THE STAMPEDE", "Through the casino, across the beach, and gone", null));
        waypointAt = out;
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Rose] §fLet them go! Get on - and ride! §7(Mount the fathier next to you "
                + "and ride for the hills the tracker points at.)"));
    }

    /** A scan: walk close to every marked spot to scan it. */
    private record Scan(ResourceKey<Level> world, List<Vec3> marks, java.util.Set<Integer> done,
                        String key, String big, String small, Consumer<ServerPlayer> after) {}

    private static final Map<UUID, Scan> SCANS = new HashMap<>();

    // ===================== Supremacy throne room =====================

    /** Throne room scene: Snoke falls and Kylo Ren fights beside the party against the Praetorian Guards. */
    private static void supremacy(ServerPlayer player, ServerLevel level) {
        BlockPos center = player.blockPosition();
        Build board = new Build(level, center);
        board.room(-12, -1, -12, 12, 12, 12,
                Build.s(Blocks.RED_CONCRETE), Build.s(Blocks.BLACK_CONCRETE), Build.s(Blocks.RED_CONCRETE));
        board.box(-4, 0, 7, 4, 0, 11, Build.s(Blocks.POLISHED_BLACKSTONE));
        board.box(-3, 1, 8, 3, 1, 11, Build.s(Blocks.BLACK_CONCRETE));
        board.box(-1, 2, 10, 1, 4, 10, Build.s(Blocks.GOLD_BLOCK));
        board.box(-2, 1, 5, -1, 3, 6, Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS));
        board.set(-1, 4, 5, Blocks.TINTED_GLASS);
        for (int rx = -10; rx <= 10; rx += 4) {
            board.box(rx, 0, -11, rx, 11, -11, Build.s(Blocks.BLACK_CONCRETE));
            board.set(rx, 11, 0, Blocks.SHROOMLIGHT);
        }
        for (ServerPlayer p : Party.around(player)) {
            p.teleportTo(level, center.getX() + 0.5, center.getY(), center.getZ() - 8.5, Set.of(), 0f, 0f);
        }
        Mob palpatine = actor(level, ModEntities.PALPATINE.get(), Vec3.atBottomCenterOf(center.offset(0, 2, 9)), 180f);
        if (palpatine != null) {
            palpatine.setCustomName(Component.literal("§6Supreme Leader Snoke"));
            palpatine.setInvulnerable(true);
            palpatine.addTag("swm_snoke");
        }
        sceneTag = "swm_ep8_throne";
        Mob ally = spawn(level, ModEntities.JEDI_BOSS.get(), Vec3.atBottomCenterOf(center.offset(2, 0, -3)), MobSpawnType.EVENT);
        if (ally != null) {
            ally.setCustomName(Component.literal("§cKylo Ren"));
            ally.setInvulnerable(true);
            ally.addTag("swm_kylo_ally");
        }
        int guards = 2 + Party.around(player).size();
        for (int i = 0; i < guards; i++) {
            Mob guard = spawn(level, ModEntities.JEDI_BOSS.get(),
                    Vec3.atBottomCenterOf(center.offset(-6 + i * 4, 0, 3)), MobSpawnType.EVENT);
            if (guard != null) {
                guard.setCustomName(Component.literal("§cElite Praetorian Guard"));
                guard.addTag("swm_praetorian");
                guard.setTarget(player);
                if (ally != null && i == 0) {
                    ally.setTarget(guard);
                }
            }
        }
        for (ServerPlayer p : Party.around(player)) {
            p.sendSystemMessage(Component.literal("§6[Supreme Leader Snoke] §e\"I see his mind, I see his every intent. Yes... he turns the lightsaber to strike true!\""));
            p.sendSystemMessage(Component.literal("§7Snoke slumps on his golden throne, cut in half by Skywalker's blue blade!"
                    + " Kylo Ren catches the saber and stands back-to-back with you as the Praetorian Guards charge!"));
        }
        if (palpatine != null) {
            level.sendParticles(ParticleTypes.SMOKE, palpatine.getX(), palpatine.getY() + 1.0, palpatine.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
            palpatine.discard();
        }
        PRAETORIANS.add(player.getUUID());
    }

    private static final Set<UUID> PRAETORIANS = new HashSet<>();

    // ===================== Scene recipes =====================

    private static String str(JsonObject a, String k, String d) { return a.has(k) ? a.get(k).getAsString() : d; }

    private static int num(JsonObject a, String k, int d) { return a.has(k) ? a.get(k).getAsInt() : d; }

    private static void recipeScene(ServerPlayer player, ServerLevel level) {
        recipe(player, level, sceneArgs.deepCopy(), sceneTag.substring(4));
    }

    /**
     * Runs a scene from a JSON recipe.
     * Kinds:
     *   flight    - fly through a course of gates before the clock runs out
     *   gauntlet  - clear enemy waves along a ship corridor
     *   defence   - hold out against waves; troops: droids|snow|imperial|clones|<entity id>
     *   scan      - visit a ring of markers
     *   duel      - fight a boss, on a small arena outside space
     *   levers    - pull the levers while guards attack (guards = extra spawns nearby)
     *   reach     - reach a marked point
     * Common: key (objective id), title, subtitle, say (party message), then (follow-up recipe),
     *         dialogue (stored on the duel boss), distance/radius/count/seconds per kind.
     */
    private static void recipe(ServerPlayer player, ServerLevel level, JsonObject a, String chapter) {
        sceneTag = "swm_" + chapter;
        String key = str(a, "key", chapter + "_done");
        String title = str(a, "title", "DONE");
        String sub = str(a, "subtitle", "");
        Consumer<ServerPlayer> then = a.has("then") ? p -> recipe(p, p.serverLevel(), a.getAsJsonObject("then"), chapter) : null;
        if (a.has("say")) {
            for (ServerPlayer p : Party.around(player)) p.sendSystemMessage(Component.literal(a.get("say").getAsString()));
        }
        Vec3 flat = Vec3.directionFromRotation(0f, player.getYRot()).normalize();
        switch (str(a, "kind", "")) {
            case "flight" -> {
                if (!(player.getVehicle() instanceof StarshipEntity)) {
                    vehicle(player, level, mobType(str(a, "ship", "pelvinor:falcon")), 6.0);
                }
                Vec3 side = new Vec3(-flat.z, 0.0, flat.x);
                List<Vec3> gates = new ArrayList<>();
                boolean inSpace = level.dimension().equals(ModDimensions.SPACE);
                for (int i = 1; i <= num(a, "gates", 7); i++) {
                    Vec3 g = player.position().add(flat.scale(i * 40)).add(side.scale(Math.sin(i * 1.3) * 25.0));
                    gates.add(inSpace ? g.add(0.0, Math.cos(i * 0.9) * 15.0, 0.0)
                            : new Vec3(g.x, ground(level, g).getY() + 10 + i % 3 * 4, g.z));
                }
                KESSEL.put(player.getUUID(), new Kessel(gates, 0, level.getGameTime(), null,
                        level.dimension(), chapter, num(a, "seconds", 100), key, title, sub));
            }
            case "gauntlet" -> {
                ShipCorridor ship = ShipCorridor.ALL.stream()
                        .filter(s -> s.id.equals(str(a, "ship", "invisible_hand"))).findFirst()
                        .orElse(ShipCorridor.INVISIBLE_HAND);
                List<List<Supplier<? extends EntityType<? extends Mob>>>> waves = new ArrayList<>();
                for (JsonElement we : a.getAsJsonArray("waves")) {
                    List<Supplier<? extends EntityType<? extends Mob>>> wave = new ArrayList<>();
                    for (JsonElement e : we.getAsJsonArray()) {
                        String id = e.getAsString();
                        wave.add(() -> mobType(id));
                    }
                    waves.add(wave);
                }
                gauntlet(player, ship, chapter, waves, key, null, str(a, "intro", "§7Fight your way to the far end."));
                Gauntlet g = GAUNTLETS.get(player.getUUID());
                if (g != null) {
                    GAUNTLETS.put(player.getUUID(), new Gauntlet(g.ship(), g.chapter(), g.waves(), g.wave(),
                            g.since(), g.alive(), g.doneKey(), g.dest(), then));
                }
            }
            case "defence" -> DEFENCES.put(player.getUUID(),
                    new Defence(level.dimension(), chapter, level.getGameTime(), 0, num(a, "seconds", 90),
                            key, str(a, "troops", "imperial"), then, str(a, "bar", "§6Hold out §7- "), title, sub));
            case "scan" -> {
                int count = num(a, "count", 4);
                int radius = num(a, "radius", 20);
                List<Vec3> marks = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    double theta = Math.toRadians(player.getYRot() + 90f) + i * Math.PI * 2 / count
                            + 0.3;
                    BlockPos g = ground(level, player.position().add(
                            Math.cos(theta) * radius * (0.6 + i % 2 * 0.4), 0, Math.sin(theta) * radius * (0.6 + i % 2 * 0.4)));
                    Build m = new Build(level, g);
                    m.box(-1, 0, -1, 1, 0, 1, Build.s(Blocks.CHISELED_DEEPSLATE));
                    m.set(0, 0, 0, Blocks.SEA_LANTERN);
                    m.set(0, 1, 0, Blocks.AMETHYST_CLUSTER);
                    m.set(-1, 1, -1, Blocks.DEEPSLATE_TILE_WALL);
                    m.set(1, 1, 1, Blocks.DEEPSLATE_TILE_WALL);
                    marks.add(Vec3.atCenterOf(g.above()));
                }
                SCANS.put(player.getUUID(), new Scan(level.dimension(), marks, new HashSet<>(), key, title, sub, then));
                point(player, marks.get(0), chapter);
            }
            case "duel" -> {
                EntityType<? extends Mob> type = mobType(str(a, "boss", "pelvinor:sith_boss"));
                int dist = num(a, "distance", 10);
                if (!level.dimension().equals(ModDimensions.SPACE)) {
                    BlockPos spot = ground(level, ahead(player, dist));
                    Build arena = new Build(level, spot.below());
                    arena.cyl(0, 0, 0, 0, 6.0, Build.s(Blocks.POLISHED_DEEPSLATE), false);
                    for (int i = 0; i < 4; i++) {
                        double ang = i * Math.PI / 2 + Math.PI / 4;
                        int x = (int) Math.round(Math.cos(ang) * 5), z = (int) Math.round(Math.sin(ang) * 5);
                        arena.box(x, 1, z, x, 3, z, Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS));
                        arena.set(x, 4, z, Blocks.SOUL_LANTERN);
                    }
                }
                Mob boss = type == null ? null
                        : level.dimension().equals(ModDimensions.SPACE)
                                ? spawn(level, type, player.position().add(flat.scale(num(a, "distance", 5))), MobSpawnType.EVENT)
                                : near(player, level, type, dist);
                if (boss == null) return;
                if (a.has("name")) boss.setCustomName(Component.literal(a.get("name").getAsString()));
                boss.addTag("swm_recipe_duel");
                boss.setTarget(player);
                CompoundTag tag = boss.getPersistentData();
                tag.putString("SwmKey", key);
                tag.putString("SwmTitle", title);
                tag.putString("SwmSub", sub);
                tag.putString("SwmChapter", chapter);
                tag.putFloat("SwmAt", a.has("at") ? a.get("at").getAsFloat() : 0.25F);
                tag.putString("SwmLine", str(a, "line", ""));
                if (a.has("then")) tag.putString("SwmThen", a.getAsJsonObject("then").toString());
                if (a.has("dialogue")) tag.putString("SwmDialogue", a.get("dialogue").getAsString());
            }
            case "levers" -> {
                int count = num(a, "count", 3);
                int radius = num(a, "radius", 18);
                List<BlockPos> levers = new ArrayList<>();
                double center = Math.toRadians(player.getYRot() + 90f);
                for (int i = 0; i < count; i++) {
                    double theta = center + (i - (count - 1) / 2.0) * 0.9;
                    BlockPos g = ground(level, player.position().add(Math.cos(theta) * radius, 0, Math.sin(theta) * radius));
                    Build rig = new Build(level, g);
                    rig.box(-1, 0, -1, 1, 0, 1, Build.s(Blocks.POLISHED_BLACKSTONE));
                    rig.box(-1, 1, -1, 0, 3, 1, Build.s(Blocks.POLISHED_DEEPSLATE));
                    rig.box(0, 1, 0, 0, 3, 0, Build.s(Blocks.COPPER_BLOCK));
                    rig.set(0, 4, 0, Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
                    rig.set(0, 5, 0, Blocks.LIGHTNING_ROD);
                    rig.set(1, 1, 0, Blocks.POLISHED_DEEPSLATE);
                    BlockPos leverPos = g.offset(1, 2, 0);
                    level.setBlock(leverPos, floorLever(), 3);
                    levers.add(leverPos);
                }
                EntityType<? extends Mob> guard = mobType(str(a, "guard", "pelvinor:stormtrooper"));
                for (int i = 0; i < num(a, "guards", 2) + Party.around(player).size() - 1; i++) {
                    if (guard == null) break;
                    Mob g = near(player, level, guard, 14.0);
                    if (g != null) g.setTarget(player);
                }
                LEVERS.put(player.getUUID(), new Levers(level.dimension(), levers, key, title, sub, CampaignDirector::boom, then));
                point(player, Vec3.atCenterOf(levers.get(count / 2)), chapter);
            }
            case "reach" -> {
                BlockPos spot = ground(level, player.position().add(flat.scale(num(a, "distance", 60))));
                if (!a.has("marker") || a.get("marker").getAsBoolean()) {
                    Build obelisk = new Build(level, spot);
                    obelisk.box(-2, 0, -2, 2, 0, 2, Build.s(Blocks.POLISHED_DEEPSLATE));
                    obelisk.box(-1, 0, -1, 1, 0, 1, Build.s(Blocks.IRON_BLOCK));
                    obelisk.set(0, 0, 0, Blocks.SEA_LANTERN);
                    obelisk.set(0, 1, 0, Blocks.LIGHT_BLUE_STAINED_GLASS);
                    for (int cx : new int[] {-2, 2})
                        for (int cz : new int[] {-2, 2}) {
                            obelisk.box(cx, 1, cz, cx, 3, cz, Build.s(Blocks.IRON_BARS));
                            obelisk.set(cx, 4, cz, Blocks.END_ROD);
                        }
                    obelisk.box(0, 2, 0, 0, 5, 0, Build.s(Blocks.IRON_BARS));
                    obelisk.set(0, 6, 0, Blocks.SEA_LANTERN);
                }
                Vec3 where = Vec3.atBottomCenterOf(spot.above());
                REACH.put(player.getUUID(), new Reach(level.dimension(), where, num(a, "radius", 4), key, title, sub, then));
                point(player, where, chapter);
            }
            default -> PelviNor.LOGGER.error("Scene recipe for {}: unknown kind '{}'", chapter, str(a, "kind", ""));
        }
    }

    public static void kesselTrial(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (!(player.getVehicle() instanceof StarshipEntity)) {
            vehicle(player, level, ModEntities.FALCON.get(), 6.0);
        }
        Vec3 flat = Vec3.directionFromRotation(0f, player.getYRot()).normalize();
        Vec3 side = new Vec3(-flat.z, 0.0, flat.x);
        List<Vec3> gates = new ArrayList<>();
        Vec3 base = player.position();
        for (int i = 1; i <= 8; i++) {
            gates.add(base.add(flat.scale(i * 45)).add(side.scale(Math.sin(i * 1.4) * 30.0))
                    .add(0.0, Math.cos(i * 0.9) * 15.0, 0.0));
        }
        // Gravity well off to the side of the sixth gate.
        Vec3 maw = gates.get(5).add(side.scale(40.0));
        KESSEL.put(player.getUUID(), new Kessel(gates, 0, level.getGameTime(), maw, ModDimensions.SPACE,
                "arcade_kessel", 150, "arcade_kessel", "TIME TRIAL", "Kessel Run"));
    }

    /** Recipe linter - returns the problems found; an empty list means the recipe is good. */
    public static List<String> checkRecipe(JsonObject a) {
        List<String> bad = new ArrayList<>();
        String kind = str(a, "kind", "");
        if (!Set.of("defence", "reach", "levers", "duel", "flight", "gauntlet", "scan").contains(kind)) bad.add("unknown kind '" + kind + "'");
        if (kind.equals("gauntlet")) {
            if (!a.has("waves")) {
                bad.add("gauntlet: no waves");
            } else {
                for (var w : a.getAsJsonArray("waves"))
                    for (var e : w.getAsJsonArray())
                        if (mobType(e.getAsString()) == null) bad.add("gauntlet: unknown entity " + e.getAsString());
            }
            if (ShipCorridor.ALL.stream().noneMatch(s -> s.id.equals(str(a, "ship", "invisible_hand"))))
                bad.add("gauntlet: unknown ship " + str(a, "ship", ""));
        }
        if (a.has("dialogue") && Dialogues.get(a.get("dialogue").getAsString()) == null)
            bad.add(kind + ": unknown dialogue " + a.get("dialogue").getAsString());
        if (!a.has("key")) bad.add(kind + ": no key");
        String troops = str(a, "troops", "imperial");
        if (kind.equals("defence") && (troops.contains(":")
                ? mobType(troops) == null
                : !Set.of("droids", "snow", "imperial", "clones").contains(troops)))
            bad.add("unknown troops " + troops);
        for (String k : new String[] {"boss", "guard", "ship"})
            if (a.has(k) && !(k.equals("ship") && kind.equals("gauntlet")) && mobType(a.get(k).getAsString()) == null)
                bad.add(kind + ": unknown entity " + a.get(k).getAsString());
        if (a.has("then")) bad.addAll(checkRecipe(a.getAsJsonObject("then")));
        return bad;
    }

    /** The story keys a plan records when it completes (itself plus any chain). */
    public static List<String> recipeKeys(JsonObject a) {
        List<String> keys = new ArrayList<>();
        if (a.has("key")) keys.add(a.get("key").getAsString());
        if (a.has("then")) keys.addAll(recipeKeys(a.getAsJsonObject("then")));
        return keys;
    }

    private static EntityType<? extends Mob> mobType(String id) {
        return (EntityType) BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).orElse(null);
    }

    /** Point the whole party's waypoint at a spot. */
    private static void point(ServerPlayer p, Vec3 at, String chapter) {
        net.minecraft.nbt.CompoundTag wp = ForceData.get(p).getWaypoint().copy();
        wp.putString("Quest", chapter);
        wp.putString("Dim", p.level().dimension().location().toString());
        wp.putInt("X", (int) Math.floor(at.x));
        wp.putInt("Y", (int) Math.floor(at.y));
        wp.putInt("Z", (int) Math.floor(at.z));
        for (ServerPlayer o : Party.around(p)) {
            ForceData d = ForceData.get(o);
            d.setWaypoint(wp.copy());
            d.save(o);
        }
    }

    private static void tickScans(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Scan>> it = SCANS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            var sc = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null) { it.remove(); continue; }
            if (!p.level().dimension().equals(sc.world())) continue;
            for (int i = 0; i < sc.marks().size(); i++) {
                if (sc.done().contains(i)) continue;
                Vec3 m = sc.marks().get(i);
                p.serverLevel().sendParticles(p, ParticleTypes.GLOW, true, m.x, m.y + 0.5, m.z, 3, 0.2, 0.3, 0.2, 0.01);
                if (Party.around(p).stream().noneMatch(o -> o.position().distanceTo(m) < 2.5)) continue;
                sc.done().add(i);
                p.serverLevel().playSound(null, BlockPos.containing(m),
                        SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 1.4f);
                p.displayClientMessage(Component.literal(
                        "§b⟐ Scanned " + sc.done().size() + "/" + sc.marks().size()), true);
                int next = -1;
                for (int k = 0; k < sc.marks().size(); k++) if (!sc.done().contains(k)) { next = k; break; }
                if (next >= 0) point(p, sc.marks().get(next), ForceData.get(p).getWaypoint().getString("Quest"));
            }
            if (sc.done().size() < sc.marks().size()) continue;
            it.remove();
            Party.share(p, sc.big().toLowerCase(java.util.Locale.ROOT), o -> {
                ForceData d = ForceData.get(o);
                d.recordStoryProgress(sc.key(), 1);
                d.save(o);
            });
            title(p, sc.big(), sc.small());
            if (sc.after() != null) CampaignDirector.later(() -> sc.after().accept(p));
        }
    }

    /** Recipe duels: bring the tagged mob below its health threshold to complete the step. */
    private static void tickRecipeDuels(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            for (Mob m : p.serverLevel().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40),
                    e -> e.getTags().contains("swm_recipe_duel"))) {
                CompoundTag t = m.getPersistentData();
                if (m.getHealth() > m.getMaxHealth() * t.getFloat("SwmAt")) continue;
                m.removeTag("swm_recipe_duel");
                p.serverLevel().sendParticles(ParticleTypes.CLOUD, m.getX(), m.getY() + 1, m.getZ(),
                        20, 0.4, 0.8, 0.4, 0.05);
                String key = t.getString("SwmKey");
                String line = t.getString("SwmLine");
                String then = t.getString("SwmThen");
                String chapter = t.getString("SwmChapter");
                if (!line.isEmpty()) for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(line));
                Party.share(p, t.getString("SwmTitle").toLowerCase(java.util.Locale.ROOT), o -> {
                    ForceData d = ForceData.get(o);
                    QuestManager.record(d, key, 1);
                    d.save(o);
                });
                title(p, t.getString("SwmTitle"), t.getString("SwmSub"));
                m.discard();
                if (!then.isEmpty()) CampaignDirector.later(() -> recipe(p, p.serverLevel(),
                        com.google.gson.JsonParser.parseString(then).getAsJsonObject(), chapter));
                String talk = t.getString("SwmDialogue");
                if (!talk.isEmpty()) for (ServerPlayer o : Party.around(p)) Dialogues.open(o, talk);
            }
        }
    }

    /** Break the Praetorian Guard, then hear Kylo Ren's offer. */
    private static void tickPraetorians(MinecraftServer server) {
        java.util.Iterator<java.util.UUID> it = PRAETORIANS.iterator();
        while (it.hasNext()) {
            ServerPlayer p = server.getPlayerList().getPlayer(it.next());
            if (p == null) { it.remove(); continue; }
            if (!p.serverLevel().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                    m -> m.getTags().contains("swm_praetorian")).isEmpty()) continue;
            Party.share(p, "the throne room", o -> {
                ForceData d = ForceData.get(o);
                d.recordStoryProgress("praetorians_defeated", 1);
                d.save(o);
            });
            for (ServerPlayer o : Party.around(p)) Dialogues.open(o, "ep8_kylo_offer");
            it.remove();
        }
    }

    /** Episode 8 defence: a stand on Crait, then an escape out the back of the mine. */
    private static void craitStand(ServerPlayer p, ServerLevel l) {
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        BlockPos exit = ground(l, p.position().add(dir.scale(-40)));
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.CRAIT, "ep8_crait", l.getGameTime(), 0, 120,
                "crait_held", "snow", pl -> {
            REACH.put(pl.getUUID(), new Reach(ModDimensions.CRAIT, Vec3.atBottomCenterOf(exit.above()), 6,
                    "crait_escape", "THE SPARK", "The Resistance lives. That's how we're going to win", null));
            for (ServerPlayer o : Party.around(pl))
                o.sendSystemMessage(Component.literal("§a[Luke] §fGo - follow the foxes out the back of the mine. I'll keep him busy."));
        }, "§6Crait §7- the Resistance escapes in §f", "THE LINE HELD", "Now get out - the back way"));
        waypointAt = Vec3.atBottomCenterOf(exit.above());
        for (ServerPlayer o : Party.around(p))
            o.sendSystemMessage(Component.literal("§6[Poe] §fWalkers on the salt! Hold the trench - buy them time!"));
    }

    /** Episode 9 chase: speeder bikes across Pasaana, with jet troopers behind. */
    private static void pasaanaChase(ServerPlayer p, ServerLevel l) {
        vehicle(p, l, ModEntities.SPEEDER_BIKE.get(), 3);
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            var bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                    p.position().add(dir.scale(-(24 + i * 6))).add(0, 2, 0), MobSpawnType.EVENT);
            if (bike == null) continue;
            bike.setCustomName(Component.literal("§fJet trooper"));
            bike.chase(p);
        }
        Vec3 out = Vec3.atBottomCenterOf(ground(l, p.position().add(dir.scale(180))).above());
        REACH.put(p.getUUID(), new Reach(ModDimensions.PASAANA, out, 8, "pasaana_chase",
                "THE SINKING FIELDS", "The ground opens - and drops you into the tunnels below", null));
        waypointAt = out;
        for (ServerPlayer o : Party.around(p))
            o.sendSystemMessage(Component.literal("§6[Poe] §fThey're on us - everybody on a speeder! Head for the canyon!"));
    }

    /** Episode 9 night: Babu's workshop goes up, then Kijimi has to be held. */
    private static void kijimiNight(ServerPlayer p, ServerLevel l) {
        BlockPos babu = ground(l, p.position().add(Vec3.directionFromRotation(0, p.getYRot()).scale(20)));
        var b = new com.pelvinor.world.structure.Build(l, babu);
        b.room(-3, 1, -3, 3, 7, 3, com.pelvinor.world.structure.Build.s(Blocks.STONE_BRICKS),
                com.pelvinor.world.structure.Build.s(Blocks.DARK_OAK_PLANKS),
                com.pelvinor.world.structure.Build.s(Blocks.DEEPSLATE_TILES));
        b.clear(0, 1, -3, 0, 2, -3);
        b.set(0, 1, 1, Blocks.CRAFTING_TABLE);
        b.set(0, 4, 0, Blocks.LANTERN);
        Vec3 at = Vec3.atBottomCenterOf(babu.offset(0, 1, 0));
        REACH.put(p.getUUID(), new Reach(ModDimensions.KIJIMI, at, 2.5, "droid_memory", "THE DAGGER'S WORDS",
                "Babu Frik reads them out. Then the First Order is at the door", pl -> DEFENCES.put(pl.getUUID(),
                new Defence(ModDimensions.KIJIMI, "ep9_kijimi", pl.serverLevel().getGameTime(), 0, 60,
                        "kijimi_escape", "imperial", null, "§6Kijimi §7- the ship's ready in §f", "OFF KIJIMI",
                        "One last stop: the wreck on Kef Bir"))));
        waypointAt = at;
        for (ServerPlayer o : Party.around(p))
            o.sendSystemMessage(Component.literal("§6[Zorii] §fBabu's workshop is up the lane. Get in quick, curfew's on."));
    }

    /** Kylo Ren's duel on the wreckage of Kef Bir. */
    private static void kefBirDuel(ServerPlayer p, ServerLevel l) {
        l.setWeatherParameters(0, 6000, true, false);
        BlockPos c = ground(l, ahead(p, 12));
        var b = new com.pelvinor.world.structure.Build(l, c.below());
        b.box(-8, 0, -5, 8, 0, 5, com.pelvinor.world.structure.Build.s(Blocks.GRAY_CONCRETE));
        b.box(-6, 0, -3, 6, 0, 3, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        b.box(-8, 1, -5, -7, 4, -4, com.pelvinor.world.structure.Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(7, 1, 4, 8, 5, 5, com.pelvinor.world.structure.Build.s(Blocks.POLISHED_DEEPSLATE));
        var k = spawn(l, ModEntities.SITH_BOSS.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 2)), MobSpawnType.EVENT);
        if (k != null) {
            k.setCustomName(Component.literal("§cKylo Ren"));
            k.addTag("swm_kylo");
            k.addTag("swm_kef_bir");
            k.setTarget(p);
        }
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§c[Kylo Ren] §f\"You can't go back to her now... just like I can't.\" §7(Ocean waves crash over the shattered Death Star wreckage as you ignite your blade!)"));
    }

    /** Episode 9 finale: the Sith arena on Exegol, Palpatine and his troopers. */
    private static void exegol(ServerPlayer p, ServerLevel l) {
        BlockPos c = ground(l, ahead(p, 14));
        var b = new com.pelvinor.world.structure.Build(l, c.below());
        b.cyl(0, 0, 0, 0, 14, com.pelvinor.world.structure.Build.s(Blocks.POLISHED_BLACKSTONE), false);
        b.cyl(0, 0, 1, 3, 15, com.pelvinor.world.structure.Build.s(Blocks.BLACKSTONE), true);
        b.box(-3, 1, 6, 3, 2, 10, com.pelvinor.world.structure.Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-1, 3, 9, 1, 8, 10, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        for (int i = 0; i < 6; i++) { // ring of pillars with lanterns
            double a = i * Math.PI / 3;
            int mx = (int) Math.round(Math.cos(a) * 12), mz = (int) Math.round(Math.sin(a) * 12);
            b.box(mx, 1, mz, mx, 6, mz, com.pelvinor.world.structure.Build.s(Blocks.OBSIDIAN));
            b.set(mx, 7, mz, Blocks.SOUL_LANTERN);
        }
        var palp = spawn(l, ModEntities.PALPATINE.get(), Vec3.atBottomCenterOf(c.offset(0, 3, 7)), MobSpawnType.EVENT);
        if (palp != null) {
            palp.addTag("swm_exegol");
            palp.setTarget(p);
        }
        sceneTag = "swm_ep9_exegol";
        for (int i = 0; i < 2 + Party.around(p).size(); i++) {
            var m = near(p, l, ModEntities.STORMTROOPER.get(), 14);
            if (m != null) {
                m.setCustomName(Component.literal("§cSith Eternal Trooper"));
                m.setTarget(p);
            }
        }
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal("§5[Emperor Palpatine] §d\"Long have I waited... and now, your coming together is your undoing! I am ALL the Sith!\""));
            o.sendSystemMessage(Component.literal("§b[Voices of Past Jedi] §f\"Rise... Thousands of generations live in you now!\""));
        }
    }

    /** Starkiller duel: bring Kylo Ren to a quarter health and the ground splits between you. */
    private static void tickStarkillerDuel(ServerLevel l) {
        for (ServerPlayer p : l.players()) {
            for (Mob k : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40),
                    e -> e.getTags().contains("swm_kylo"))) {
                if (k.getHealth() > k.getMaxHealth() * 0.25f) continue;
                l.sendParticles(ParticleTypes.EXPLOSION, k.getX(), k.getY(), k.getZ(), 6, 2, 0.2, 2, 0);
                k.discard();
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("§7The ground splits open between you and Kylo Ren. "
                            + "Snow pours into the chasm, and the planet begins to come apart."));
                Party.share(p, "the snow forest", o -> {
                    ForceData d = ForceData.get(o);
                    d.recordStoryProgress("kylo_scarred", 1);
                    d.save(o);
                });
                title(p, "THE PLANET IS COMING APART", "Get to the Falcon");
            }
        }
    }

    /** Bringing the tagged foe low opens a dialogue choice instead of a killing blow. */
    private static void tickSequelChoices(ServerLevel l, String tag, String dialogue, float at) {
        for (ServerPlayer p : l.players()) {
            for (Mob m : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40),
                    e -> e.getTags().contains(tag))) {
                if (!m.getTags().contains("swm_asked") && m.getHealth() < m.getMaxHealth() * at) {
                    m.addTag("swm_asked");
                    m.setNoAi(true);
                    m.setInvulnerable(true);
                    for (ServerPlayer o : Party.around(p)) Dialogues.open(o, dialogue);
                }
                else if (m.getTags().contains("swm_asked") && ForceData.get(p).getStoryProgress(
                        dialogue.equals("ep9_kef_bir_choice") ? "kef_bir_duel" : "exegol_victory") > 0) {
                    l.sendParticles(ParticleTypes.END_ROD, m.getX(), m.getY() + 1, m.getZ(),
                            30, 0.4, 0.8, 0.4, 0.05);
                    m.discard();
                }
            }
        }
    }

    /** Boarding action: the Princess's ship in orbit, the party armed and placed inside it. */
    private static void tantiveBoarding(ServerPlayer p, ServerLevel l) {
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        if (space == null) return;
        cleanup(space, "ep4_tantive");
        com.pelvinor.world.structure.TantiveIV.ensure(space);
        Vec3 start = com.pelvinor.world.structure.TantiveIV.at(com.pelvinor.world.structure.TantiveIV.START);
        int i = 0;
        for (ServerPlayer o : Party.around(p)) {
            ensureArmed(o);
            Vec3 at = start.add(0, 0, (i++ % 3) - 1);
            if (o.level() == space) o.teleportTo(space, at.x, at.y, at.z, Set.of(), 270, 0);
            else PlanetTeleporter.travelTo(o, ModDimensions.SPACE, at);
            o.setYRot(270);
        }
        sceneTag = "swm_ep4_tantive";
        // Rebel defenders at the breach so the party has people to fight beside.
        Vec3 door = com.pelvinor.world.structure.TantiveIV.at(com.pelvinor.world.structure.TantiveIV.DOOR);
        for (int z : new int[]{-2, 2}) {
            var rebel = spawn(space, ModEntities.CLONE_TROOPER.get(), door.add(10, 0, z), MobSpawnType.EVENT);
            if (rebel != null) {
                rebel.setCustomName(Component.literal("§9Rebel Fleet Trooper"));
                rebel.addTag("swm_rebel_defender");
                rebel.setInvulnerable(true);
            }
        }
        Vec3 pod = com.pelvinor.world.structure.TantiveIV.at(com.pelvinor.world.structure.TantiveIV.POD);
        var leia = actor(space, ModEntities.LEIA.get(), pod.add(-6, 0, -2), 90);
        if (leia != null) {
            leia.setCustomName(Component.literal("§bPrincess Leia Organa"));
            leia.addTag("swm_tantive_leia");
        }
        var r2 = actor(space, ModEntities.R2D2.get(), pod.add(-4, 0, -1), 270);
        var c3po = actor(space, ModEntities.C3PO.get(), pod.add(-4, 0, 1), 270);
        if (r2 != null) r2.addTag("swm_tantive_droid");
        if (c3po != null) c3po.addTag("swm_tantive_droid");
        INTRO_DONE.remove(p.getUUID());
        TANTIVE.put(p.getUUID(), new Tantive(0, space.getGameTime(), new java.util.ArrayList<>(), crawlJustPlayed));
        waypointAt = pod;
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal("§9[Captain Antilles] §fThey've shut down the main reactor! "
                    + "Imperial boarding party cutting through the primary airlock — form up on the barricades!"));
            o.sendSystemMessage(Component.literal("§6[C-3PO] §e\"Did you hear that? Next thing you know they'll be "
                    + "blasting right through that door! This is madness!\""));
        }
    }

    // ═══ EPISODE IV: ABOARD THE TANTIVE ═══
    private static void tickTantive(MinecraftServer server) {
        ServerLevel space = server.getLevel(ModDimensions.SPACE);
        if (space == null) { TANTIVE.clear(); return; }
        Iterator<Map.Entry<UUID, Tantive>> it = TANTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Tantive> en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            Tantive t = en.getValue();
            if (p == null || !p.isAlive() || p.level() != space) {
                cleanup(space, "ep4_tantive");
                if (p != null) {
                    ForceData d = ForceData.get(p);
                    d.resetProgress("scene_ep4_tantive");
                    d.recordStoryProgress("scene_ep4_tantive", (int) Math.max(1, space.getGameTime() - RESTAGE + 900));
                    d.save(p);
                }
                it.remove();
                continue;
            }
            t.alive().removeIf(m -> !m.isAlive());
            long now = space.getGameTime();
            sceneTag = "swm_ep4_tantive";
            Vec3 door = TantiveIV.at(TantiveIV.DOOR).add(2, 0, 0);
            int extra = Party.around(p).size() - 1;
            // The intro holds the breach back until it is finished or
            // 240 ticks have passed.
            boolean introOver = !t.waitIntro() || INTRO_DONE.contains(p.getUUID())
                    || now - t.since() > 240;
            // Sparks at the airlock before the breach.
            if (t.stage() == 0) {
                space.sendParticles(ParticleTypes.LAVA, door.x - 2, door.y + 1.5, door.z,
                        8, 0.1, 0.8, 0.8, 0.05);
            }
            // Keep the current wave on the player.
            if (!t.alive().isEmpty()) {
                for (Mob m : t.alive()) {
                    if (m.getTarget() == null || !m.getTarget().isAlive()) m.setTarget(p);
                    if (m.distanceToSqr(p) > 25) m.getNavigation().moveTo(p, 1.15);
                }
                // Rebel defenders engage the first living boarder.
                for (Mob g : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                        m -> m.getTags().contains("swm_rebel_defender"))) {
                    g.setTarget(t.alive().get(0));
                }
            }
            if (t.stage() == 0 && introOver
                    && now - t.since() > 40) {
                INTRO_DONE.remove(p.getUUID());
                if (t.waitIntro()) { // intro just ended: one more short beat before the breach
                    en.setValue(new Tantive(0, now, t.alive(), false));
                    continue;
                }
                // Breach: boarders through the airlock.
                TantiveIV.breach(space);
                space.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                        door.x - 2, door.y + 2, door.z, 1, 0, 0, 0, 0);
                space.sendParticles(ParticleTypes.LARGE_SMOKE,
                        door.x, door.y + 1.5, door.z, 40, 1.5, 1, 1.5, 0.04);
                space.playSound(null, BlockPos.containing(door), SoundEvents.GENERIC_EXPLODE.value(),
                        net.minecraft.sounds.SoundSource.HOSTILE, 2.0F, 0.8F);
                for (int i = 0; i < 4 + extra; i++) {
                    trooper(space, ModEntities.STORMTROOPER.get(), door, p, t.alive());
                }
                title(p, "THE TANTIVE IV", "Stormtroopers through the airlock!");
                en.setValue(new Tantive(1, now, t.alive(), false));
            } else if (t.stage() == 1 && t.alive().isEmpty()) {
                // Second wave: more stormtroopers plus a commander.
                for (int i = 0; i < 4 + extra; i++) {
                    trooper(space, ModEntities.STORMTROOPER.get(), door, p, t.alive());
                }
                trooper(space, ModEntities.TROOPER_COMMANDER.get(), door, p, t.alive());
                for (ServerPlayer recipient : Party.around(p)) {
                    recipient.sendSystemMessage(Component.literal("§b[Princess Leia] §f\"Help me, "
                            + "Obi-Wan Kenobi. You're my only hope.\" §7In the side passage, "
                            + "Princess Leia slips the Death Star plans into R2-D2!"));
                    recipient.sendSystemMessage(Component.literal("§9[Captain Antilles] §f"
                            + "Second wave through the breach! Cover the droids and fall back "
                            + "toward the escape pods!"));
                }
                // Leia has left with the plans: remove her.
                for (Mob leia : space.getEntitiesOfClass(Mob.class,
                        p.getBoundingBox().inflate(48),
                        m -> m.getTags().contains("swm_tantive_leia"))) {
                    leia.discard();
                }
                en.setValue(new Tantive(2, now, t.alive(), false));
            } else if (t.stage() == 2 && t.alive().isEmpty()) {
                // Corridor held: Vader boards.
                Party.share(p, "held the corridor", o -> {
                    ForceData od = ForceData.get(o);
                    od.recordStoryProgress("tantive_defended", 1);
                    od.save(o);
                });
                Mob vader = spawn(space, ModEntities.DARTH_VADER.get(), door, MobSpawnType.EVENT);
                if (vader != null) {
                    vader.setInvulnerable(true);
                    vader.addTag("swm_unstoppable");
                    vader.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120 * 100, 1, false, false));
                    vader.setTarget(p);
                    vader.setCustomName(Component.literal("§4Darth Vader"));
                }
                space.playSound(null, BlockPos.containing(door), ModSounds.VADER_BREATH.get(), net.minecraft.sounds.SoundSource.HOSTILE, 2F, 1F);
                for (ServerPlayer recipient : Party.around(p)) {
                    recipient.sendSystemMessage(Component.literal("§4[Darth Vader] §c\"Tear this "
                            + "ship apart until you've found those plans! And bring me the "
                            + "passengers, I want them alive!\""));
                    recipient.sendSystemMessage(Component.literal("§6[C-3PO] §e\"R2, where are you "
                            + "going?! That's restricted—wait for me!\" §7(Board the escape pod "
                            + "at the aft bay!)"));
                }
                title(p, "DARTH VADER", "You can't fight him. Run for the escape pods!");
                en.setValue(new Tantive(3, now, t.alive(), false));
            } else if (t.stage() == 3) {
                // Run for the escape pod; Vader hurts anyone in reach once a second.
                Vec3 pod = TantiveIV.at(TantiveIV.POD);
                int dist = (int) Math.round(p.position().distanceTo(pod));
                p.displayClientMessage(Component.literal("§aEscape Pod Bay Open! §e➔ Board the Escape Pod (" + dist + "m east)"), true);
                for (Mob v : space.getEntitiesOfClass(Mob.class,
                        p.getBoundingBox().inflate(4), m -> m.getTags().contains("swm_unstoppable"))) {
                    if (now % 20 == 0) p.hurt(v.damageSources().mobAttack(v), 3F);
                }
                if (p.position().distanceTo(pod) < 4.5) {
                    escapePod(p, space);
                    it.remove();
                }
            }
        }
    }

    private static void trooper(ServerLevel l, EntityType<? extends Mob> type,
                                Vec3 door, ServerPlayer target, List<Mob> alive) {
        Mob m = spawn(l, type, door.add(l.random.nextDouble() * 3, 0, (l.random.nextDouble() - 0.5) * 4), MobSpawnType.EVENT);
        if (m != null) {
            AttributeInstance fr = m.getAttribute(Attributes.FOLLOW_RANGE);
            if (fr != null) fr.setBaseValue(64.0);
            m.setTarget(target);
            m.getNavigation().moveTo(target, 1.15);
            alive.add(m);
        }
    }

    private static void escapePod(ServerPlayer p, ServerLevel space) {
        List<ServerPlayer> party = Party.around(p);
        for (ServerPlayer o : party) {
            ForceData d = ForceData.get(o);
            d.recordStoryProgress("tantive_escaped", 1);
            d.save(o);
        }
        cleanup(space, "ep4_tantive");
        for (ServerPlayer o : party) {
            o.sendSystemMessage(Component.literal("§7The pod blasts clear of the corvette. "
                    + "Nobody fires on it: no life signs aboard, as far as the Empire can tell..."));
            // The pod lands the party on Tatooine.
            PlanetTeleporter.travelTo(o, ModDimensions.TATOOINE);
        }
    }

    // ═══ EPISODE V: THE WAMPA'S CAVE ═══
    private static void wampaCave(ServerPlayer p, ServerLevel l) {
        BlockPos c = ground(l, ahead(p, 24));
        SetPieces.iceCave(new Build(l, c));
        for (ServerPlayer o : Party.around(p)) {
            o.teleportTo(l, c.getX() + 5.5, c.getY() + 1, c.getZ() + 2.5, Set.of(), 180F, 0F);
            o.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0, false, false));
            o.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2, false, false));
            o.sendSystemMessage(Component.literal("§7You come to upside down in an ice cave, "
                    + "your head pounding. Something big is eating in the dark."));
        }
        Mob w = actor(l, ModEntities.WAMPA.get(), Vec3.atBottomCenterOf(c.offset(-4, 1, -2)), 90F);
        if (w != null) w.addTag("swm_wampa_sleeping");
        WAMPA.put(p.getUUID(), new long[]{l.getGameTime(), c.getX(), c.getY(), c.getZ()});
        waypointAt = Vec3.atBottomCenterOf(c.offset(0, 1, -11));
    }

    // Per player: scene start time and the cave's x, y, z.
    private static final Map<UUID, long[]> WAMPA = new HashMap<>();

    // ═══ EPISODE V: THE BATTLE OF HOTH ═══
    // A snowspeeder, then a trench to hold while the transports get away.
    private static void battleOfHoth(ServerPlayer p, ServerLevel l) {
        vehicle(p, l, ModEntities.SNOWSPEEDER.get(), 8);
        BlockPos c = ground(l, ahead(p, 12));
        Build b = new Build(l, c);
        int r = 12;
        for (int x = -r; x <= r; x++) {
            b.box(x, -2, -1, x, 0, 1, Build.s(Blocks.AIR));
            b.set(x, -3, 0, Blocks.PACKED_ICE);
            b.box(x, 1, 2, x, 1, 2, Build.s(Blocks.SNOW_BLOCK));
        }
        for (int x = -10; x <= 10; x += 10) b.set(x, 2, 2, Blocks.IRON_BLOCK); // barriers
        near(p, l, ModEntities.AT_AT.get(), 60);
        near(p, l, ModEntities.AT_AT.get(), 70);
        // The defence loop spawns the waves and judges survival.
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.HOTH, "ep5_hoth", l.getGameTime(), 0, 180,
                "hoth_evacuated", "snow", null, "§bEvacuation §7- transports away in §f",
                "THE LAST TRANSPORT IS AWAY", "Now the walkers. Snowspeeders, harpoons, tow cables!"));
        for (ServerPlayer recipient : Party.around(p)) {
            recipient.sendSystemMessage(Component.literal("§6[General Rieekan] §fThe first transport is away. Hold the trench until the rest are clear - three minutes!"));
        }
    }

    private static void tickHoth(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Defence>> it = DEFENCES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Defence> en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            Defence df = en.getValue();
            if (p == null || !p.isAlive() || !p.level().dimension().equals(df.world())) {
                if (p != null) {
                    ForceData d = ForceData.get(p);
                    d.resetProgress("scene_" + df.chapter());
                    d.save(p);
                }
                it.remove();
                continue;
            }
            ServerLevel l = p.serverLevel();
            long t = (l.getGameTime() - df.start()) / 20;
            if (t >= df.seconds()) {
                // Survived the whole engagement: complete it for the party.
                Party.share(p, df.doneTitle().toLowerCase(Locale.ROOT), o -> {
                    ForceData od = ForceData.get(o); od.recordStoryProgress(df.doneKey(), 1); od.save(o);
                });
                title(p, df.doneTitle(), df.doneSub());
                it.remove();
                // Hand off to the follow-up scene, if any.
                if (df.after() != null) later(() -> df.after().accept(p));
                continue;
            }
            // Next wave every 40s (up to the time limit), scaled to the party and set on the player;
            // heavies from the third wave on.
            if (t >= df.wave() * 40L && df.wave() < df.seconds() / 40 + 1) {
                sceneTag = "swm_" + df.chapter();
                int w = df.wave();
                for (int i = 0; i < 3 + w + Party.around(p).size() - 1; i++) { // +1 droid/trooper per added defender
                    EntityType<? extends Mob> type = df.troops().contains(":") ? mobType(df.troops())
                        : df.droids() ? (i % 3 == 2 ? ModEntities.SUPER_BATTLE_DROID.get() : ModEntities.BATTLE_DROID.get())
                        : df.troops().equals("clones") ? ModEntities.CLONE_TROOPER.get() : ModEntities.STORMTROOPER.get();
                    if (type == null) break;
                    Mob m = near(p, l, type, 22);
                    if (m instanceof CloneTrooperEntity c) c.executeOrder66(); // clones in a wave turn hostile
                    if (m != null) { if (df.troops().equals("snow")) m.setCustomName(Component.literal("Snowtrooper")); m.setTarget(p); }
                }
                if (w >= 2) {
                    EntityType<? extends Mob> type = df.troops().contains(":") ? mobType(df.troops())
                        : df.droids() ? ModEntities.DROIDEKA.get() : df.troops().equals("snow") ? ModEntities.AT_ST.get()
                        : df.troops().equals("clones") ? ModEntities.TROOPER_COMMANDER.get() : ModEntities.DEATH_TROOPER.get();
                    for (int k = 0; k < (df.troops().equals("imperial") ? 2 : 1) && type != null; k++) {
                        Mob heavy = near(p, l, type, 30);
                        if (heavy != null) heavy.setTarget(p);
                    }
                }
                en.setValue(df.nextWave());
            }
            p.displayClientMessage(Component.literal(df.bar() + (df.seconds() - t) + "s"), true);
        }
    }

    // ═══ THE ASTEROID FIELD ═══
    private static void asteroidField(ServerPlayer p, ServerLevel l) {
        if (!(p.getVehicle() instanceof StarshipEntity)) {
            vehicle(p, l, ModEntities.FALCON.get(), 6);
        }
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        RandomSource r = l.random;
        // The field: a swarm of boulders on the flight line.
        for (int k = 0; k < 28; k++) {
            Vec3 at = p.position().add(dir.scale(60 + r.nextInt(160)))
                .add((r.nextDouble() - 0.5) * 120, (r.nextDouble() - 0.5) * 60, (r.nextDouble() - 0.5) * 120);
            int rad = 2 + r.nextInt(5);
            Build b = new Build(l, BlockPos.containing(at));
            for (int y = -rad; y <= rad; y++) {
                b.cyl(0, 0, y, y, Math.sqrt(Math.max(0, rad * rad - y * y)),
                    Build.s(r.nextBoolean() ? Blocks.STONE : Blocks.ANDESITE), false);
            }
        }
        // The cover: a big one at the far end with a real hollow in it.
        BlockPos big = BlockPos.containing(p.position().add(dir.scale(240)));
        SetPieces.asteroidCave(new Build(l, big), 16);
        ASTEROID.put(p.getUUID(), big);
        // TIE pack off the stern.
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            Vec3 at = p.position().add(dir.scale(-70)).add((r.nextDouble() - 0.5) * 40, (r.nextDouble() - 0.5) * 20, (r.nextDouble() - 0.5) * 40);
            TieFighterEntity tie = spawn(l, ModEntities.TIE_FIGHTER.get(), at, MobSpawnType.EVENT);
            if (tie != null) tie.chase(p);
        }
        waypointAt = Vec3.atCenterOf(big);
        for (ServerPlayer recipient : Party.around(p)) recipient.sendSystemMessage(Component.literal(
            "§6[Han] §fThey'd be crazy to follow us into an asteroid field. §7(Fly into the big hollow asteroid at the far end.)"));
    }
    private static final Map<UUID, BlockPos> ASTEROID = new HashMap<>();

    // ═══ THE SUNKEN STARFIGHTER ═══
    private static void sunkenXwing(ServerPlayer p, ServerLevel l) {
        BlockPos c = ground(l, ahead(p, 10));
        // Sunk nose-down into the ground, frozen in place.
        net.minecraft.world.entity.Mob x = spawn(l, ModEntities.REPUBLIC_STARFIGHTER.get(),
            Vec3.atBottomCenterOf(c).add(0, -1.6, 0), MobSpawnType.EVENT);
        if (x != null) { x.setNoAi(true); x.setNoGravity(true); x.addTag("swm_sunk_xwing"); x.setXRot(14); }
    }

     private static void episodeVStory(ServerPlayer p, ServerLevel level, ForceData d) {
        // After the wampa ambush: getting out of its cave.
        long[] w = WAMPA.get(p.getUUID());
        if (w != null && level.dimension().equals(ModDimensions.HOTH)) {
            Vec3 c = new Vec3(w[1] + 0.5, w[2] + 1, w[3] + 0.5);
            // Wake the sleeping wampa once the silent-escape window has passed.
            if (level.getGameTime() - w[0] > 100) {
                for (Mob m : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(24),
                        e -> e.getTags().contains("swm_wampa_sleeping"))) {
                    m.removeTag("swm_wampa_sleeping");
                    m.setNoAi(false);
                    m.setTarget(p);
                    p.sendSystemMessage(Component.literal("§7The wampa turns from its meal and looks straight at you."));
                }
            }
            // Escaped once far enough from the cave, or once the wampa is gone.
            boolean wampaGone = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                    e -> e.getType() == ModEntities.WAMPA.get() && e.getTags().contains("swm_ep5_wampa")).isEmpty();
            if (level.getGameTime() - w[0] > 100 && (p.position().distanceTo(c) > 12 || wampaGone)) {
                Party.share(p, "out of the wampa's cave", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("wampa_escaped", 1); od.save(o); });
                title(p, "OUT OF THE CAVE", "Somewhere in the storm, a voice: \"Go to the Dagobah system...\"");
                WAMPA.remove(p.getUUID());
            }
        }
        // Asteroid chase: find the big one and hide behind it.
        BlockPos big = ASTEROID.get(p.getUUID());
        if (big != null && level.dimension().equals(ModDimensions.SPACE)
                && p.position().distanceTo(Vec3.atCenterOf(big)) < 12) {
            Party.share(p, "hid in the asteroid", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("asteroid_hidden", 1); od.save(o); });
            title(p, "THAT'S NO CAVE", "The TIEs lose you in the rocks. Set a course for Dagobah");
            ASTEROID.remove(p.getUUID());
        }
        // Dagobah: crouch still near the sunken X-wing to raise it with the Force.
        if (level.dimension().equals(ModDimensions.DAGOBAH) && open(d, "ep5_dagobah")
                && d.getStoryProgress("xwing_lifted") == 0) {
            for (Mob x : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(12),
                    e -> e.getTags().contains("swm_sunk_xwing"))) {
                // Focus resets if you move or stop crouching.
                boolean still = p.isShiftKeyDown() && p.getDeltaMovement().horizontalDistanceSqr() < 0.001;
                int focus = d.getStoryProgress("xwing_focus") + (still ? 1 : 0);
                if (!still && focus > 0) { d.resetProgress("xwing_focus"); d.save(p); continue; }
                if (!still) continue;
                d.recordStoryProgress("xwing_focus", 1);
                d.save(p);
                x.setPos(x.getX(), x.getY() + 0.5, x.getZ());
                level.sendParticles(ParticleTypes.SPLASH, x.getX(), x.getY(), x.getZ(), 30, 1.5, 0.3, 1.5, 0.1);
                if (focus == 1) p.sendSystemMessage(Component.literal("§a[Yoda] §fSize matters not. Feel it... the Force, around you, between you and the ship."));
                if (focus >= 6) {
                    x.setNoGravity(false); x.setNoAi(false); x.removeTag("swm_campaign");
                    Party.share(p, "lifted the X-wing", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("xwing_lifted", 1); od.save(o); });
                    title(p, "DO. OR DO NOT.", "The X-wing settles on the bank, dripping");
                }
            }
        }
        // Bespin: below 30% health Vader stops fighting and makes his offer;
        // once the duel is resolved he leaves.
        for (Mob v : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(24),
                e -> e.getTags().contains("swm_bespin"))) {
            if (v.getTags().contains("swm_offer_made")) {
                if (d.getStoryProgress("bespin_duel") > 0) {
                    v.discard();
                    title(p, "THE FALL", "Some truths hurt worse than a lost hand");
                }
                continue;
            }
            if (v.getHealth() < v.getMaxHealth() * 0.3f) {
                v.addTag("swm_offer_made");
                v.setInvulnerable(true);
                v.setNoAi(true);
                for (ServerPlayer nearby : Party.around(p))
                    Dialogues.open(nearby, "ep5_vader_offer");
            }
        }
    }

    // Episode VI story

    /** Builds the Endor shield bunker ahead of the player and spawns its guards, Ewok allies and log traps. */
    private static void shieldBunker(ServerPlayer p, ServerLevel level) {
        BlockPos c = ground(level, ahead(p, 30));
        Build b = new Build(level, c);
        b.foundation(-9, -9, 9, 9, Build.s(Blocks.STONE));
        b.clear(-9, 1, -9, 9, 10, 9);
        // The bunker: bare concrete inside, a moss roof on top.
        b.room(-6, 0, -5, 6, 6, 5,
                Build.s(Blocks.GRAY_CONCRETE), Build.s(Blocks.POLISHED_ANDESITE), Build.s(Blocks.GRAY_CONCRETE));
        b.box(-7, 6, -6, 7, 7, 6, Build.s(Blocks.MOSS_BLOCK));
        b.clear(-1, 1, -5, 1, 3, -5); // entrance
        // The door frame.
        b.box(-2, 1, -6, 2, 4, -6, Build.s(Blocks.IRON_BLOCK));
        b.clear(-1, 1, -6, 1, 3, -6);
        // The control lever: pulling it blows the bunker.
        b.box(-4, 1, 3, 4, 2, 4, Build.s(Blocks.LIGHT_GRAY_CONCRETE));
        b.set(0, 3, 3, Build.s(Blocks.LEVER).setValue(LeverBlock.FACE, AttachFace.FLOOR));
        for (int x = -3; x <= 3; x += 3)
            b.set(x, 3, 4, Blocks.REDSTONE_LAMP.defaultBlockState()
                    .setValue(RedstoneLampBlock.LIT, true));
        BUNKER.put(p.getUUID(), c);
        // Scout troopers on the approach, and a walker for the traps.
        for (int i = 0; i < 4 + Party.around(p).size(); i++) {
            Mob t = near(p, level, ModEntities.STORMTROOPER.get(), 18);
            if (t != null) { t.setCustomName(Component.literal("Scout trooper")); t.setTarget(p); }
        }
        Mob st = near(p, level, ModEntities.AT_ST.get(), 24);
        if (st != null) st.addTag("swm_trap_target");
        // Ewok allies beside the player.
        for (int i = 0; i < 5; i++) {
            Mob e = near(p, level, ModEntities.EWOK.get(), 6);
            if (e != null) e.addTag("swm_ewok_ally");
        }
        // Log traps on the approach path: a log on two fence posts, dropped onto a tagged walker that comes close.
        for (int[] t : new int[][]{{-8, -14}, {8, -18}}) {
            BlockPos at = ground(level, Vec3.atCenterOf(c.offset(t[0], 0, t[1])));
            new Build(level, at).box(0, 3, -1, 0, 3, 1, Build.s(Blocks.OAK_LOG));
            new Build(level, at).box(0, 0, -1, 0, 2, -1, Build.s(Blocks.OAK_FENCE));
            new Build(level, at).box(0, 0, 1, 0, 2, 1, Build.s(Blocks.OAK_FENCE));
            TRAPS.computeIfAbsent(p.getUUID(), k -> new ArrayList<>()).add(at);
        }
        waypointAt = Vec3.atBottomCenterOf(c.offset(0, 1, -6));
        for (ServerPlayer ally : Party.around(p))
            ally.sendSystemMessage(Component.literal("§6[Leia] §fThe shield generator's in there. Get inside and blow the controls. §7(The Ewoks have set log traps on the path - lure the walker past them.)"));
    }

    private static final Map<UUID, BlockPos> BUNKER = new HashMap<>();
    private static final Map<UUID, List<BlockPos>> TRAPS = new HashMap<>();

    /** Death Star II: carves a duct ahead of the player to the reactor core and sends TIEs after the party. */
    private static void reactorRun(ServerPlayer p, ServerLevel level) {
        // Put the player in the Falcon unless already in a ship.
        if (!(p.getVehicle() instanceof StarshipEntity)) vehicle(p, level, ModEntities.FALCON.get(), 6);
        // A straight square duct with iron ribs, carved along the player's facing.
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        BlockPos start = BlockPos.containing(p.position().add(dir.scale(40)));
        int steps = 90;
        // Carve along the dominant horizontal axis.
        boolean alongX = Math.abs(dir.x) > Math.abs(dir.z);
        int sx = alongX ? (int) Math.signum(dir.x) : 0, sz = alongX ? 0 : (int) Math.signum(dir.z);
        for (int k = 0; k < steps; k++) {
            BlockPos at = start.offset(sx * k, 0, sz * k);
            Build b = new Build(level, at);
            for (int u = -5; u <= 5; u++) for (int v = -5; v <= 5; v++) {
                if (Math.abs(u) >= 5 || Math.abs(v) >= 5) // shell
                    b.set(alongX ? 0 : u, v, alongX ? u : 0,
                            k % 6 == 0 ? Blocks.IRON_BLOCK : Blocks.GRAY_CONCRETE);
            }
            if (k % 15 == 7) b.box(alongX ? 0 : -4, -1, alongX ? -4 : 0,
                    alongX ? 0 : 4, -1, alongX ? 4 : 0, Build.s(Blocks.IRON_BARS)); // floor grate
        }
        // The reactor past the end of the duct.
        BlockPos core = start.offset(sx * (steps + 10), 0, sz * (steps + 10));
        Build cb = new Build(level, core);
        // The reactor shell, layer by layer, with a lit shaft through its middle.
        for (int y = -8; y <= 8; y++)
            cb.cyl(0, 0, y, y, Math.sqrt(Math.max(0, 81 - y * y)) + 3, Build.s(Blocks.GRAY_CONCRETE), true);
        cb.cyl(0, 0, -6, 6, 2, Build.s(Blocks.SHROOMLIGHT), false);
        // The core: two exhaust port blocks.
        cb.set(0, 0, 0, ModBlocks.EXHAUST_PORT.get().defaultBlockState());
        cb.set(0, 1, 0, ModBlocks.EXHAUST_PORT.get().defaultBlockState());
        REACTORS.add(core);
        // TIE fighters come in behind the party.
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            TieFighterEntity tie = spawn(level, ModEntities.TIE_FIGHTER.get(),
                    p.position().add(dir.scale(-60)).add(i * 6, 0, 0), MobSpawnType.EVENT);
            if (tie != null) tie.chase(p);
        }
        waypointAt = Vec3.atCenterOf(core);
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Lando] §fWe're in! Follow the duct to the main reactor and hit the core with a charged shot (hold LMB). Then get out!"));
    }

    private static final Set<BlockPos> REACTORS = new HashSet<>();

    private static void episodeVIStory(ServerPlayer p, ServerLevel level, ForceData d) {
        // Tatooine: lead the player to Jabba's palace gate and open its dialogue there.
        if (level.dimension().equals(ModDimensions.TATOOINE) && open(d, "ep6_palace")
                && d.getStoryProgress("dialogue_ep6_palace_gate") == 0) {
            StructureState st = StructureState.get(level);
            if (st.arrival != null && st.extra.getBoolean("JabbaPalace")) {
                BlockPos gate = ground(level, Vec3.atCenterOf(st.arrival.offset(-110, 0, 110)));
                if (p.distanceToSqr(Vec3.atCenterOf(gate)) < 100) Dialogues.open(p, "ep6_palace_gate");
                else pointAt(p, "ep6_palace", level, gate, "the gates of Jabba's palace");
            }
        }
        // The barge is cleared once no guard on it is left alive.
        if (level.dimension().equals(ModDimensions.TATOOINE) && open(d, "ep6_barge")
                && d.getStoryProgress("barge_cleared") == 0 && d.getStoryProgress("scene_ep6_barge") > 0
                && level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                        m -> m.getTags().contains("swm_barge_guard") && m.isAlive()).isEmpty()) {
            Party.share(p, "cleared the sail barge", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("barge_cleared", 1); od.save(o); });
            title(p, "THE BARGE IS YOURS", "Point the deck guns at the sky and get clear");
        }
        // Endor: the lever blows the bunker, the log traps drop onto the walker.
        BlockPos bunker = BUNKER.get(p.getUUID());
        if (bunker != null && level.dimension().equals(ModDimensions.ENDOR)) {
            BlockState lever = level.getBlockState(bunker.offset(0, 3, 3));
            if (lever.getBlock() instanceof LeverBlock
                    && lever.getValue(LeverBlock.POWERED)) {
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                        bunker.getX(), bunker.getY() + 4, bunker.getZ(), 3, 3, 2, 3, 0);
                level.playSound(null, bunker, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4f, 0.6f);
                Party.share(p, "blew the shield generator", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("bunker_destroyed", 1); od.save(o); });
                title(p, "THE SHIELD IS DOWN", "Now it's up to the fleet");
                BUNKER.remove(p.getUUID());
                TRAPS.remove(p.getUUID());
            }
            // A rigged log drops onto a walker in range, once per trap.
            for (BlockPos trap : TRAPS.getOrDefault(p.getUUID(), List.of())) {
                if (level.getBlockState(trap.offset(0, 3, 0)).is(Blocks.OAK_LOG)) {
                    for (Mob w : level.getEntitiesOfClass(Mob.class, new AABB(trap).inflate(4),
                            e -> e.getTags().contains("swm_trap_target"))) {
                        new Build(level, trap).box(0, 3, -1, 0, 3, 1, Build.s(Blocks.AIR));
                        w.hurt(level.damageSources().fallingBlock(w), 120);
                        level.sendParticles(ParticleTypes.CLOUD,
                                w.getX(), w.getY() + 2, w.getZ(), 30, 1, 1, 1, 0.05);
                        for (ServerPlayer ally : Party.around(p))
                            ally.sendSystemMessage(Component.literal("§6[Wicket] §fYub nub! §7(the logs crash into the walker)"));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void befriend(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !(e.getTarget() instanceof EwokEntity)) return;
        ForceData d = ForceData.get(p);
        if (!open(d, "ep6_endor") || d.getStoryProgress("ewoks_befriended") > 0) return;
        Party.share(p, "befriended the Ewoks", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("ewoks_befriended", 1); od.save(o); });
        p.sendSystemMessage(Component.literal("§6[Ewok] §f*excited chattering* §7They decide you are not dinner after all. They know the way to the bunker."));
    }

    // Episode IV story

    /** Stage the cantina scene: Han and Chewie, and the bounty hunter unless already settled. */
    private static void cantinaScene(ServerPlayer p, ServerLevel level) {
        BlockPos c = SetPieces.cantina(level);
        if (c == null) { // no cantina: spawn Han and Chewie near the player
            near(p, level, ModEntities.HAN_SOLO.get(), 5);
            near(p, level, ModEntities.CHEWBACCA.get(), 6);
            return;
        }
        actor(level, ModEntities.HAN_SOLO.get(), Vec3.atBottomCenterOf(c.offset(15, 1, 2)), 90);
        actor(level, ModEntities.CHEWBACCA.get(), Vec3.atBottomCenterOf(c.offset(16, 1, -2)), 90);
        // The bounty hunter subplot, unless already settled one way or the other.
        if (ForceData.get(p).getStoryProgress("cantina_brawl") == 0) {
            Mob hunter = actor(level, ModEntities.MANDALORIAN.get(), Vec3.atBottomCenterOf(c.offset(-4, 1, -6)), 0);
            if (hunter != null) {
                hunter.addTag("swm_cantina_hunter");
                hunter.setCustomName(Component.literal("§6Bounty hunter"));
            }
        }
        waypointAt = Vec3.atBottomCenterOf(c.offset(0, 1, -15));
    }

    /** The cantina bounty hunter: talking settles it, choosing to fight sets him on the player. */
    private static void cantinaStory(ServerPlayer p, ServerLevel level, ForceData d) {
        if (!level.dimension().equals(ModDimensions.TATOOINE) || !open(d, "ep4_cantina")
                || d.getStoryProgress("cantina_brawl") > 0) return;
        boolean talked = d.getStoryProgress("hunter_talked") > 0;
        boolean fight = d.getStoryProgress("hunter_fight") > 0;
        if (!talked && !fight) return;
        for (Mob h : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                m -> m.getTags().contains("swm_cantina_hunter"))) {
            if (talked) { // he stands down and leaves
                h.discard();
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("§7The bounty hunter holds your stare a moment too long, then shoulders out into the heat."));
                Party.share(p, "the cantina standoff", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("cantina_brawl", 1); od.save(o); });
            } else if (h.isNoAi()) { // chose to fight: he wakes and attacks
                h.setNoAi(false);
                h.setTarget(p);
            }
        }
        if (talked && d.getStoryProgress("cantina_brawl") == 0) { // talked, but no hunter nearby: still settled
            d.recordStoryProgress("cantina_brawl", 1);
            d.save(p);
        }
    }

    /** Builds the docking bay with the Falcon, and stormtroopers closing in. */
    private static void dockingBayScene(ServerPlayer p, ServerLevel level) {
        BlockPos o = openSand(p, level);
        SetPieces.dockingBay(new Build(level, o));
        Mob falcon = spawn(level, ModEntities.FALCON.get(),
                Vec3.atBottomCenterOf(o.offset(0, -4, 0)).add(0, 0.5, 0), MobSpawnType.SPAWN_EGG);
        if (falcon != null) falcon.removeTag("swm_campaign");
        for (int i = 0; i < 4 + Party.around(p).size(); i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            Mob t = spawn(level, ModEntities.STORMTROOPER.get(),
                    Vec3.atBottomCenterOf(ground(level, Vec3.atCenterOf(o.offset((int) (Math.cos(a) * 18), 0, (int) (Math.sin(a) * 18))))),
                    MobSpawnType.EVENT);
            if (t != null) t.setTarget(p);
        }
        waypointAt = Vec3.atBottomCenterOf(o.offset(0, -4, 0));
        for (ServerPlayer x : Party.around(p))
            x.sendSystemMessage(Component.literal("§6[Han] §fBay ninety-four, and step on it! We've got company!"));
    }

    private static void sandcrawlerScene(ServerPlayer p, ServerLevel l) {
        // Find open sand nearby and build the crawler there.
        BlockPos o = openSand(p, l);
        SetPieces.sandcrawler(new Build(l, o));

        Mob c3po = actor(l, ModEntities.C3PO.get(), Vec3.atBottomCenterOf(o.offset(SetPieces.CRAWLER_3PO)), 90f);
        Mob r2 = actor(l, ModEntities.R2D2.get(), Vec3.atBottomCenterOf(o.offset(SetPieces.CRAWLER_R2)), 90f);
        if (c3po != null) c3po.addTag("swm_crawler_3po");
        if (r2 != null) r2.addTag("swm_crawler_r2");

        // A few Jawas beside the crawler.
        for (int i = 0; i < 5; i++) {
            Vec3 at = Vec3.atBottomCenterOf(ground(l, Vec3.atCenterOf(o.offset(12 + l.random.nextInt(5), 0,
                    l.random.nextInt(11) - 5))));
            Mob m = spawn(l, ModEntities.CITIZEN.get(), at, MobSpawnType.EVENT);
            if (m instanceof CitizenEntity c) c.setSpecies(CitizenEntity.Species.JAWA, l.random);
        }
        waypointAt = Vec3.atBottomCenterOf(o.offset(SetPieces.CRAWLER_RAMP));
    }

    /** A fairly level patch of sand 70-110 blocks away, or a spot ahead of the player if none is found. */
    private static BlockPos openSand(ServerPlayer p, ServerLevel l) {
        for (int attempt = 0; attempt < 16; attempt++) {
            double a = l.random.nextDouble() * Math.PI * 2, r = 70 + l.random.nextDouble() * 40;
            BlockPos c = ground(l, p.position().add(Math.cos(a) * r, 0, Math.sin(a) * r));
            boolean ok = true;
            for (int[] k : new int[][]{{-9, -16}, {11, -16}, {-9, 16}, {11, 16}, {0, 0}}) {
                BlockPos g = ground(l, Vec3.atCenterOf(c.offset(k[0], 0, k[1]))).below();
                BlockState st = l.getBlockState(g);
                if (!(st.is(BlockTags.SAND) || st.is(Blocks.SANDSTONE) || st.is(ModBlocks.TATOOINE_SAND.get()))
                        || Math.abs(g.getY() + 1 - c.getY()) > 4) { ok = false; break; }
            }
            if (ok) return c;
        }
        return ground(l, ahead(p, 90));
    }

    /** Buy the droids from the Jawas (150 credits) or throw the cage
     *  lever; either way the droids are freed. */
    private static void sandcrawlerStory(ServerPlayer p, ServerLevel l, ForceData d) {
        if (!l.dimension().equals(ModDimensions.TATOOINE) || !open(d, "ep4_sandcrawler")) return;
        if (d.getStoryProgress("droids_recovered") > 0) {
            if (d.getStoryProgress("droids_message") == 0) {
                SharedScenes.play(Party.around(p), "ep4_message");
                Party.share(p, "the droids' message", v -> {
                    ForceData od = ForceData.get(v);
                    od.recordStoryProgress("droids_message", 1);
                    od.save(v);
                });
            }
            return;
        }
        Mob c3po = l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(80), m -> m.getTags().contains("swm_crawler_3po"))
                .stream().findFirst().orElse(null);
        if (c3po == null) return;
        BlockPos o = c3po.blockPosition().subtract(SetPieces.CRAWLER_3PO);

        boolean freed = false;
        if (d.getStoryProgress("jawa_trade") > 0) {
            if (d.spendCredits(150)) {
                Credits.sync(p);
                freed = true;
                for (ServerPlayer x : Party.around(p))
                    x.sendSystemMessage(Component.literal(
                            "§6[Jawa] §fUtinni! §7(150 credits change hands. The chief unlocks the cage, grinning.)"));
            } else {
                d.resetProgress("jawa_trade");
                d.save(p);
                p.sendSystemMessage(Component.literal(
                        "§6[Jawa] §f*indignant chattering* §7You can't afford them. Throw the cage lever in the hold instead, while nobody's looking."));
            }
        }
        BlockState lever = l.getBlockState(o.offset(SetPieces.CRAWLER_LEVER));
        if (lever.getBlock() instanceof LeverBlock
                && lever.getValue(LeverBlock.POWERED)) {
            freed = true;
            for (ServerPlayer x : Party.around(p))
                x.sendSystemMessage(Component.literal(
                        "§7The cage clanks open. Outside, a Jawa shrieks §6\"Utinni!\"§7 at nobody in particular."));
        }
        if (!freed) return;
        SetPieces.crawlerGate(new Build(l, o), true);
        for (Mob r2 : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(80),
                m -> m.getTags().contains("swm_crawler_r2"))) r2.setNoAi(false);
        c3po.setNoAi(false);

        Party.share(p, "got the droids back", member -> {
            ForceData memberData = ForceData.get(member);
            memberData.recordStoryProgress("droids_recovered", 1);
            memberData.save(member);
        });
    }

    /** Spawns a still cast member: no AI, turned to the given yaw, tagged
     *  as an actor, with endless water breathing. */
    private static Mob actor(ServerLevel l, EntityType<? extends Mob> type, Vec3 at, float yaw) {
        Mob m = spawn(l, type, at, MobSpawnType.EVENT);
        if (m == null) return null;
        m.setNoAi(true);
        m.moveTo(at.x, at.y, at.z, yaw, 0);
        m.setYHeadRot(yaw);
        m.setYBodyRot(yaw);
        m.addTag("swm_actor");
        m.addEffect(new MobEffectInstance(
                MobEffects.WATER_BREATHING, -1, 0, false, false));
        return m;
    }

    private static void yavinBriefing(ServerPlayer p, ServerLevel l) {
        BlockPos o = SetPieces.yavinTemple(l);
        Vec3 at = o != null ? Vec3.atBottomCenterOf(o.offset(SetPieces.BRIEFING))
                : Vec3.atBottomCenterOf(ground(l, ahead(p, 6)));
        actor(l, ModEntities.LEIA.get(), at, 180f);
    }

    private record Trench(BlockPos port, int wave) {}

    private static final Map<UUID, Trench> TRENCH = new HashMap<>();
    // Distance from the exhaust port at which each TIE wave is launched.
    private static final int[] WAVE_AT = {400, 220, 100};

    private static void trenchRun(ServerPlayer p, ServerLevel l) {
        BlockPos port = DeathStar.exhaustPort(l);
        TRENCH.put(p.getUUID(), new Trench(port, 0));
        waypointAt = Vec3.atCenterOf(port);
        p.sendSystemMessage(Component.literal(
                "§eThe exhaust port glows in the trench on the Death Star's south face. §7Fly in low and hold LMB for a charged shot. Stay on target."));
    }

    private static void tickTrench(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Trench>> it = TRENCH.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Trench> en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            Trench t = en.getValue();
            if (p == null || !p.level().dimension().equals(ModDimensions.SPACE)
                    || ForceData.get(p).getStoryProgress("trench_run") > 0) {
                it.remove();
                continue;
            }
            if (t.wave() >= WAVE_AT.length
                    || p.distanceToSqr(Vec3.atCenterOf(t.port())) > (double) WAVE_AT[t.wave()] * WAVE_AT[t.wave()]) continue;
            ServerLevel l = p.serverLevel();
            sceneTag = "swm_ep4_trench";
            // TIEs come in from behind the player, more for later waves and bigger parties.
            int n = 2 + t.wave() + (Party.around(p).size() - 1);
            for (int i = 0; i < n; i++) {
                Vec3 at = p.position().add(p.getLookAngle().scale(-60))
                        .add((l.random.nextDouble() - 0.5) * 40, (l.random.nextDouble() - 0.5) * 20,
                                (l.random.nextDouble() - 0.5) * 40);
                TieFighterEntity tie = spawn(l, ModEntities.TIE_FIGHTER.get(), at, MobSpawnType.EVENT);
                if (tie == null) continue;
                tie.chase(p);
                // The first fighter of the last wave is Vader's, with double health.
                if (t.wave() == WAVE_AT.length - 1 && i == 0) {
                    tie.setCustomName(Component.literal("§4Darth Vader"));
                    AttributeInstance hp = tie.getAttribute(Attributes.MAX_HEALTH);
                    if (hp != null) {
                        hp.setBaseValue(hp.getBaseValue() * 2);
                        tie.setHealth(tie.getMaxHealth());
                    }
                }
            }
            String[] calls = {"§c[Gold Leader] §fTIEs coming in, high and fast! Keep your speed up.",
                    "§c[Red Leader] §fMore of them, behind you! Stay on target...",
                    "§4[Darth Vader] §cI have you now."};
            for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(calls[t.wave()]));
            en.setValue(new Trench(t.port(), t.wave() + 1));
        }
    }

    private static void medalCeremony(ServerPlayer p, ServerLevel l) {
        BlockPos o = SetPieces.yavinTemple(l);
        Vec3 c = o != null ? Vec3.atBottomCenterOf(o.offset(SetPieces.PODIUM)).add(0, -0.5, 0)
                : Vec3.atBottomCenterOf(ground(l, ahead(p, 8)));
        actor(l, ModEntities.LEIA.get(), c, 180f);
        actor(l, ModEntities.HAN_SOLO.get(), c.add(2.5, -0.5, -1.5), 180f);
        actor(l, ModEntities.CHEWBACCA.get(), c.add(-2.5, -0.5, -1.5), 180f);
    }

    private static void medalsReached(ServerPlayer p, ServerLevel l, ForceData d) {
        if (!l.dimension().equals(ModDimensions.YAVIN4)
                || d.getStoryProgress("medal_ceremony") > 0) return;
        Quest q = QuestManager.getQuestById("ep4_medals");
        if (q == null || d.hasCompletedQuest(q.id()) || !QuestManager.prerequisitesMet(q, d)) return;
        boolean near = !l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(4),
                m -> m.getTags().contains("swm_ep4_medals") && m.getType() == ModEntities.LEIA.get()).isEmpty();
        if (!near) return;
        SharedScenes.play(Party.around(p), "ep4_medals");
        Party.share(p, "the medal ceremony", v -> {
            ForceData od = ForceData.get(v);
            od.recordStoryProgress("medal_ceremony", 1);
            od.save(v);
        });
        StarWarsNetwork.MusicStingPayload.send(p, true);
    }

    /** Where the Death Star sits relative to this level's arrival point, or null if there is none. */
    private static BlockPos deathStar(ServerLevel l) {
        StructureState st = StructureState.get(l);
        return st.arrival != null && st.extra.getBoolean("DeathStar")
                ? st.arrival.offset(150, 140, -120) : null;
    }

    private static boolean open(ForceData d, String id) {
        Quest q = QuestManager.getQuestById(id);
        return q != null && !d.hasCompletedQuest(id) && QuestManager.prerequisitesMet(q, d)
                && !QuestManager.objectivesMet(q, d);
    }

    /** Keeps the chapter waypoint pointed at the current step for the whole party. */
    private static void pointAt(ServerPlayer p, String chapter, ServerLevel l, BlockPos at, String label) {
        CompoundTag wp = ForceData.get(p).getWaypoint();
        if (wp.getString("Quest").equals(chapter) && wp.getInt("X") == at.getX() && wp.getInt("Z") == at.getZ()) return;
        CompoundTag t = new CompoundTag();
        t.putString("Quest", chapter);
        t.putString("Dim", l.dimension().location().toString());
        t.putInt("X", at.getX()); t.putInt("Y", at.getY()); t.putInt("Z", at.getZ());
        t.putString("Label", label);
        for (ServerPlayer o : Party.around(p)) {
            ForceData od = ForceData.get(o);
            od.setWaypoint(t.copy());
            od.save(o);
        }
    }

    /** A title banner, shown once per player per key. */
    private static void titleOnce(ServerPlayer p, ForceData d, String key, String big, String small) {
        if (d.getStoryProgress("title_" + key) > 0) return;
        d.recordStoryProgress("title_" + key, 1);
        d.save(p);
        title(p, big, small);
    }

    private static void deathStarStory(ServerPlayer p, ServerLevel l, ForceData d) {
        boolean aboard = l.dimension().equals(ModDimensions.DEATH_STAR);
        if (open(d, "ep4_deathstar")) {
            BlockPos c = deathStar(l);
            if (!aboard && (c == null || p.distanceToSqr(Vec3.atCenterOf(c)) > 60 * 60)) return;
            if (aboard) {
                titleOnce(p, d, "ep4_deathstar", "THAT'S NO MOON",
                        "Detention block AA-23. The Princess is here - take the lift buttons from the hall");
                pointAt(p, "ep4_deathstar", l, DeathStar.DETENTION_CELL, "cell 2187, Detention Block AA-23");
            }
            if (!aboard && d.getStoryProgress("deathstar_boarded") == 0) {
                Party.share(p, "boarded the Death Star", v -> {
                    ForceData od = ForceData.get(v);
                    od.recordStoryProgress("deathstar_boarded", 1);
                    od.save(v);
                });
                sceneTag = "swm_ep4_deathstar";
                near(p, l, ModEntities.LEIA.get(), 4);
                title(p, "THAT'S NO MOON", "Detention block AA-23. The Princess is here");
            }
            return;
        }
        if (!aboard) {
            // Escape: off the Death Star after Ben's stand.
            if (d.getStoryProgress("ben_sacrifice") > 0 && d.getStoryProgress("falcon_escape") == 0
                    && open(d, "ep4_vader")) {
                d.recordStoryProgress("falcon_escape", 1);
                d.save(p);
                title(p, "WE'RE CLEAR", "Get the plans to Yavin 4");
                ServerLevel ds = p.server.getLevel(ModDimensions.DEATH_STAR);
                if (ds != null) cleanup(ds, "ep4_vader");
            }
            return;
        }
        if (open(d, "ep4_compactor")) {
            titleOnce(p, d, "ep4_compactor", "INTO THE GARBAGE CHUTE",
                    "The guards are coming. There's only one way out of this block");
            pointAt(p, "ep4_compactor", l, DeathStar.CHUTE,
                    "the garbage chute in the detention block");
        } else if (open(d, "ep4_tractor")) {
            titleOnce(p, d, "ep4_tractor", "THE TRACTOR BEAM",
                    "Nobody can leave while it holds. Shut it down, unseen");
            pointAt(p, "ep4_tractor", l, DeathStar.TRACTOR_COUPLING,
                    "the tractor-beam power coupling, south past the chasm");
        } else if (open(d, "ep4_vader")) {
            BlockPos hangar = DeathStar.HANGAR;
            pointAt(p, "ep4_vader", l, hangar, "the main hangar");
            // Ben's stand starts once the player comes within 40 blocks of the hangar.
            if (d.getStoryProgress("ben_sacrifice") == 0 && !BEN.containsKey(p.getUUID())
                    && p.distanceToSqr(Vec3.atCenterOf(hangar)) < 40 * 40) {
                benStand(p, l);
            }
        }
    }

    // ---- Ben's last stand ---------------------------------------------------

    private record BenScene(long start, Mob ben, Mob vader, int waves) {}

    private static void benStand(ServerPlayer p, ServerLevel l) {
        sceneTag = "swm_ep4_vader";
        cleanup(l, "ep4_vader");
        Vec3 at = Vec3.atBottomCenterOf(DeathStar.HANGAR);
        Mob ben = spawn(l, ModEntities.OBI_WAN.get(), at.add(6, 0, -4), MobSpawnType.EVENT);
        Mob vader = spawn(l, ModEntities.DARTH_VADER.get(), at.add(9, 0, -4), MobSpawnType.EVENT);
        if (ben == null || vader == null) return;
        // A player who joins scenes fights Vader, who can then be hurt;
        // otherwise Vader stays invulnerable and duels Ben.
        boolean join = ForceData.get(p).joinsScenes();
        ben.setInvulnerable(true);
        vader.setInvulnerable(!join);
        vader.addTag("swm_unstoppable");
        ben.setTarget(vader);
        vader.setTarget(join ? p : ben);
        if (join) for (ServerPlayer m : Party.around(p))
            m.sendSystemMessage(Component.literal(
                    "§7(You fight beside Ben. Wear Vader down, and the old man will do the rest.)"));
        BEN.put(p.getUUID(), new BenScene(l.getGameTime(), ben, vader, 0));
        title(p, "BEN & VADER", "Get to the ship while he holds Vader. Keep the troopers off him");
        for (ServerPlayer m : Party.around(p)) {
            m.sendSystemMessage(Component.literal(
                    "§4[Darth Vader] §cYou should not have come back, old man."));
            m.sendSystemMessage(Component.literal(
                    "§6[Obi-Wan] §fThe Force will be with you. Go. I'll keep him busy."));
        }
    }

    private static void tickBen(MinecraftServer server) {
        var it = BEN.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            BenScene b = en.getValue();
            if (p == null || !p.isAlive() || !(p.level() instanceof ServerLevel l)
                    || !l.dimension().equals(ModDimensions.DEATH_STAR)) {
                if (p != null && p.level() instanceof ServerLevel l2) cleanup(l2, "ep4_vader");
                it.remove();
                continue;
            }
            long t = l.getGameTime() - b.start();
            sceneTag = "swm_ep4_vader";
            // Two waves of stormtroopers, 10 seconds apart, more for a bigger party.
            if (b.waves() < 2 && t >= 200L * (b.waves() + 1)) {
                for (int i = 0; i < 2 + Party.around(p).size() - 1; i++) {
                    Mob m = near(p, l, ModEntities.STORMTROOPER.get(), 14);
                    if (m != null) m.setTarget(p);
                }
                en.setValue(b = new BenScene(b.start(), b.ben(), b.vader(), b.waves() + 1));
            }
            // A Vader worn below 35% health turns invulnerable and ends the duel early.
            boolean worn = !b.vader().isInvulnerable() && b.vader().getHealth() < b.vader().getMaxHealth() * 0.35f;
            if (worn) b.vader().setInvulnerable(true);
            if (t < 600 && !worn) continue; // thirty seconds, or a worn-down Vader
            // Ben vanishes; Vader, slowed, turns on the player.
            Vec3 at = b.ben().position();
            l.sendParticles(ParticleTypes.END_ROD,
                    at.x, at.y + 1, at.z, 60, 0.4, 0.8, 0.4, 0.05);
            l.sendParticles(ParticleTypes.SOUL,
                    at.x, at.y + 1, at.z, 20, 0.3, 0.6, 0.3, 0.02);
            b.ben().discard();
            if (b.vader().isAlive()) {
                b.vader().addEffect(new MobEffectInstance(
                        MobEffects.MOVEMENT_SLOWDOWN, 6000, 1, false, false));
                b.vader().setTarget(p);
            }
            Party.share(p, "Ben's last stand", v -> {
                ForceData od = ForceData.get(v);
                od.recordStoryProgress("ben_sacrifice", 1);
                od.save(v);
            });
            for (ServerPlayer m : Party.around(p))
                m.sendSystemMessage(Component.literal(
                        "§6[Obi-Wan] §f§oRun. ...Remember, the Force will be with you, always."));
            title(p, "BEN IS GONE", "Run! Fly out of the hangar mouth");
            it.remove();
        }
    }

    // ===================== Exhaust port / reactor hits =====================
    public static void exhaustPortHit(ServerPlayer shooter, BlockPos pos) {
        ServerLevel level = shooter.serverLevel();
        // A hit close to a registered reactor core blows the reactor instead of the port.
        for (BlockPos core : REACTORS) {
            if (core.distSqr(pos) < 9.0) {
                Party.share(shooter, "hit the main reactor", m -> {
                    ForceData d = ForceData.get(m);
                    d.recordStoryProgress("reactor_destroyed", 1);
                    d.save(m);
                });
                for (int i = 0; i < 10; i++) {
                    level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                            pos.getX() + level.random.nextGaussian() * 6.0,
                            pos.getY() + level.random.nextGaussian() * 6.0,
                            pos.getZ() + level.random.nextGaussian() * 6.0, 1, 0.0, 0.0, 0.0, 0.0);
                }
                level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 8.0F, 0.4F);
                for (ServerPlayer sp : Party.around(shooter)) {
                    sp.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a76THE REACTOR IS GOING UP")));
                    sp.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("\u00a77Full throttle - get out of the tunnel!")));
                }
                REACTORS.remove(core);
                return;
            }
        }
        Party.share(shooter, "hit the exhaust port", m -> {
            ForceData d = ForceData.get(m);
            d.recordStoryProgress("trench_run", 1);
            d.save(m);
        });
        for (int i = 0; i < 8; i++) {
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    pos.getX() + level.random.nextGaussian() * 20.0,
                    pos.getY() + level.random.nextGaussian() * 20.0,
                    pos.getZ() + level.random.nextGaussian() * 20.0, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.playSound(null, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 8.0F, 0.5F);
        for (ServerPlayer sp : Party.around(shooter)) {
            sp.connection.send(new ClientboundSetTitleTextPacket(Component.literal("\u00a76GREAT SHOT, KID!")));
            sp.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("\u00a77That was one in a million")));
        }
    }

    // ===================== Cantina Brawl + Cave Vision + Bespin =====================
    public static boolean onCampaignKill(ServerPlayer player, LivingEntity victim) {
        if (victim.getTags().contains("swm_cantina_hunter")) {
            Party.share(player, "the cantina brawl", m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress("cantina_brawl", 1);
                d.save(m);
            });
            player.sendSystemMessage(Component.literal("\u00a77The cantina goes quiet for exactly one second. Then the band starts up again."));
            return false;
        }
        if (victim.getTags().contains("swm_vision")) {
            Party.share(player, "faced the vision", m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress("cave_vision", 1);
                d.save(m);
            });
            player.sendSystemMessage(Component.literal("\u00a78The mask cracks open... and the face inside is your own."));
            return true;
        }
        if (victim.getTags().contains("swm_bespin")) {
            Party.share(player, "survived Cloud City", m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress("bespin_duel", 1);
                d.save(m);
            });
            player.sendSystemMessage(Component.literal("\u00a74[Vader] \u00a7c\"This is not over.\" \u00a77He falls away into the clouds."));
            return true;
        }
        return false;
    }

    // ===================== Arena / survival events =====================
    private record Event(String kind, String key, long end, int wave, List<Mob> alive) {}

    private static List<List<EntityType<? extends Mob>>> wavesOf(String where) {
        EntityType<? extends Mob> b1 = ModEntities.BATTLE_DROID.get();
        EntityType<? extends Mob> b2 = ModEntities.SUPER_BATTLE_DROID.get();
        EntityType<? extends Mob> dk = ModEntities.DROIDEKA.get();
        EntityType<? extends Mob> reek = ModEntities.REEK.get();
        EntityType<? extends Mob> acklay = ModEntities.ACKLAY.get();
        EntityType<? extends Mob> nexu = ModEntities.NEXU.get();
        return List.of(
                List.of(reek, acklay, nexu),
                List.of(b1, b1, b1, b1, b1),
                List.of(b2, b2, b2, dk, dk),
                List.of(b2, b2, b2, b2, dk, dk, b1, b1, b1));
    }

    private static void startWaves(ServerPlayer player, String where) {
        EVENTS.put(player.getUUID(), new Event("waves", where, 0L, 0, new ArrayList<>()));
    }

    private static void startSurvival(ServerPlayer player, int seconds) {
        EVENTS.put(player.getUUID(), new Event("survive", "order66_survived",
                player.level().getGameTime() + seconds * 20L, 0, new ArrayList<>()));
    }

    /** Game time at which each throne Palpatine was turned on by a redeemed Vader. */
    private static final Map<UUID, Long> REDEEMED = new HashMap<>();
    private static final List<Runnable> LATER = new ArrayList<>();

    /** Queues a task to run once this tick's event processing has finished. */
    private static void later(Runnable task) { LATER.add(task); }

    private static void tickEvents(MinecraftServer server) {
        try { tickEventsInner(server); } finally {
            if (!LATER.isEmpty()) {
                List<Runnable> due = new ArrayList<>(LATER);
                LATER.clear();
                for (Runnable r : due) r.run();
            }
        }
    }

    private static void tickEventsInner(MinecraftServer server) {
        if (server.getTickCount() % 20 == 0) { tickRayShields(); tickTrench(server); }
        if (server.getTickCount() % 10 == 0) { tickTantive(server); tickBen(server); tickHoth(server);
            tickGauntlets(server); tickRings(server); }
        if (server.getTickCount() % 20 == 5) { tickMaulPhase(server);
            var coruscant = server.getLevel(ModDimensions.CORUSCANT);
            var kamino = server.getLevel(ModDimensions.KAMINO);
            var geonosis = server.getLevel(ModDimensions.GEONOSIS);
            if (coruscant != null) tickDart(coruscant);
            if (kamino != null) tickJango(kamino);
            if (geonosis != null) tickDooku(geonosis);
            var utapau = server.getLevel(ModDimensions.UTAPAU);
            var space = server.getLevel(ModDimensions.SPACE);
            if (utapau != null) tickUtapau(utapau);
            if (coruscant != null && !ORDER66.isEmpty()) tickOrder66(coruscant);
            if (space != null) tickHand(space); }
        if (!CHASES.isEmpty()) tickChases(server);
        if (server.getTickCount() % 10 == 3 && (!REACH.isEmpty() || !LEVERS.isEmpty()))
            tickGoals(server);
        if (!KESSEL.isEmpty() && server.getTickCount() % 2 == 0)
            tickKessel(server);
        if (!HALLWAY.isEmpty() && server.getTickCount() % 20 == 0)
            tickHallway(server);
        if (server.getTickCount() % 20 == 11) { tickRecipeDuels(server);
            if (!SCANS.isEmpty()) tickScans(server);
            if (!PRAETORIANS.isEmpty()) tickPraetorians(server);
            var kefBir = server.getLevel(ModDimensions.KEF_BIR);
            var exegol = server.getLevel(ModDimensions.EXEGOL);
            if (kefBir != null) tickSequelChoices(kefBir, "swm_kef_bir", "ep9_kef_bir_choice", 0.2F);
            var sky = server.getLevel(ModDimensions.STARKILLER);
            if (sky != null) tickStarkillerDuel(sky);
            if (exegol != null) tickSequelChoices(exegol, "swm_exegol", "ep9_exegol_choice", 0.25F); }
        if (PodRace.any()) PodRace.tick(server);
        if (!FOUNDRY.isEmpty() && server.getTickCount() % 2 == 0) tickFoundry(server);
        if (!MUSTAFAR.isEmpty() && server.getTickCount() % 10 == 0) {
            ServerLevel mustafar = server.getLevel(ModDimensions.MUSTAFAR);
            if (mustafar != null) tickMustafar(mustafar);
        }
        if (server.getTickCount() % 10 != 0) return;
        for (Iterator<Map.Entry<UUID, Event>> it = EVENTS.entrySet().iterator(); it.hasNext();) {
            Map.Entry<UUID, Event> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            Event ev = e.getValue();
            if (player == null || !player.isAlive()) {
                // A dead player's scene flag is cleared so the scene can be started again.
                if (player != null) {
                    ForceData d = ForceData.get(player);
                    d.resetProgress("scene_" + (ev.kind.equals("waves") ? "ep2_geonosis" : "ep3_order66"));
                    d.save(player);
                }
                it.remove();
                continue;
            }
            ServerLevel level = player.serverLevel();
            ev.alive.removeIf(m -> !m.isAlive());
            if (ev.kind.equals("survive")) {
                long left = ev.end - level.getGameTime();
                if (left <= 0) {
                    // The younglings nearby are removed from the Temple.
                    for (Mob m : level.getEntitiesOfClass(Mob.class,
                            player.getBoundingBox().inflate(48),
                            mm -> mm.getTags().contains("swm_younglings"))) m.discard();
                    if (ForceData.get(player).getStoryProgress("order66_light") > 0)
                        player.sendSystemMessage(Component.literal(
                                "\u00a77You lead the younglings down a maintenance shaft and out of the Temple. Every one of them."));
                }
                if (left <= 0) {
                    Party.share(player, "survived Order 66", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress(ev.key, 1);
                        d.save(m);
                    });
                    title(player, "YOU SURVIVED", "Go into hiding. Wait for a new hope");
                    it.remove();
                    continue;
                }
                if (level.getGameTime() % 200 < 10) {
                    sceneTag = "swm_ep3_order66";
                    for (int i = 0; i < 3; i++) {
                        CloneTrooperEntity c = near(player, level, ModEntities.CLONE_TROOPER.get(), 12);
                        if (c != null) {
                            c.executeOrder66();
                            c.setTarget(player);
                            ev.alive.add(c);
                        }
                    }
                }
                player.displayClientMessage(Component.literal(
                        "\u00A7cOrder 66 \u00A77- survive \u00A7f" + (left / 20) + "s"), true);
                continue;
            }
            if (ev.alive.isEmpty()) {
                var waves = wavesOf(ev.key);
                if (ev.wave >= waves.size()) {
                    Party.share(player, "cleared the arena", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress(ev.key, 1);
                        d.save(m);
                    });
                    sceneTag = "swm_ep2_geonosis";
                    // Yoda's rescue: the clones arrive.
                    for (int i = 0; i < 6; i++)
                        near(player, level, ModEntities.CLONE_TROOPER.get(), 8 + i);
                    for (ServerPlayer sp : Party.around(player)) sp.sendSystemMessage(Component.literal(
                            "\u00a7a[Master Yoda] \u00a7f\"Around the survivors, a perimeter create!\" \u00a77Republic LAAT gunships roar down into the colosseum!"));
                    title(player, "THE CLONES HAVE ARRIVED", "Master Yoda brought an army");
                    it.remove();
                    continue;
                }
                // Mace Windu joins, invulnerable, before the second wave.
                sceneTag = "swm_ep2_geonosis";
                if (ev.wave == 1) {
                    Mob mace = near(player, level, ModEntities.MACE_WINDU.get(), 7);
                    if (mace != null) mace.setInvulnerable(true);
                    for (ServerPlayer sp : Party.around(player)) sp.sendSystemMessage(Component.literal(
                            "\u00a75[Mace Windu] \u00a7d\"This party's over.\" \u00a77A violet blade ignites in the Archduke's box as Jedi strike teams drop into the arena!"));
                }
                for (EntityType<? extends Mob> type : waves.get(ev.wave)) {
                    Mob m = near(player, level, type, 9);
                    if (m != null) {
                        m.setTarget(player);
                        ev.alive.add(m);
                    }
                }
                player.displayClientMessage(Component.literal(
                        ev.wave == 0 ? "\u00A76The gates open: \u00A7fa reek, an acklay and a nexu"
                                     : "\u00A76Wave " + (ev.wave + 1) + " / " + waves.size()), true);
                e.setValue(new Event(ev.kind, ev.key, ev.end, ev.wave + 1, ev.alive));
            }
        }

        // Palpatine's throne: below 25% health he makes you an offer.
        for (ServerLevel sl : server.getAllLevels()) {
            if (!sl.dimension().equals(ModDimensions.SPACE)) continue;
            for (ServerPlayer ply : sl.players()) for (var boss : sl.getEntitiesOfClass(
                    PalpatineBossEntity.class, ply.getBoundingBox().inflate(40),
                    ent -> ent.getTags().contains("swm_throne") && ent.isAlive())) {
                Long redeemed = REDEEMED.get(boss.getUUID());
                ForceData mine = ForceData.get(ply);
                if (redeemed == null && boss.getHealth() < boss.getMaxHealth() * 0.25F
                        && !boss.getTags().contains("swm_offered")) {
                    boss.addTag("swm_offered");
                    boss.setInvulnerable(true);
                    boss.setNoAi(true);
                    for (ServerPlayer sp : Party.around(ply)) Dialogues.open(sp, "ep6_throne_choice");
                } else if (redeemed == null && boss.getTags().contains("swm_offered")
                        && mine.getStoryProgress("throne_dark") > 0
                        && !boss.getTags().contains("swm_dark_done")) {
                    // The dark answer was chosen: Vader is killed and the player takes his place.
                    boss.addTag("swm_dark_done");
                    for (DarthVaderBossEntity v : sl.getEntitiesOfClass(
                            DarthVaderBossEntity.class, boss.getBoundingBox().inflate(40),
                            x -> x.getTags().contains("swm_throne"))) {
                        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                                v.getX(), v.getY() + 1, v.getZ(), 30, 0.4, 0.8, 0.4, 0.02);
                        v.setInvulnerable(false);
                        v.kill();
                    }
                    Party.share(ply, "a new apprentice", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress("throne_victory", 1);
                        d.save(m);
                    });
                    for (ServerPlayer sp : Party.around(ply)) sp.sendSystemMessage(Component.literal(
                            "\u00a75[Palpatine] \u00a7d\"Good... Your hate has made you powerful. Now, take your father's place at my side.\""));
                    boss.discard();
                    title(ply, "THE NEW APPRENTICE", "The Rebellion's victory is yours to undo");
                } else if (redeemed == null && boss.getTags().contains("swm_offered")
                        && mine.getStoryProgress("throne_light") > 0) {
                    boss.setInvulnerable(false);
                    boss.setNoAi(false);
                    for (DarthVaderBossEntity v : sl.getEntitiesOfClass(DarthVaderBossEntity.class,
                            boss.getBoundingBox().inflate(40), x -> x.getTags().contains("swm_throne"))) {
                        v.addTag("swm_redeemed");
                        v.setTarget(boss);
                        boss.setTarget(v);
                    }
                    REDEEMED.put(boss.getUUID(), sl.getGameTime());
                    for (ServerPlayer sp : Party.around(ply)) {
                        sp.sendSystemMessage(Component.literal("\u00a75[Palpatine] \u00a7d\"Now, young one... you will die.\""));
                        sp.sendSystemMessage(Component.literal(
                                "\u00a78Darth Vader looks from his master... to you. Something breaks."));
                        sp.sendSystemMessage(Component.literal("\u00a74[Vader] \u00a7c\"NOOOOO!\""));
                    }
                } else if (redeemed != null && sl.getGameTime() - redeemed > 60) {
                    // Three seconds later: the Sith Lord meets his end.
                    boss.setDeltaMovement(0, 1.2, 0);
                    boss.hurtMarked = true;
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER,
                            boss.getX(), boss.getY() + 1, boss.getZ(), 1, 0, 0, 0, 0);
                    Party.share(ply, "the Emperor has fallen", m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress("throne_victory", 1);
                        QuestManager.record(d, "kill_palpatine", 1);
                        d.save(m);
                    });
                    boss.kill();
                    REDEEMED.remove(boss.getUUID());
                    title(ply, "THE EMPEROR IS DEAD", "Tell your sister... you were right about me");
                }
            }
        }
    }

}
