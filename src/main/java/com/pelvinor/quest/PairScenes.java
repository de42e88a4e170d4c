/*
 * Runs two-character scenes from the server tick. Once a second, a scan of the mobs near each
 * player matches them against PAIRS, flags both mobs, sends a cutscene packet to nearby players
 * and records an Active entry. Every tick the ACTIVE, RIVALS and CHOKES lists are advanced in that
 * order. A finished scene hands its pair to RIVALS or CHOKES according to its After value.
 * watcherDone can cut a scene short by setting its end tick to the current time, so the next tick
 * settles it.
 */
package com.pelvinor.quest;

import com.pelvinor.client.cinematic.CutsceneLibrary;
import com.pelvinor.combat.Anim;
import com.pelvinor.combat.Combat;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.network.StarWarsNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Watches the mobs around each player; when two matching characters stand
 * close together and see each other, nearby players are shown the pair's
 * cutscene while both mobs are held in place. Afterwards the pair may do
 * nothing, start fighting each other, or end in a Force Choke.
 * Only one new scene starts per check.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class PairScenes {
    private PairScenes() {}

    /**
     * Matches only an ally whose kind equals k, so two allies of different kinds never satisfy the
     * same predicate.
     */
    private static Predicate<LivingEntity> ally(AllyNpcEntity.Kind k) {
        return e -> e instanceof AllyNpcEntity a && a.kind() == k;
    }
    private static Predicate<LivingEntity> duelist(DuelistBossEntity.Kind k) {
        return e -> e instanceof DuelistBossEntity d && d.kind() == k;
    }

    /**
     * The predicates on these lines are the two sides of each Pair; each tests a kind field or an
     * entity class.
     */
    private static final Predicate<LivingEntity> LUKE     = ally(AllyNpcEntity.Kind.LUKE);
    private static final Predicate<LivingEntity> LEIA     = ally(AllyNpcEntity.Kind.LEIA);
    private static final Predicate<LivingEntity> PADME    = ally(AllyNpcEntity.Kind.PADME);
    private static final Predicate<LivingEntity> ANAKIN   = ally(AllyNpcEntity.Kind.ANAKIN);
    private static final Predicate<LivingEntity> FALLEN   = duelist(DuelistBossEntity.Kind.FALLEN_ANAKIN);
    private static final Predicate<LivingEntity> MAUL     = duelist(DuelistBossEntity.Kind.MAUL);
    private static final Predicate<LivingEntity> VADER    = e -> e instanceof com.pelvinor.entity.DarthVaderBossEntity;
    private static final Predicate<LivingEntity> OBI      = e -> e instanceof com.pelvinor.entity.ObiWanEntity;
    private static final Predicate<LivingEntity> YODA     = e -> e instanceof com.pelvinor.entity.YodaEntity;

    /**
     * Chooses what follows a finished scene: NOTHING only releases the mobs, FIGHT adds a Rivals
     * entry and CHOKE adds a Choke entry.
     */
    private enum After { NOTHING, FIGHT, CHOKE }

    /**
     * Side a is tested first and, for CHOKE, becomes the thrower while b is the victim; id builds
     * both the persistent-data flag key and the cutscene id.
     */
    private record Pair(String id, Predicate<LivingEntity> a,
                        Predicate<LivingEntity> b, After after) {}

    /**
     * Pairs are tried in list order, so when a mob fits several pairs the earliest one with an
     * eligible partner wins.
     */
    private static final List<Pair> PAIRS = List.of(
            new Pair("luke_leia",     LUKE, LEIA,     After.NOTHING),
            new Pair("vader_luke",    VADER, LUKE,    After.FIGHT),
            new Pair("vader_leia",    VADER, LEIA,    After.FIGHT),
            new Pair("vader_padme",   VADER, PADME,   After.NOTHING),
            new Pair("padme_luke",    PADME, LUKE,    After.NOTHING),
            new Pair("padme_leia",    PADME, LEIA,    After.NOTHING),
            new Pair("fallen_padme",  FALLEN, PADME,  After.CHOKE),
            new Pair("fallen_anakin", FALLEN, ANAKIN, After.FIGHT),
            new Pair("luke_yoda",     LUKE, YODA,     After.NOTHING),
            new Pair("obi_luke",      OBI, LUKE,      After.NOTHING),
            new Pair("obi_fallen",    OBI, FALLEN,    After.FIGHT),
            new Pair("maul_obi",      MAUL, OBI,      After.FIGHT),
            new Pair("anakin_padme",  ANAKIN, PADME,  After.NOTHING),
            new Pair("luke_anakin",   LUKE, ANAKIN,   After.NOTHING)
    );

    /**
     * end is an absolute game time; scene is the cutscene id, which watcherDone compares with the
     * id a player reports.
     */
    private record Active(Mob a, Mob b, long end, After after, String scene) {}
    private static final List<Active> ACTIVE = new ArrayList<>();
    private record Rivals(Mob a, Mob b, long until) {}
    private static final List<Rivals> RIVALS = new ArrayList<>();
    /** (thrower, target, end tick, starting Y) of a running Force Choke. */
    private record Choke(Mob a, Mob b, long end, double startY) {}
    private static final List<Choke> CHOKES = new ArrayList<>();

    /**
     * Estimates playback time in ticks by summing, per shot, half the text length plus the hold
     * plus 10. A shot with 40 characters and hold 60 gives 20 + 60 + 10 = 90. An unknown scene id
     * gives 600.
     */
    private static int length(String sceneId) {
        var shots = CutsceneLibrary.get(sceneId);
        if (shots == null) return 600;
        int t = 0;
        for (var s : shots) t += s.text().length() / 2 + s.hold() + 10;
        return t;
    }

    /** Called when a player has finished watching a cutscene: a matching pair
     *  scene playing near them ends now, and any Darth Vader held in a scene
     *  nearby is released. */
    public static void watcherDone(net.minecraft.server.level.ServerPlayer p, String scene) {
        // The scene must play in the player's level, its first mob must be within 48 blocks of the
        // player, and the scene must not have ended yet. Setting end to now instead of removing
        // the entry lets tick() run the After follow-up.
        long now = p.serverLevel().getGameTime();
        var it = ACTIVE.listIterator();
        while (it.hasNext()) {
            var s = it.next();
            if (s.scene.equals(scene) && s.a.level() == p.level()
                    && s.a.distanceToSqr(p) < 48 * 48 && s.end > now)
                it.set(new Active(s.a, s.b, now, s.after, s.scene));
        }
        // Vader bosses held in a scene nearby resume
        for (var v : p.serverLevel().getEntitiesOfClass(
                com.pelvinor.entity.DarthVaderBossEntity.class, p.getBoundingBox().inflate(48),
                com.pelvinor.entity.DarthVaderBossEntity::inScene))
            v.endScene();
    }

    /**
     * Only ACTIVE is checked, so mobs in a rivalry or a choke can still be picked for a new scene.
     */
    private static boolean busy(LivingEntity e) {
        for (var a : ACTIVE) if (a.a == e || a.b == e) return true;
        return false;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post ev) {
        MinecraftServer server = ev.getServer();

        // active scenes: hold them in place, look at each other, then settle
        var it = ACTIVE.iterator();
        while (it.hasNext()) {
            var s = it.next();
            // A scene ends when either mob dies or the first mob's level reaches end; the
            // follow-up runs only if both mobs are still alive.
            if (!s.a.isAlive() || !s.b.isAlive() || s.a.level().getGameTime() >= s.end) {
                if (s.a.isAlive() && s.b.isAlive()) {
                    long now = s.a.level().getGameTime();
                    if (s.after == After.FIGHT) {
                        s.a.setTarget(s.b); s.b.setTarget(s.a);
                        // 2400 ticks is two minutes at the normal 20 ticks per second.
                        RIVALS.add(new Rivals(s.a, s.b, now + 2400));
                    }
                    if (s.after == After.CHOKE) {
                        // hand over to the choke
                        CHOKES.add(new Choke(s.a, s.b, now + 90, s.b.getY()));
                        Combat.anim(s.a, Anim.FORCE_CHOKE);
                        s.a.level().playSound(null, s.b.blockPosition(),
                                net.minecraft.sounds.SoundEvents.WARDEN_HEARTBEAT,
                                net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.6f);
                    }
                }
                it.remove();
                continue;
            }
            // Each tick clears targets and navigation and zeroes horizontal speed, but keeps
            // vertical speed so gravity still acts on the held mobs.
            for (Mob m : new Mob[]{s.a, s.b}) {
                m.setTarget(null);
                m.getNavigation().stop();
                m.setDeltaMovement(0, m.getDeltaMovement().y, 0);
            }
            s.a.getLookControl().setLookAt(s.b, 30, 30);
            s.b.getLookControl().setLookAt(s.a, 30, 30);
        }

        // rivals keep targeting each other until time runs out or they separate
        var rv = RIVALS.iterator();
        while (rv.hasNext()) {
            var r = rv.next();
            // The rivalry also ends once the mobs are more than 48 blocks apart.
            if (!r.a.isAlive() || !r.b.isAlive() || r.a.level().getGameTime() > r.until
                    || r.a.distanceToSqr(r.b) > 48 * 48) { rv.remove(); continue; }
            // AI goals may switch targets on their own, so the targets are reapplied every tick.
            if (r.a.getTarget() != r.b) r.a.setTarget(r.b);
            if (r.b.getTarget() != r.a) r.b.setTarget(r.a);
        }

        // Force Choke: victim lifted and held, then killed when the time is up
        var cs = CHOKES.iterator();
        while (cs.hasNext()) {
            var c = cs.next();
            if (!c.a.isAlive() || !c.b.isAlive()) { cs.remove(); continue; }
            long left = c.end - c.a.level().getGameTime();
            c.a.getNavigation().stop(); c.b.getNavigation().stop();
            c.b.setTarget(null);
            c.a.getLookControl().setLookAt(c.b, 30, 30);
            // The lift grows 0.03 blocks per elapsed tick: 0.9 after 30 ticks, capped at 1.6 from
            // tick 54. The vertical speed then closes half the remaining gap each tick.
            double lift = Math.min(1.6, (90 - left) * 0.03);
            c.b.setDeltaMovement(0, (c.startY + lift - c.b.getY()) * 0.5, 0);
            // hurtMarked makes the forced velocity reach clients, and the fall distance is reset
            // so the lift never adds up to fall damage.
            c.b.hurtMarked = true; c.b.fallDistance = 0;
            // Smoke is sent only on ticks where left is a multiple of 4.
            if (c.a.level() instanceof net.minecraft.server.level.ServerLevel sl && left % 4 == 0)
                sl.sendParticles(ParticleTypes.SMOKE, c.b.getX(), c.b.getEyeY(), c.b.getZ(),
                        3, 0.15, 0.1, 0.15, 0.01);
            if (left <= 0) {
                // A hit of Float.MAX_VALUE can still be absorbed or cancelled, so kill() follows
                // when the victim is still alive.
                c.b.hurt(c.a.damageSources().indirectMagic(c.a, c.a), Float.MAX_VALUE);
                if (c.b.isAlive()) c.b.kill();
                // The message reaches every player within 40 blocks of the thrower.
                for (var w : ((net.minecraft.server.level.ServerLevel) c.a.level())
                        .getPlayers(o -> o.distanceToSqr(c.a) < 40 * 40))
                    w.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "§8Padmé goes still. Somewhere, a man who used to be a Jedi has just lost everything he did this for."));
                cs.remove();
            }
        }

        // New scenes are searched for only once every 20 server ticks; the per-tick handling above
        // always runs.
        if (server.getTickCount() % 20 != 0) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ServerLevel l = p.serverLevel();
            // Keeping only Mob instances makes the casts when the Active entry is built succeed,
            // and leaving out busy mobs stops one mob from joining two scenes.
            List<LivingEntity> near = l.getEntitiesOfClass(LivingEntity.class,
                    p.getBoundingBox().inflate(32), e -> e.isAlive() && e instanceof Mob && !busy(e));
            for (Pair pair : PAIRS) {
                String key = "swm_scene_" + pair.id;
                for (LivingEntity a : near) {
                    // The pair-specific flag in persistent data marks a mob that has already
                    // played this pair, so it is skipped on either side.
                    if (!pair.a.test(a) || a.getPersistentData().getBoolean(key)) continue;
                    // Side b is the first unflagged match in the scan list that is within 14
                    // blocks of a and in a's line of sight.
                    LivingEntity b = near.stream().filter(x -> x != a && pair.b.test(x)
                            && !x.getPersistentData().getBoolean(key)
                            && x.distanceToSqr(a) < 14 * 14
                            && a.hasLineOfSight(x))
                            .findFirst().orElse(null);
                    if (b == null) continue;
                    a.getPersistentData().putBoolean(key, true);
                    b.getPersistentData().putBoolean(key, true);
                    String scene = "pair_" + pair.id;
                    // Viewers are counted from mob a, within 40 blocks, so players outside the
                    // 32-block scan box can see the scene too.
                    for (ServerPlayer w : l.getPlayers(o -> o.distanceToSqr(a) < 40 * 40 && !o.isSpectator()))
                        PacketDistributor.sendToPlayer(w, new StarWarsNetwork.PlayCutscenePayload(scene));
                    for (LivingEntity x : new LivingEntity[]{a, b})
                        l.sendParticles(pair.after != After.NOTHING ? ParticleTypes.SOUL_FIRE_FLAME
                                        : ParticleTypes.END_ROD,
                                x.getX(), x.getY() + 1.0, x.getZ(), 30, 0.6, 0.9, 0.6, 0.02);
                    l.playSound(null, a.blockPosition(),
                            SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 1.5f, 0.6f);
                    ACTIVE.add(new Active((Mob) a, (Mob) b, l.getGameTime() + length(scene),
                            pair.after, scene));
                    // Leaves the whole handler, so no other pairs or players are scanned until the
                    // next once-a-second check.
                    return;
                }
            }
        }
    }
}
