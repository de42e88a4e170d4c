package com.pelvinor.quest;
import com.google.gson.JsonObject;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.dimension.PlanetTeleporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {
    private static boolean crawlJustPlayed;

    private static final Set<java.util.UUID> INTRO_DONE = new HashSet<>();

    private static Vec3 waypointAt;

    private static String sceneTag = "";

    private record Reach(ResourceKey<Level> world, Vec3 at, double r, String key, String big, String small,
                         Consumer<ServerPlayer> after) {}
    private static final Map<java.util.UUID, Reach> REACH = new HashMap<>();

    private static final Set<java.util.UUID> PRAETORIANS = new HashSet<>();

    /** A defence wave: hold the site for {@code seconds}, then {@code after} runs. */
    private record Defence(ResourceKey<Level> world, String chapter, long start, int wave, int seconds, String doneKey,
                           String troops, Consumer<ServerPlayer> after, String bar, String doneTitle, String doneSub) {
        Defence nextWave() { return new Defence(world, chapter, start, wave + 1, seconds, doneKey, troops, after, bar, doneTitle, doneSub); }
        boolean droids() { return troops.equals("droids"); }
    }
    private static final Map<java.util.UUID, Defence> DEFENCES = new HashMap<>();

    /** The story keys a plan records when it completes (itself plus any chain). */
    public static List<String> recipeKeys(JsonObject a) {
        List<String> keys = new ArrayList<>();
        if (a.has("key")) keys.add(a.get("key").getAsString());
        if (a.has("then")) keys.addAll(recipeKeys(a.getAsJsonObject("then")));
        return keys;
    }

    /**
     * Looks the id up in the entity registry and yields null when no type is registered under it;
     * the unchecked cast means callers only learn whether it is a Mob when they use it.
     */
    private static EntityType<? extends Mob> mobType(String id) {
        return (EntityType) BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(id)).orElse(null);
    }

    /** Point the whole party's waypoint at a spot. */
    private static void point(ServerPlayer p, Vec3 at, String chapter) {
        // Starts from a copy of the caller's own waypoint, so any fields besides Quest, Dim and
        // X/Y/Z carry over unchanged to the whole party.
        net.minecraft.nbt.CompoundTag wp = ForceData.get(p).getWaypoint().copy();
        wp.putString("Quest", chapter);
        // The dimension is taken from the caller's current level, not from the target point, so
        // this assumes the caller stands in the world the point belongs to.
        wp.putString("Dim", p.level().dimension().location().toString());
        // Floor rather than a plain cast, so negative coordinates round toward the block that
        // holds them: -0.3 becomes -1, not 0.
        wp.putInt("X", (int) Math.floor(at.x));
        wp.putInt("Y", (int) Math.floor(at.y));
        wp.putInt("Z", (int) Math.floor(at.z));
        for (ServerPlayer o : Party.around(p)) {
            ForceData d = ForceData.get(o);
            // Each member gets a separate copy, so a later edit to one player's waypoint never
            // changes another's.
            d.setWaypoint(wp.copy());
            d.save(o);
        }
    }

    /** A scan: walk close to every marked spot to scan it. */
    private record Scan(ResourceKey<Level> world, List<Vec3> marks, java.util.Set<Integer> done,
                        String key, String big, String small, Consumer<ServerPlayer> after) {}
    private static final Map<java.util.UUID, Scan> SCANS = new HashMap<>();

    /**
     * Goes through an explicit iterator so finished or offline scans can be removed while the loop
     * is still running.
     */
    private static void tickScans(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Scan>> it = SCANS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            var sc = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // A scan is dropped as soon as its owner is offline; logging back in does not bring it
            // back.
            if (p == null) { it.remove(); continue; }
            // Paused rather than dropped while the owner is in another dimension, so the marks
            // already done are kept.
            if (!p.level().dimension().equals(sc.world())) continue;
            for (int i = 0; i < sc.marks().size(); i++) {
                if (sc.done().contains(i)) continue;
                Vec3 m = sc.marks().get(i);
                p.serverLevel().sendParticles(p, ParticleTypes.GLOW, true, m.x, m.y + 0.5, m.z, 3, 0.2, 0.3, 0.2, 0.01);
                // Any party member within 2.5 blocks counts, not only the owner; marks nobody has
                // reached keep showing particles.
                if (Party.around(p).stream().noneMatch(o -> o.position().distanceTo(m) < 2.5)) continue;
                sc.done().add(i);
                p.serverLevel().playSound(null, BlockPos.containing(m),
                        SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 1.4f);
                p.displayClientMessage(Component.literal(
                        "§b⟐ Scanned " + sc.done().size() + "/" + sc.marks().size()), true);
                int next = -1;
                // Aims the waypoint at the lowest-numbered mark not yet scanned, whatever the
                // order the party actually visits them in.
                for (int k = 0; k < sc.marks().size(); k++) if (!sc.done().contains(k)) { next = k; break; }
                if (next >= 0) point(p, sc.marks().get(next), ForceData.get(p).getWaypoint().getString("Quest"));
            }
            // The scan completes only once every index is in done; if marks is empty this passes
            // on the first tick and the scan completes at once.
            if (sc.done().size() < sc.marks().size()) continue;
            it.remove();
            Party.share(p, sc.big().toLowerCase(java.util.Locale.ROOT), o -> {
                ForceData d = ForceData.get(o);
                d.recordStoryProgress(sc.key(), 1);
                d.save(o);
            });
            title(p, sc.big(), sc.small());
            // The follow-up is deferred and not run inside this loop, since it may start another
            // step while SCANS is still being iterated.
            if (sc.after() != null) CampaignDirector.later(() -> sc.after().accept(p));
        }
    }

    /** Recipe duels: bring the tagged mob below its health threshold to complete the step. */
    private static void tickRecipeDuels(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            for (Mob m : p.serverLevel().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40),
                    e -> e.getTags().contains("swm_recipe_duel"))) {
                CompoundTag t = m.getPersistentData();
                // SwmAt is a fraction of max health: 0.3 on a 40-health mob fires at 12 or below.
                // When the tag is absent it reads as 0, so the duel ends only at zero health.
                if (m.getHealth() > m.getMaxHealth() * t.getFloat("SwmAt")) continue;
                // The tag is taken off first so the same mob cannot finish the duel twice, even
                // when several players are within 40 blocks of it.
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
                // SwmThen holds a whole plan stored as JSON text and is only parsed once the duel
                // ends; it runs later so no new mobs spawn during this entity scan.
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
            // Offline players are dropped; the throne-room step will not finish for them later.
            if (p == null) { it.remove(); continue; }
            // Finishes once no praetorian-tagged mob is left within 32 blocks, so guards that
            // wander off or get pulled away also count as broken.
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
        // Pitch 0 keeps the direction flat; the exit is 40 blocks behind where the player is
        // facing when the stand starts.
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        BlockPos exit = ground(l, p.position().add(dir.scale(-40)));
        // Wave 0 begins now and is held for 120 seconds; when it is done the callback sets up the
        // Reach target at the exit.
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
        // One more chaser per party member, plus three: a four-player party gets seven bikes,
        // spaced 6 blocks apart starting 24 blocks behind.
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            var bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                    p.position().add(dir.scale(-(24 + i * 6))).add(0, 2, 0), MobSpawnType.EVENT);
            if (bike == null) continue;
            bike.setCustomName(Component.literal("§fJet trooper"));
            bike.chase(p);
        }
        // The goal is 180 blocks ahead on the ground, and arriving within 8 blocks of it completes
        // the chase.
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
        // Cuts a two-high doorway into the room's wall on the -Z side so players can get in.
        b.clear(0, 1, -3, 0, 2, -3);
        b.set(0, 1, 1, Blocks.CRAFTING_TABLE);
        b.set(0, 4, 0, Blocks.LANTERN);
        Vec3 at = Vec3.atBottomCenterOf(babu.offset(0, 1, 0));
        // The 2.5-block radius requires stepping right up to the crafting table inside; only after
        // that does the 60-second Kijimi defence start, with no follow-up callback.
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
        // Turns on rain and keeps it going for 6000 ticks, with no thunder.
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
            // Six pillars, one every 60 degrees on a ring of radius 12; positions are rounded to
            // whole blocks, so 60 degrees gives (6, 10).
            int mx = (int) Math.round(Math.cos(a) * 12), mz = (int) Math.round(Math.sin(a) * 12);
            b.box(mx, 1, mz, mx, 6, mz, com.pelvinor.world.structure.Build.s(Blocks.OBSIDIAN));
            b.set(mx, 7, mz, Blocks.SOUL_LANTERN);
        }
        var palp = spawn(l, ModEntities.PALPATINE.get(), Vec3.atBottomCenterOf(c.offset(0, 3, 7)), MobSpawnType.EVENT);
        if (palp != null) {
            palp.addTag("swm_exegol");
            palp.setTarget(p);
        }
        // Later spawns from near() are probably tagged with this scene tag so cleanup can find
        // them; this is set before the troopers are spawned.
        sceneTag = "swm_ep9_exegol";
        // Two troopers plus one per party member.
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
                // A strict greater-than, so exactly a quarter of max health is already enough to
                // end the duel.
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
                // The swm_asked tag makes the dialogue open only once; the foe is frozen and made
                // invulnerable so it neither dies nor fights on while the choice is still open.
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

    /** Tantive IV boarding progress per player. */
    private record Tantive(int stage, long since, java.util.List<Mob> alive, boolean waitIntro) {}
    private static final Map<java.util.UUID, Tantive> TANTIVE = new HashMap<>();

    /** Boarding action: the Princess's ship in orbit, the party armed and placed inside it. */
    private static void tantiveBoarding(ServerPlayer p, ServerLevel l) {
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        if (space == null) return;
        // Removes what the previous boarding left behind before the ship is ensured and filled
        // again, so repeated runs do not pile up actors.
        cleanup(space, "ep4_tantive");
        com.pelvinor.world.structure.TantiveIV.ensure(space);
        Vec3 start = com.pelvinor.world.structure.TantiveIV.at(com.pelvinor.world.structure.TantiveIV.START);
        int i = 0;
        for (ServerPlayer o : Party.around(p)) {
            ensureArmed(o);
            // Places players in a column of three, offset -1, 0 and +1 in z, so no two of the
            // first three stand on the same spot; a fourth player shares the first spot.
            Vec3 at = start.add(0, 0, (i++ % 3) - 1);
            // Inside the same level a plain teleport is enough; from any other dimension it has to
            // go through the planet teleporter.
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
                // The defenders are invulnerable, so they hold the breach no matter how the fight
                // goes.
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
        // Clears the intro flag so a player who boards again sees the intro once more.
        INTRO_DONE.remove(p.getUUID());
        // Records whether the opening crawl has just played, so the boarding can hold off its
        // intro until the crawl is over.
        TANTIVE.put(p.getUUID(), new Tantive(0, space.getGameTime(), new java.util.ArrayList<>(), crawlJustPlayed));
        waypointAt = pod;
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal("§9[Captain Antilles] §fThey've shut down the main reactor! "
                    + "Imperial boarding party cutting through the primary airlock — form up on the barricades!"));
            o.sendSystemMessage(Component.literal("§6[C-3PO] §e\"Did you hear that? Next thing you know they'll be "
                    + "blasting right through that door! This is madness!\""));
        }
    }

}
