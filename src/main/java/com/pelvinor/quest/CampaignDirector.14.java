package com.pelvinor.quest;
import com.pelvinor.economy.Credits;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.deathstar.DeathStar;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.SetPieces;
import com.pelvinor.world.structure.StructureState;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {
    private static Vec3 waypointAt;

    /** Tag for the current scene's spawns, so cleanup() can find them again. */
    private static String sceneTag = "";

    private static void sandcrawlerScene(ServerPlayer p, ServerLevel l) {
        // Find open sand nearby and build the crawler there.
        BlockPos o = openSand(p, l);
        Build b = new Build(l, o);
        SetPieces.sandcrawler(b);

        Mob c3po = actor(l, ModEntities.C3PO.get(), Vec3.atBottomCenterOf(o.offset(SetPieces.CRAWLER_3PO)), 90f);
        Mob r2 = actor(l, ModEntities.R2D2.get(), Vec3.atBottomCenterOf(o.offset(SetPieces.CRAWLER_R2)), 90f);
        if (c3po != null) c3po.addTag("swm_crawler_3po");
        if (r2 != null) r2.addTag("swm_crawler_r2");

        // A few Jawas beside the crawler.
        for (int i = 0; i < 5; i++) {
            // Each Jawa stands 12 to 16 blocks along +X and up to 5 blocks either way in Z from
            // the crawler origin.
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
            // Random bearing with a radius of 70 up to 110 blocks from the player.
            double a = l.random.nextDouble() * Math.PI * 2, r = 70 + l.random.nextDouble() * 40;
            BlockPos c = ground(l, p.position().add(Math.cos(a) * r, 0, Math.sin(a) * r));
            boolean ok = true;
            // Probe four corners about 20 by 32 blocks around the candidate, plus its centre. Each
            // must be sand or sandstone, and within 4 blocks of the centre's height.
            for (int[] k : new int[][]{{-9, -16}, {11, -16}, {-9, 16}, {11, 16}, {0, 0}}) {
                BlockPos g = ground(l, Vec3.atCenterOf(c.offset(k[0], 0, k[1]))).below();
                BlockState st = l.getBlockState(g);
                if (!(st.is(BlockTags.SAND) || st.is(Blocks.SANDSTONE) || st.is(ModBlocks.TATOOINE_SAND.get()))
                        || Math.abs(g.getY() + 1 - c.getY()) > 4) { ok = false; break; }
            }
            if (ok) return c;
        }
        // After 16 failed tries, fall back to a point 90 blocks ahead, whatever the ground there
        // is.
        return ground(l, ahead(p, 90));
    }

    /** Buy the droids from the Jawas (150 credits) or throw the cage
     *  lever; either way the droids are freed. */
    private static void sandcrawlerStory(ServerPlayer p, ServerLevel l, ForceData d) {
        if (!l.dimension().equals(ModDimensions.TATOOINE) || !open(d, "ep4_sandcrawler")) return;
        // Once the droids are recovered, only the message scene is left, and it plays until
        // droids_message is set.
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
        // Without C-3PO in range, nothing can be freed on this tick.
        if (c3po == null) return;
        // The crawler origin is recovered from C-3PO's position, since the actor was placed at
        // origin plus CRAWLER_3PO; this assumes the actor has not moved.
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
                // A failed purchase clears the trade, so the player must agree to it again; the
                // lever stays available as the other way out.
                d.resetProgress("jawa_trade");
                d.save(p);
                p.sendSystemMessage(Component.literal(
                        "§6[Jawa] §f*indignant chattering* §7You can't afford them. Throw the cage lever in the hold instead, while nobody's looking."));
            }
        }
        BlockState lever = l.getBlockState(o.offset(SetPieces.CRAWLER_LEVER));
        // Checked even after a purchase; either route alone sets freed.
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

        Party.share(p, "got the droids back", v -> {
            ForceData xd = ForceData.get(v);
            xd.recordStoryProgress("droids_recovered", 1);
            xd.save(v);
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
                // Drop the entry once the player logs out, leaves space or has finished the trench
                // run; removal goes through the iterator, so the map is never changed mid-loop.
                it.remove();
                continue;
            }
            // After the last wave the entry lingers but does nothing, until one of the removal
            // conditions above is met. Waves fire in order: wave 0 at 400 blocks, wave 1 at 220,
            // wave 2 at 100, each compared as a squared distance.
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
                        // Doubling the base value raises only the cap, so health is then topped up
                        // to the new maximum.
                        hp.setBaseValue(hp.getBaseValue() * 2);
                        tie.setHealth(tie.getMaxHealth());
                    }
                }
            }
            // One radio call per wave, indexed by the wave number, so this array must stay as long
            // as WAVE_AT.
            String[] calls = {"§c[Gold Leader] §fTIEs coming in, high and fast! Keep your speed up.",
                    "§c[Red Leader] §fMore of them, behind you! Stay on target...",
                    "§4[Darth Vader] §cI have you now."};
            for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(calls[t.wave()]));
            // Advancing the wave only after spawning means each wave fires once, on the first tick
            // the player is inside its radius.
            en.setValue(new Trench(t.port(), t.wave() + 1));
        }
    }

    private static void medalCeremony(ServerPlayer p, ServerLevel l) {
        BlockPos o = SetPieces.yavinTemple(l);
        // The podium spot is lowered half a block, and the side actors a further half block.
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
        // Leia counts only when she carries the medals scene tag and is within 4 blocks of the
        // player.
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
        // The station sits at a fixed offset of (150, 140, -120) from the arrival point, and only
        // where the structure state flags it.
        return st.arrival != null && st.extra.getBoolean("DeathStar")
                ? st.arrival.offset(150, 140, -120) : null;
    }

    private static boolean open(ForceData d, String id) {
        Quest q = QuestManager.getQuestById(id);
        // A quest counts as open only while it exists, is not yet completed, has its prerequisites
        // met and does not yet have its objectives met.
        return q != null && !d.hasCompletedQuest(id) && QuestManager.prerequisitesMet(q, d)
                && !QuestManager.objectivesMet(q, d);
    }

    /** Keeps the chapter waypoint pointed at the current step for the whole party. */
    private static void pointAt(ServerPlayer p, String chapter, ServerLevel l, BlockPos at, String label) {
        CompoundTag wp = ForceData.get(p).getWaypoint();
        // Skip the work when the waypoint already names this chapter at the same X and Z. Y is not
        // compared, so a change in height alone does not rewrite it.
        if (wp.getString("Quest").equals(chapter) && wp.getInt("X") == at.getX() && wp.getInt("Z") == at.getZ()) return;
        CompoundTag t = new CompoundTag();
        t.putString("Quest", chapter);
        t.putString("Dim", l.dimension().location().toString());
        t.putInt("X", at.getX()); t.putInt("Y", at.getY()); t.putInt("Z", at.getZ());
        t.putString("Label", label);
        for (ServerPlayer o : Party.around(p)) {
            ForceData od = ForceData.get(o);
            // Each member gets their own copy of the tag, so no two players share one instance.
            od.setWaypoint(t.copy());
            od.save(o);
        }
    }

    /** A title banner, shown once per player per key. */
    private static void titleOnce(ServerPlayer p, ForceData d, String key, String big, String small) {
        // Progress is recorded and saved before the title is shown, so the banner appears only
        // once even if a later step fails.
        if (d.getStoryProgress("title_" + key) > 0) return;
        d.recordStoryProgress("title_" + key, 1);
        d.save(p);
        title(p, big, small);
    }

    private static void deathStarStory(ServerPlayer p, ServerLevel l, ForceData d) {
        boolean aboard = l.dimension().equals(ModDimensions.DEATH_STAR);
        if (open(d, "ep4_deathstar")) {
            BlockPos c = deathStar(l);
            // Off the Death Star, nothing happens unless the station exists in this level and the
            // player is within 60 blocks of its centre.
            if (!aboard && (c == null || p.distanceToSqr(Vec3.atCenterOf(c)) > 60 * 60)) return;
            if (aboard) {
                titleOnce(p, d, "ep4_deathstar", "THAT'S NO MOON",
                        "Detention block AA-23. The Princess is here - take the lift buttons from the hall");
                pointAt(p, "ep4_deathstar", l, DeathStar.DETENTION_CELL, "cell 2187, Detention Block AA-23");
            }
            // Boarding is recorded once and shared with the party; the progress check keeps Leia
            // from spawning again on later ticks.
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
        // Below this point the Death Star quest is finished; off-station, only the escape is still
        // handled.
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
    private static final Map<UUID, BenScene> BEN = new HashMap<>();

    private static void benStand(ServerPlayer p, ServerLevel l) {
        sceneTag = "swm_ep4_vader";
        // Clears any leftovers from an earlier, interrupted attempt before spawning new actors.
        cleanup(l, "ep4_vader");
        Vec3 at = Vec3.atBottomCenterOf(DeathStar.HANGAR);
        Mob ben = spawn(l, ModEntities.OBI_WAN.get(), at.add(6, 0, -4), MobSpawnType.EVENT);
        Mob vader = spawn(l, ModEntities.DARTH_VADER.get(), at.add(9, 0, -4), MobSpawnType.EVENT);
        // If either actor fails to spawn, no scene is recorded, so the stand is tried again on a
        // later check.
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
            // End the scene if the player is gone, dead or no longer on the Death Star. Cleanup
            // runs only when the player still has a server level to clear.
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
                // Two troopers for a solo player, plus one for each extra party member.
                for (int i = 0; i < 2 + Party.around(p).size() - 1; i++) {
                    Mob m = near(p, l, ModEntities.STORMTROOPER.get(), 14);
                    if (m != null) m.setTarget(p);
                }
                // b is rebound here so the checks below see the new wave count.
                en.setValue(b = new BenScene(b.start(), b.ben(), b.vader(), b.waves() + 1));
            }
            // A Vader worn below 35% health turns invulnerable and ends the duel early.
            boolean worn = !b.vader().isInvulnerable() && b.vader().getHealth() < b.vader().getMaxHealth() * 0.35f;
            if (worn) b.vader().setInvulnerable(true);
            // 600 ticks is thirty seconds; until then, or until Vader is worn down, the scene
            // simply waits.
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
            // The scene runs its ending only once: after this the entry is gone, and
            // deathStarStory sees ben_sacrifice set and does not start it again.
            it.remove();
        }
    }

}
