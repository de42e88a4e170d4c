package com.pelvinor.quest;

import com.pelvinor.combat.Combat;
import com.pelvinor.entity.AhsokaEntity;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.CloneTrooperEntity;
import com.pelvinor.entity.EwokEntity;
import com.pelvinor.entity.JediBossEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.ObiWanEntity;
import com.pelvinor.entity.ProtectedNpcs;
import com.pelvinor.entity.R2D2Entity;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.BlasterItem;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.race.PodRace;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.ShipCorridor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stages the film campaign's scenes, keeps allies safe from friendly fire and
 * tells whether a player is inside a protected scene.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {
    /** Position the next markWaypoint call points at. */
    private static Vec3 waypointAt;

    private CampaignDirector() {}

    private record Gauntlet(ShipCorridor ship, String chapter,
            List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
            int wave, long since, List<Mob> alive, String doneKey,
            ResourceKey<Level> dest,
            Consumer<ServerPlayer> after,
            boolean waitIntro) {
        Gauntlet(ShipCorridor ship, String chapter,
                List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                int wave, long since, List<Mob> alive, String doneKey,
                ResourceKey<Level> dest) { this(ship, chapter, waves, wave, since, alive, doneKey, dest, null, false); }
        Gauntlet(ShipCorridor ship, String chapter,
                List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                int wave, long since, List<Mob> alive, String doneKey,
                ResourceKey<Level> dest, Consumer<ServerPlayer> after) { this(ship, chapter, waves, wave, since, alive, doneKey, dest, after, false); }
    }
    private static final Map<UUID, Gauntlet> GAUNTLETS = new HashMap<>();

    private record Tantive(int stage, long since, List<Mob> alive, boolean waitIntro) {}
    private static final Map<UUID, Tantive> TANTIVE = new HashMap<>();

    private static final Map<UUID, Defence> DEFENCES = new HashMap<>();

    private static final Map<UUID, BenScene> BEN = new HashMap<>();

    private static final Map<UUID, Event> EVENTS = new HashMap<>();

    /** A scene that was staged but not finished may be staged again after this long. */
    private static final long RESTAGE = 6000L; // ~5 min of world time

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

    public static boolean hasBuilder(String name) {
        return BUILDERS.containsKey(name);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        MinecraftServer server = e.getServer();
        tickEvents(server); // every tick
        // The tick count is checked after tickEvents on purpose: events advance on every server
        // tick, while the story checks, replays and scene staging below only run when the count is
        // a multiple of 40. At 20 ticks a second that works out to one pass every 2 seconds.
        if (server.getTickCount() % 40 != 0) return; // the rest runs every 2s
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.isSpectator() || ShipInteriors.inInterior(p)) continue;
            ForceData d = ForceData.get(p);
            ServerLevel level = p.serverLevel();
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
            // The checks above still run in a player's first 60 ticks; only the staging of scenes
            // below waits for them.
            if (p.tickCount < 60) continue; // let a freshly joined player settle first
            for (FilmCampaign.Chapter ch : FilmCampaign.chapters()) {
                if (ch.scene() == null || !BUILDERS.containsKey(ch.scene().builder())) continue;
                if (!onSceneWorld(ch, level)) continue;
                // any-planet scenes are not staged in Free mode
                if (ch.where().anyPlanet() && SagaMode.of(d.getSagaMode()) == SagaMode.FREE) continue;
                Quest q = QuestManager.getQuestById(ch.id());
                if (q == null || d.hasCompletedQuest(q.id())) continue;
                if (!QuestManager.prerequisitesMet(q, d)) continue;
                // A quest whose objectives are already met is skipped even though it is not marked
                // complete, so its scene is never staged over a win the player already has.
                if (QuestManager.objectivesMet(q, d)) continue; // already won without it - don't replay
                long now = level.getGameTime();
                long at = d.getStoryProgress("scene_" + ch.id());
                // Mid-scene with the waypoint free for it: point the waypoint at the
                // scene's live actors.
                if (at > 0L) {
                    var wp = d.getWaypoint();
                    String wq = wp.getString("Quest");
                    // The waypoint counts as free when it is empty, has no quest, belongs to a
                    // completed quest, or points at another dimension.
                    boolean free = wp.isEmpty() || wq.isEmpty() || d.hasCompletedQuest(wq)
                            || !wp.getString("Dim").equals(level.dimension().location().toString());
                    // The waypoint is never taken from a quest that is still open in this
                    // dimension. It is redirected only when it is free and does not already point
                    // at this chapter.
                    if (!wq.equals(ch.id()) && free) {
                        var live = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(128),
                                m -> m.getTags().contains("swm_" + ch.id()));
                        // waypointAt must be set before markWaypoint, because markWaypoint reads
                        // it. The first live actor found within 128 blocks is the target.
                        if (!live.isEmpty()) { waypointAt = live.get(0).position(); markWaypoint(p, level, ch); }
                    }
                }
                // a scene that was staged but never finished is staged again once
                // RESTAGE has passed and none of its actors are left nearby
                if (at > 0L && now - at < RESTAGE) continue;
                // This runs only after the RESTAGE wait above has passed. Even then, a scene is
                // not staged again while any entity tagged "swm_" plus the chapter id is still
                // within 64 blocks, so an old wave is never doubled up.
                if (at > 0L && !level.getEntitiesOfClass(Entity.class, p.getBoundingBox().inflate(64),
                        en -> en.getTags().contains("swm_" + ch.id())).isEmpty()) continue; // still on the playfield
                crawlJustPlayed = d.getStoryProgress("crawl_" + ch.film()) == 0
                        && SagaMode.of(d.getSagaMode()) != SagaMode.FREE;
                stage(p, level, ch);
                // Only one chapter is staged per player in each 2-second pass. Without this break,
                // two scenes that both pass every check could spawn on the same pass.
                break;
            }
            // crawlJustPlayed is set again after the chapter scan whether or not a scene was
            // staged. The value set above only holds while stage runs, so nothing that reads it
            // later in this pass may count on that earlier value.
            crawlJustPlayed = crawlOnce(p, d);
        }
    }

    /**
     * Drops a running gauntlet or Tantive scene that is no longer the next step,
     * resets its progress and, if the player was in space for it, sends them back
     * to their journey planet.
     */
    public static void onSagaModeChanged(ServerPlayer p, ForceData d) {
        Quest next = QuestManager.nextStep(d);
        String nextId = next != null ? next.id() : "";
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        boolean returnFromSpace = false;
        Gauntlet g = GAUNTLETS.get(p.getUUID());
        // A running gauntlet is kept only if its chapter is still the next step; an empty nextId
        // drops every gauntlet.
        if (g != null && !g.chapter().equals(nextId)) {
            GAUNTLETS.remove(p.getUUID());
            // The ship is cleaned up only when the space level exists, but the entry is removed
            // and the progress reset either way.
            if (space != null) cleanup(space, g.chapter()); // the ship the old chapter built
            d.resetProgress("scene_" + g.chapter());        // allow a return to it
            // an unfinished chapter owes its film's crawl again
            var oldCh = FilmCampaign.chapter(g.chapter());
            if (oldCh != null && !d.hasCompletedQuest(g.chapter())) d.resetProgress("crawl_" + oldCh.film());
            // A return trip is needed only if the player is standing in space. The trip is made
            // once, at the end of the method, even when both a gauntlet and a Tantive scene were
            // dropped.
            if (p.level() == space) returnFromSpace = true;
        }
        Tantive t = TANTIVE.get(p.getUUID());
        if (t != null && !"ep4_tantive".equals(nextId)) {
            TANTIVE.remove(p.getUUID());
            if (space != null) cleanup(space, "ep4_tantive");
            d.resetProgress("scene_ep4_tantive");
            // abandoning it is not completing it - the crawl stays owed
            if (!d.hasCompletedQuest("ep4_tantive")) d.resetProgress("crawl_ep4");
            if (p.level() == space) returnFromSpace = true;
        }
        if (returnFromSpace) {
            String jp = p.getPersistentData().getString("sw_journey_planet");
            // The player goes back to the overworld when no journey planet is recorded or the
            // recorded name is not a known planet.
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
        if (entity == null || player == null) return false;
        // mission-bound NPCs are never treated as allies
        if (entity.getPersistentData().hasUUID("sw_mission")) return false;
        Set<String> tags = entity.getTags();
        if (tags.contains("swm_ally_quigon")
                || tags.contains("swm_quigon_duel") || tags.contains("swm_rebel_defender")
                || tags.contains("swm_ewok_ally") || tags.contains("swm_tantive_leia")
                || tags.contains("swm_tantive_droid")
                || tags.contains("swm_crawler_3po") || tags.contains("swm_crawler_r2")
                || tags.contains("swm_ally")) return true;
        // These tags turn off the type checks below. A duel or cantina opponent of an ally class,
        // such as a Jedi, is still treated as hostile.
        if (tags.contains("swm_recipe_duel") || tags.contains("swm_cantina_hunter")) return false;
        if (entity instanceof AllyNpcEntity || entity instanceof R2D2Entity
                || entity instanceof YodaEntity || entity instanceof AhsokaEntity
                || entity instanceof CitizenEntity || entity instanceof EwokEntity) return true;
        // clones stay friendly until Order 66 turns them
        if (entity instanceof CloneTrooperEntity c && !c.isOrder66()) return true;
        // Jedi bosses and Obi-Wan are friendly only while the player's alignment does not make
        // them the player's foe.
        return (entity instanceof JediBossEntity || entity instanceof ObiWanEntity)
                && !Alignment.jediFoe(ForceData.get(player));
    }

    @SubscribeEvent
    public static void onFriendlyDamage(LivingIncomingDamageEvent e) {
        LivingEntity victim = e.getEntity();
        // Scene actors and allies never drown or suffocate: cancel and refill their air.
        if ((e.getSource().is(DamageTypes.DROWN) || e.getSource().is(DamageTypes.IN_WALL))
                && (victim.getTags().contains("swm_actor")
                    || victim.getTags().stream().anyMatch(t -> t.startsWith("swm_ally")))) {
            e.setCanceled(true);
            victim.setAirSupply(victim.getMaxAirSupply());
            return;
        }
        Entity attacker = e.getSource().getEntity();
        // player hitting a friendly (not a civilian): cancel the hit and drop the target
        if (attacker instanceof Player p && isFriendlyAlly(victim, p)
                && !ProtectedNpcs.civilian(victim)) {
            e.setCanceled(true);
            // The target is cleared only when it is this player, so a friendly mob keeps any other
            // target it was fighting.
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
        if (GAUNTLETS.containsKey(id) || TANTIVE.containsKey(id)
                || EVENTS.containsKey(id) || DEFENCES.containsKey(id)
                || BEN.containsKey(id)) return true;
        // With no scene map entry, the player still counts as in a protected scene while any mob
        // tagged "swm_campaign" is within 48 blocks.
        return !p.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                m -> m.getTags().contains("swm_campaign")).isEmpty();
    }

    /** Make sure a hero is fighting-ready rather than found bare-handed mid-ambush. */
    private static void ensureArmed(ServerPlayer p) {
        ForceData d = ForceData.get(p);
        Heroes.update(p, d);
        boolean hasWeapon = false;
        // The whole inventory is searched for a weapon, but the selection below only looks at the
        // 9 hotbar slots.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack st = p.getInventory().getItem(i);
            if (st.getItem() instanceof LightsaberItem || st.getItem() instanceof BlasterItem) {
                hasWeapon = true;
                break;
            }
        }
        if (!hasWeapon) {
            // The saber and the 3 bacta patches are given only when no lightsaber or blaster is
            // found anywhere in the inventory. Either one can fail to fit if the inventory is
            // full.
            p.getInventory().add(LightsaberItem.lit(new ItemStack(ModItems.BLUE_LIGHTSABER.get())));
            p.getInventory().add(new ItemStack(ModItems.BACTA_PATCH.get(), 3));
        }
        var main = p.getMainHandItem();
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
        // Health is always restored to full, whether or not a weapon had to be given.
        p.setHealth(p.getMaxHealth());
        // a short grace period from damage
        Combat.grantUntouchable(p, 200);
    }

}
