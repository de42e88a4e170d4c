package com.pelvinor.quest;
import com.google.gson.JsonObject;
import com.pelvinor.PelviNor;
import com.pelvinor.combat.Combat;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.Build;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    /** Arguments of the scene currently being staged. */
    private static JsonObject sceneArgs = new JsonObject();

    /** Active scene events, per player. */
    private static final Map<java.util.UUID, Event> EVENTS = new HashMap<>();

    /**
     * Attunes the first automatic (film, origin or tutorial) quest whose prerequisites
     * and objectives are already met, then resyncs the client.
     */
    private static void autoAttune(ServerPlayer p, ForceData d) {
        for (Quest q : QuestManager.getQuests()) {
            if (d.hasCompletedQuest(q.id()) || QuestManager.isRepeatable(q)) continue;
            boolean auto = FilmCampaign.chapter(q.id()) != null
                    || OriginCampaign.originOf(q.id()) != null
                    || q.id().startsWith("tut_");
            if (!auto || !QuestManager.prerequisitesMet(q, d) || !QuestManager.objectivesMet(q, d)) continue;
            if (QuestManager.attune(p, q.id())) {
                // The sync is sent only to clients that registered the payload channel, so players
                // without it are not sent a packet they cannot read.
                if (p.connection.hasChannel(StarWarsNetwork.ForceDataPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(p, new StarWarsNetwork.ForceDataPayload(d.serializeNBT()));
                }
                // Only one quest is attuned per call, even when several are ready; the next one
                // waits for a later check.
                break; // strictly sequential: one act per check
            }
        }
    }

    /** Settles an older save in place; saves and syncs advancements if anything changed. */
    private static void migrate(ServerPlayer p, ForceData d) {
        if (migrate(d)) {
            d.save(p);
            QuestManager.syncQuestAdvancements(p);
        }
    }

    /** Completes chapters implied by quests already completed, unless the chapter is being
     *  replayed. Returns whether anything changed. */
    public static boolean migrate(ForceData d) {
        boolean changed = false;
        for (FilmCampaign.Chapter ch : FilmCampaign.chapters()) {
            if (ch.impliedBy().isEmpty() || d.hasCompletedQuest(ch.id())) continue;
            // A chapter being replayed must not be completed behind the player's back by its
            // implying quests.
            if (Replays.replaying(d, ch.id())) continue;
            SagaMode mode = SagaMode.of(d.getSagaMode());
            // An implying quest counts only if the saga mode orders it no earlier than the
            // chapter.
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
        // 40 ticks is two seconds at 20 ticks per second.
        if (p.tickCount < 40) return false; // not in the first two seconds after joining
        // Free-saga careers open with the general crawl; story sagas greet each film.
        if (SagaMode.of(d.getSagaMode()) == SagaMode.FREE) {
            if (d.getStoryProgress("crawl_free") > 0) return false;
            // The flag is recorded and saved before the payload is sent, so a crawl plays at most
            // once even if the send fails or the player leaves.
            d.recordStoryProgress("crawl_free", 1);
            d.save(p);
            PacketDistributor.sendToPlayer(p, new StarWarsNetwork.PlayCutscenePayload("intro"));
            return true;
        }
        Quest next = QuestManager.nextStep(d);
        FilmCampaign.Chapter ch = next == null ? null : FilmCampaign.chapter(next.id());
        // Film crawls are keyed by film, not chapter, so each film's crawl plays once however many
        // chapters it has.
        if (ch == null || d.getStoryProgress("crawl_" + ch.film()) > 0) return false;
        d.recordStoryProgress("crawl_" + ch.film(), 1);
        d.save(p);
        PacketDistributor.sendToPlayer(p, new StarWarsNetwork.PlayCutscenePayload("crawl_" + ch.film()));
        return true;
    }

    // ---------- the personal story intro ----------

    /** Players whose personal intro scene has ended. */
    private static final java.util.Set<java.util.UUID> INTRO_DONE =
            new java.util.HashSet<>();

    /** The scene has ended (watched, skipped or stopped) — the player gets a grace window. */
    public static void sceneEnded(ServerPlayer p, String id) {
        // Every scene ending grants 8 seconds (160 ticks) of protection, but only intro scenes
        // mark the intro as done.
        if (id.startsWith("intro_")) INTRO_DONE.add(p.getUUID());
        Combat.grantUntouchable(p, 8 * 20);
    }

    // ---------- scene staging ----------

    /** Whether the level is the world the chapter's scene is set in. */
    private static boolean onSceneWorld(FilmCampaign.Chapter ch, ServerLevel level) {
        // In any-planet chapters every dimension except space and the Death Star counts. In other
        // chapters the dimension id must match exactly, and a null id never matches.
        if (ch.where().anyPlanet()) {
            // Any planet surface will do: neither space nor the Death Star.
            return !level.dimension().equals(ModDimensions.SPACE)
                    && !level.dimension().equals(ModDimensions.DEATH_STAR);
        }
        return ch.where().dimension() != null
                && level.dimension().location().toString().equals(ch.where().dimension());
    }

    /** Brings a chapter's scene to life around the player, in their world. */
    public static void stage(ServerPlayer p, ServerLevel level, FilmCampaign.Chapter ch) {
        ForceData d = ForceData.get(p);
        // The reset comes before the start time is recorded, so the stored value is this staging's
        // start rather than an older one.
        d.resetProgress("scene_" + ch.id());
        // Remember when this staging began.
        d.recordStoryProgress("scene_" + ch.id(), (int) Math.max(1, level.getGameTime()));
        // sceneTag is static and read by spawn(); it must be set before the builder runs, or the
        // scene's mobs get the previous chapter's tag and escape cleanup() and duelAlly().
        sceneTag = "swm_" + ch.id();
        sceneArgs = ch.scene().args();
        for (ServerPlayer o : Party.around(p)) Combat.grantUntouchable(o, 8 * 20);
        try {
            // A builder that throws is only logged, so the waypoint, ally, shard and title steps
            // still run. A chapter whose builder key is not in BUILDERS leaves a null lookup,
            // which this catch logs as well.
            BUILDERS.get(ch.scene().builder()).accept(p, level);
        } catch (Exception ex) {
            PelviNor.LOGGER.error("Campaign scene {} failed", ch.id(), ex);
        }
        markWaypoint(p, level, ch);
        // Story duels have an ally unless the player chose to join scenes themselves.
        if (!d.joinsScenes()) duelAlly(p, level, ch);
        Replays.hideShard(p, p.serverLevel(), ch.id());
        d.save(p);
        title(p, ch.scene().title(), ch.scene().subtitle());
    }

    // ---------- helpers ----------

    /** Story figures who walk the duel with the player. */
    private static final Map<String, List<Supplier<? extends EntityType<? extends Mob>>>>
            DUEL_ALLIES = Map.of(
                "ep1_duel", List.of(ModEntities.OBI_WAN),
                "ep2_dooku", List.of(ModEntities.OBI_WAN, ModEntities.ANAKIN),
                "ep3_grievous", List.of(ModEntities.OBI_WAN));

    /** Position for the next waypoint, if a scene picked one; used once. */
    private static Vec3 waypointAt;

    /** Spawns the chapter's duel allies and sets them on the strongest scene foe. */
    private static void duelAlly(ServerPlayer p, ServerLevel l, FilmCampaign.Chapter ch) {
        List<Supplier<? extends EntityType<? extends Mob>>> allies = DUEL_ALLIES.get(ch.id());
        if (allies == null) return;
        String tag = "swm_" + ch.id();
        // The strongest foe is the tagged mob within 48 blocks that has the highest max health;
        // with no such mob, no allies spawn.
        Mob boss = l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48.0),
                        m -> m.getTags().contains(tag)).stream()
                .max(Comparator.comparingDouble(LivingEntity::getMaxHealth))
                .orElse(null);
        if (boss == null) return;
        String playing = ForceData.get(p).getHero();
        // Allies spawned here get this chapter's tag, so cleanup() removes them with the scene.
        sceneTag = tag;
        for (Supplier<? extends EntityType<? extends Mob>> supplier : allies) {
            EntityType<? extends Mob> type = supplier.get();
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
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
        // waypointAt is set once by a scene builder and cleared after one use. Without it, the
        // waypoint falls on the first tagged campaign mob within 96 blocks, or on the player if
        // there is none.
        Vec3 at = waypointAt != null ? waypointAt
                : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(96.0),
                        m -> m.getTags().contains(tag) && m.getTags().contains("swm_campaign")).stream()
                .map(Entity::position)
                .findFirst().orElse(p.position());
        waypointAt = null;
        CompoundTag wp = new CompoundTag();
        wp.putString("Quest", ch.id());
        // The dimension is taken from the player's level, not the level argument; stage() passes a
        // level that may differ from it.
        wp.putString("Dim", p.level().dimension().location().toString());
        wp.putInt("X", (int) Math.floor(at.x));
        wp.putInt("Y", (int) Math.floor(at.y));
        wp.putInt("Z", (int) Math.floor(at.z));
        wp.putString("Label", ch.where().place());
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
        List<Entity> toDiscard = new ArrayList<>();
        for (Entity en : level.getAllEntities()) {
            // Matches are gathered first and discarded afterwards, so entities are not removed
            // while the level is being iterated.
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
        if (ch == null || ch.scene() == null || q == null || d.hasCompletedQuest(chapter)
                || !QuestManager.prerequisitesMet(q, d)) return false;
        if (!onSceneWorld(ch, p.serverLevel())) return false;
        cleanup(p.serverLevel(), chapter);
        // The player's old scene event is dropped before staging so the new scene starts fresh.
        EVENTS.remove(p.getUUID());
        stage(p, p.serverLevel(), ch);
        return true;
    }

    /** Tag given to entities spawned for the scene being staged. */
    private static String sceneTag = "";

    /** Shows a title and subtitle to the party and sounds a horn. */
    private static void title(ServerPlayer p, String big, String small) {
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
        return com.pelvinor.world.structure.Build.surface(l, (int) at.x, (int) at.z);
    }

    /** A point dist blocks ahead of the player, within 30 degrees of where they face. */
    private static Vec3 ahead(ServerPlayer p, double dist) {
        // The random offset lies between -30 and +30 degrees. Minecraft yaw 0 faces +Z, which is
        // why x uses -sin and z uses cos.
        double a = Math.toRadians(p.getYRot()
                + (p.getRandom().nextDouble() - 0.5) * 60.0);
        return p.position().add(-Math.sin(a) * dist, 0, Math.cos(a) * dist);
    }

    /** Spawns a persistent mob tagged with the campaign tag and the current scene tag. */
    private static <T extends Mob> T spawn(ServerLevel l, EntityType<T> type,
                                           Vec3 at, MobSpawnType why) {
        T m = type.create(l);
        if (m == null) return null;
        // Loads the chunk at the target first, so the entity is placed in a loaded chunk.
        l.getChunk(net.minecraft.core.BlockPos.containing(at));
        m.moveTo(at.x, at.y, at.z, l.random.nextFloat() * 360f, 0f);
        m.finalizeSpawn(l, l.getCurrentDifficultyAt(m.blockPosition()), why, null);
        // Persistence stops scene mobs from despawning partway through a scene.
        m.setPersistenceRequired();
        m.addTag("swm_campaign");
        m.addTag(sceneTag);
        l.addFreshEntity(m);
        return m;
    }

    /** A foe stands a few metres ahead of the player, not on them. */
    private static <T extends Mob> T near(ServerPlayer p, ServerLevel l,
                                          EntityType<T> type, double dist) {
        Vec3 a = ahead(p, dist);
        return spawn(l, type, Vec3.atBottomCenterOf(ground(l, a)), MobSpawnType.EVENT);
    }

    private static void vehicle(ServerPlayer p, ServerLevel l,
                                EntityType<? extends Mob> type, double dist) {
        Vec3 a = ahead(p, dist);
        Mob m = spawn(l, type, Vec3.atBottomCenterOf(ground(l, a)).add(0, 1, 0),
                MobSpawnType.SPAWN_EGG);
        // Vehicles keep the scene tag, so cleanup() still removes them, but they are not counted
        // as campaign mobs.
        if (m != null) m.removeTag("swm_campaign"); // a craft is not a minion
    }

    /**
     * A circular walled arena cut out ahead of the player, with a gate on the north
     * and south sides. Returns its centre.
     */
    private static net.minecraft.core.BlockPos arena(ServerPlayer p, ServerLevel l, int r,
                                        BlockState wall, BlockState floor) {
        // The centre lies r+2 blocks ahead, so the player stands just outside the wall, beyond the
        // south gate.
        net.minecraft.core.BlockPos c = ground(l, ahead(p, r + 2));
        var b = new com.pelvinor.world.structure.Build(l, c.below());
        // Clears up to 8 blocks above the floor so the wall, the pillars (up to 6) and the
        // lanterns (at 7) have room.
        b.clear(-r, 1, -r, r, 8, r);
        b.cyl(0, 0, 0, 0, r, floor, false);
        b.cyl(0, 0, 1, 3, r, wall, true);                // watch rail
        for (int i = 0; i < 8; i++) {                    // lantern pillars on the rail
            double a = i * Math.PI / 4;
            // Pillars sit one block inside radius r on the rail, at 45-degree steps; for r=12, i=1
            // gives (8,8).
            int x = (int) Math.round(Math.cos(a) * (r - 1));
            int z = (int) Math.round(Math.sin(a) * (r - 1));
            b.box(x, 1, z, x, 6, z, wall);
            b.set(x, 7, z, net.minecraft.world.level.block.Blocks.LANTERN);
        }
        for (int x = -1; x <= 1; x++)                    // gates N and S
            for (int y = 1; y <= 3; y++) {
                // The gates are 3 wide (x -1..1) and 3 high, cut after the wall is built so the
                // wall cannot refill them.
                b.set(x, y, r, net.minecraft.world.level.block.Blocks.AIR);
                b.set(x, y, -r, net.minecraft.world.level.block.Blocks.AIR);
            }
        return c;
    }

    /** Ray-shield arena centres and the worlds they stand in. */
    private static final Map<BlockPos, ServerLevel> RAY_SHIELDS = new HashMap<>();

    /** The duel with Darth Maul: a lit arena where Qui-Gon takes him on beside the player. */
    private static void maulArena(ServerPlayer p, ServerLevel l) {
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
        // The arena centre is recorded with its level so the ray-shield logic can find it later.
        RAY_SHIELDS.put(c, l);
        Mob quigon = spawn(l, ModEntities.OBI_WAN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, -7)),
                MobSpawnType.EVENT);
        if (quigon != null) {
            quigon.setCustomName(Component.literal("\u00a7aMaster Qui-Gon Jinn"));
            quigon.addTag("swm_quigon_duel");
        }
        Mob maul = spawn(l, ModEntities.DARTH_MAUL.get(), Vec3.atBottomCenterOf(c).add(0, 1, 0),
                MobSpawnType.EVENT);
        if (maul != null) {
            maul.addTag("swm_maul_phase");
            // Registering the UUID here lets tickMaulPhase watch Maul for the half-health switch.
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
        if (MAULS.isEmpty()) return;
        ServerLevel l = server.getLevel(ModDimensions.NABOO);
        if (l == null) return;
        // Drops Mauls that are unloaded, dead, no longer a Mob or already past phase one, so the
        // set cannot hold stale UUIDs. Only the Naboo level is searched.
        MAULS.removeIf(id -> !(l.getEntity(id) instanceof Mob m)
                || !m.isAlive() || !m.getTags().contains("swm_maul_phase"));
        // Iterates over a copy because entries are removed from MAULS inside the loop.
        for (UUID id : new ArrayList<>(MAULS)) {
            // The second phase starts at half health: a Maul with 200 max health moves once his
            // health is 100 or lower.
            if (!(l.getEntity(id) instanceof Mob maul) || maul.getHealth() > maul.getMaxHealth() * 0.5f) continue;
            maul.removeTag("swm_maul_phase");
            MAULS.remove(id);
            for (Mob quigon : l.getEntitiesOfClass(Mob.class, maul.getBoundingBox().inflate(32.0),
                    m -> m.getTags().contains("swm_quigon_duel"))) {
                quigon.discard();
            }
            // The pit's origin lies 24 blocks under Maul, so its floor at y+0 and walls up to y+9
            // stay below the arena floor; the shaft and ladder span y-12 to 0 relative to that
            // origin.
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
            Vec3 at = Vec3.atBottomCenterOf(c.offset(6, 1, 0));
            // Maul lands 6 blocks west of the pit centre and the players 6 blocks east, so the two
            // sides start 12 blocks apart on opposite sides of the core.
            maul.teleportTo(c.getX() - 6 + 0.5, c.getY() + 1, c.getZ() + 0.5);
            for (ServerPlayer o : l.getEntitiesOfClass(ServerPlayer.class,
                    maul.getBoundingBox().inflate(40.0, 40.0, 40.0))) {
                o.teleportTo(l, at.x, at.y, at.z, Set.of(), 90.0f, 0.0f);
                // Two seconds (40 ticks) of slow falling cover any drop after the teleport; the
                // effect shows no particles and no icon.
                o.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false));
                o.sendSystemMessage(Component.literal("\u00a7a[Qui-Gon Jinn] \u00a7f\"Train the boy... He is the Chosen One...\" \u00a77Qui-Gon falls behind the laser gates. Finish Maul at the reactor core!"));
                title(o, "THE MELTING PIT", "Mind the edge. He won't");
            }
        }
    }
}
