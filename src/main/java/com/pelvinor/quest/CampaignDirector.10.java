package com.pelvinor.quest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvinor.PelviNor;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.ShipCorridor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    /** Tag of the scene currently playing. */
    private static String sceneTag = "";

    /**
     * One running gauntlet per player, keyed by UUID. wave indexes waves, and since is the game
     * time the current step began.
     */
    private record Gauntlet(ShipCorridor ship, String chapter,
                            List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                            int wave, long since, List<Mob> alive, String doneKey,
                            ResourceKey<Level> dest, Consumer<ServerPlayer> after, boolean waitIntro) {
        Gauntlet(ShipCorridor ship, String chapter,
                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves, int wave, long since,
                 List<Mob> alive, String doneKey, ResourceKey<Level> dest) {
            this(ship, chapter, waves, wave, since, alive, doneKey, dest, null, false);
        }

        Gauntlet(ShipCorridor ship, String chapter,
                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves, int wave, long since,
                 List<Mob> alive, String doneKey, ResourceKey<Level> dest, Consumer<ServerPlayer> after) {
            this(ship, chapter, waves, wave, since, alive, doneKey, dest, after, false);
        }
    }

    private static final Map<UUID, Gauntlet> GAUNTLETS = new HashMap<>();

    private record Reach(ResourceKey<Level> world, Vec3 at, double r, String key, String big, String small,
                         Consumer<ServerPlayer> after) {}

    private static final Map<UUID, Reach> REACH = new HashMap<>();

    private record Levers(ResourceKey<Level> world, List<BlockPos> at, String key, String big, String small,
                          BiConsumer<ServerPlayer, BlockPos> boom, Consumer<ServerPlayer> after) {
        Levers(ResourceKey<Level> world, List<BlockPos> at, String key, String big, String small,
               BiConsumer<ServerPlayer, BlockPos> boom) {
            this(world, at, key, big, small, boom, null);
        }
    }

    private static final Map<UUID, Levers> LEVERS = new HashMap<>();

    private record Kessel(List<Vec3> gates, int gate, long start, Vec3 well, ResourceKey<Level> world, String chapter,
                          int seconds, String key, String big, String small) {
        /**
         * This advances to the next gate and keeps the original start time, so the clock covers
         * the whole run.
         */
        Kessel next() {
            return new Kessel(gates, gate + 1, start, well, world, chapter, seconds, key, big, small);
        }
    }

    private static final Map<UUID, Kessel> KESSEL = new HashMap<>();

    private record Scan(ResourceKey<Level> world, List<Vec3> marks, Set<Integer> done, String key, String big,
                        String small, Consumer<ServerPlayer> after) {}

    private static final Map<UUID, Scan> SCANS = new HashMap<>();

    private record Defence(ResourceKey<Level> world, String chapter, long start, int wave, int seconds, String doneKey,
                           String troops, Consumer<ServerPlayer> after, String bar, String doneTitle, String doneSub) {
        /**
         * This only raises the wave counter. The start time stays fixed, so seconds measures the
         * whole defence.
         */
        Defence nextWave() {
            return new Defence(world, chapter, start, wave + 1, seconds, doneKey, troops, after, bar, doneTitle,
                    doneSub);
        }

        boolean droids() {
            return troops.equals("droids");
        }
    }

    private static final Map<UUID, Defence> DEFENCES = new HashMap<>();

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
        // This places six pillars at x = -10, -6, -2, 2, 6 and 10.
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
        // There are two guards plus one per party member. They start at x = -6 and step 4 blocks
        // apart.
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
            // Snoke is discarded in the same tick he is spawned, so only the smoke and the chat
            // lines show his death. His tag and invulnerability never come into play.
            palpatine.discard();
        }
        PRAETORIANS.add(player.getUUID());
    }

    private static final Set<UUID> PRAETORIANS = new HashSet<>();

    // ===================== Scene recipes =====================

    private static JsonObject sceneArgs = new JsonObject();

    private static String str(JsonObject a, String k, String d) { return a.has(k) ? a.get(k).getAsString() : d; }

    private static int num(JsonObject a, String k, int d) { return a.has(k) ? a.get(k).getAsInt() : d; }

    private static void recipeScene(ServerPlayer player, ServerLevel level) {
        // The tag is expected to start with "swm_", which recipe() itself prepends; stripping four
        // characters recovers the chapter. A tag shorter than four characters throws. The args are
        // deep-copied so that a running recipe cannot alter the shared sceneArgs object.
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
        // This is set before the kind is checked, so an unknown kind still changes the current
        // scene tag.
        sceneTag = "swm_" + chapter;
        String key = str(a, "key", chapter + "_done");
        String title = str(a, "title", "DONE");
        String sub = str(a, "subtitle", "");
        // The follow-up recipe is read again from the same JSON object each time it runs. It keeps
        // the current chapter, so it rewrites sceneTag to the same value.
        Consumer<ServerPlayer> then = a.has("then") ? p -> recipe(p, p.serverLevel(), a.getAsJsonObject("then"), chapter) : null;
        if (a.has("say")) {
            for (ServerPlayer p : Party.around(player)) p.sendSystemMessage(Component.literal(a.get("say").getAsString()));
        }
        // This is the horizontal facing unit vector from yaw only, with pitch forced to 0, so
        // course layouts ignore where the player looks up or down.
        Vec3 flat = Vec3.directionFromRotation(0f, player.getYRot()).normalize();
        switch (str(a, "kind", "")) {
            case "flight" -> {
                if (!(player.getVehicle() instanceof StarshipEntity)) {
                    vehicle(player, level, mobType(str(a, "ship", "pelvinor:falcon")), 6.0);
                }
                // This is a perpendicular in the horizontal plane: it rotates flat by 90 degrees
                // about the vertical axis, (x, z) becoming (-z, x).
                Vec3 side = new Vec3(-flat.z, 0.0, flat.x);
                List<Vec3> gates = new ArrayList<>();
                boolean inSpace = level.dimension().equals(ModDimensions.SPACE);
                // The "gates" count is re-read on every loop test, but its value does not change,
                // so the default course has 7 gates.
                for (int i = 1; i <= num(a, "gates", 7); i++) {
                    // Gates sit 40 blocks apart along the facing and weave sideways by up to 25
                    // blocks. For example, gate 1 is 40 ahead and sin(1.3)*25, about 24, to the
                    // side.
                    Vec3 g = player.position().add(flat.scale(i * 40)).add(side.scale(Math.sin(i * 1.3) * 25.0));
                    // In space gates bob vertically by up to 15 blocks. Elsewhere they sit 10, 14
                    // or 18 blocks above the ground, cycling with i % 3, so they clear the
                    // terrain.
                    gates.add(inSpace ? g.add(0.0, Math.cos(i * 0.9) * 15.0, 0.0)
                            : new Vec3(g.x, ground(level, g).getY() + 10 + i % 3 * 4, g.z));
                }
                KESSEL.put(player.getUUID(), new Kessel(gates, 0, level.getGameTime(), null,
                        level.dimension(), chapter, num(a, "seconds", 100), key, title, sub));
            }
            case "gauntlet" -> {
                // An unknown ship id falls back to the Invisible Hand corridor rather than
                // failing. checkRecipe reports such ids separately.
                ShipCorridor ship = ShipCorridor.ALL.stream()
                        .filter(s -> s.id.equals(str(a, "ship", "invisible_hand"))).findFirst()
                        .orElse(ShipCorridor.INVISIBLE_HAND);
                List<List<Supplier<? extends EntityType<? extends Mob>>>> waves = new ArrayList<>();
                // This has no has("waves") guard. A gauntlet recipe without waves fails here, so
                // recipes should pass checkRecipe first.
                for (JsonElement we : a.getAsJsonArray("waves")) {
                    List<Supplier<? extends EntityType<? extends Mob>>> wave = new ArrayList<>();
                    for (JsonElement e : we.getAsJsonArray()) {
                        String id = e.getAsString();
                        // The id is resolved lazily when a wave spawns, not while parsing.
                        wave.add(() -> mobType(id));
                    }
                    waves.add(wave);
                }
                gauntlet(player, ship, chapter, waves, key, null, str(a, "intro", "§7Fight your way to the far end."));
                // gauntlet() stores the entry without a follow-up. It is rebuilt here only to
                // attach "then". waitIntro is reset to false by the constructor used.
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
                // A count of 0 or less places no markers, and marks.get(0) below then throws.
                for (int i = 0; i < count; i++) {
                    // Markers are spread evenly around a circle starting 90 degrees from the yaw,
                    // with a 0.3 radian offset. Odd-indexed markers sit at the full radius and
                    // even ones at 0.6 of it; with the defaults that means 12 and 20 blocks.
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
                // The arena is built only outside space. In space the boss spawns straight ahead
                // in open space with no platform.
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
                // If the boss type is unknown or spawning fails, the scene silently does nothing
                // further. sceneTag has already been changed by then.
                if (boss == null) return;
                if (a.has("name")) boss.setCustomName(Component.literal(a.get("name").getAsString()));
                boss.addTag("swm_recipe_duel");
                boss.setTarget(player);
                // The duel's completion data lives in the boss's persistent data, not in a map
                // here, so it travels with the entity. "then" is stored as JSON text and has to be
                // parsed again later.
                CompoundTag tag = boss.getPersistentData();
                tag.putString("SwmKey", key);
                tag.putString("SwmTitle", title);
                tag.putString("SwmSub", sub);
                tag.putString("SwmChapter", chapter);
                // "at" defaults to 0.25. It is stored as a float for whatever reads SwmAt.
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
                    // Levers fan out symmetrically around the point 90 degrees from the yaw, 0.9
                    // radians apart. With count 3 the offsets are -0.9, 0 and +0.9.
                    double theta = center + ((double) i - (count - 1) / 2.0) * 0.9;
                    BlockPos g = ground(level, player.position().add(Math.cos(theta) * radius, 0, Math.sin(theta) * radius));
                    Build rig = new Build(level, g);
                    rig.box(-1, 0, -1, 1, 0, 1, Build.s(Blocks.POLISHED_BLACKSTONE));
                    rig.box(-1, 1, -1, 0, 3, 1, Build.s(Blocks.POLISHED_DEEPSLATE));
                    rig.box(0, 1, 0, 0, 3, 0, Build.s(Blocks.COPPER_BLOCK));
                    rig.set(0, 4, 0, (BlockState) Blocks.REDSTONE_LAMP.defaultBlockState().setValue(RedstoneLampBlock.LIT, true));
                    rig.set(0, 5, 0, Blocks.LIGHTNING_ROD);
                    rig.set(1, 1, 0, Blocks.POLISHED_DEEPSLATE);
                    BlockPos leverPos = g.offset(1, 2, 0);
                    // Flag 3 sends the block update to neighbours and to clients. The lever is
                    // placed directly rather than through Build, against the deepslate block set
                    // at (1,1,0) beneath it.
                    level.setBlock(leverPos, floorLever(), 3);
                    levers.add(leverPos);
                }
                EntityType<? extends Mob> guard = mobType(str(a, "guard", "pelvinor:stormtrooper"));
                // The number of guards is the "guards" value plus the party size minus one, so a
                // solo player gets exactly the configured count. This bound is re-evaluated,
                // calling Party.around, on every iteration.
                for (int i = 0; i < num(a, "guards", 2) + Party.around(player).size() - 1; i++) {
                    if (guard == null) break;
                    Mob g = near(player, level, guard, 14.0);
                    if (g != null) g.setTarget(player);
                }
                LEVERS.put(player.getUUID(), new Levers(level.dimension(), levers, key, title, sub, CampaignDirector::boom, then));
                // The waypoint points at the middle lever. A count of 0 or less makes levers.get
                // throw.
                point(player, Vec3.atCenterOf(levers.get(count / 2)), chapter);
            }
            case "reach" -> {
                BlockPos spot = ground(level, player.position().add(flat.scale(num(a, "distance", 60))));
                // A marker is built unless "marker" is explicitly false.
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
                // The radius is stored as a double but read as an int, so fractional radii in JSON
                // cannot be used.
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
            // The Kessel course is fixed at 8 gates 45 blocks apart, with up to 30 blocks of side
            // weave and 15 blocks of vertical offset. It is always registered in the space
            // dimension, whatever dimension the player is in.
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
        // The accepted kinds must match the switch cases in recipe().
        if (!Set.of("defence", "reach", "levers", "duel", "flight", "gauntlet", "scan").contains(kind)) bad.add("unknown kind '" + kind + "'");
        if (kind.equals("gauntlet")) {
            if (!a.has("waves")) {
                bad.add("gauntlet: no waves");
            } else {
                for (var w : a.getAsJsonArray("waves"))
                    for (var e : w.getAsJsonArray())
                        if (mobType(e.getAsString()) == null) bad.add("gauntlet: unknown entity " + e.getAsString());
            }
            // A missing "ship" checks the default id and passes. The message then shows an empty
            // id only when that default is absent.
            if (ShipCorridor.ALL.stream().noneMatch(s -> s.id.equals(str(a, "ship", "invisible_hand"))))
                bad.add("gauntlet: unknown ship " + str(a, "ship", ""));
        }
        if (a.has("dialogue") && Dialogues.get(a.get("dialogue").getAsString()) == null)
            bad.add(kind + ": unknown dialogue " + a.get("dialogue").getAsString());
        if (!a.has("key")) bad.add(kind + ": no key");
        String troops = str(a, "troops", "imperial");
        // A troops value containing ":" is treated as an entity id. Anything else must be one of
        // the named troop sets.
        if (kind.equals("defence") && (troops.contains(":")
                ? mobType(troops) == null
                : !Set.of("droids", "snow", "imperial", "clones").contains(troops)))
            bad.add("unknown troops " + troops);
        for (String k : new String[] {"boss", "guard", "ship"})
            if (a.has(k) && !(k.equals("ship") && kind.equals("gauntlet")) && mobType(a.get(k).getAsString()) == null)
                bad.add(kind + ": unknown entity " + a.get(k).getAsString());
        // Follow-up recipes are checked recursively, and their problems are reported in the same
        // list.
        if (a.has("then")) bad.addAll(checkRecipe(a.getAsJsonObject("then")));
        return bad;
    }

}
