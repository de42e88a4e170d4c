/*
 * Runs a timed pod race on the server, keyed by the UUID of the player who started it. start
 * builds a loop of ten pylon gates, mounts each party member on a podracer, spawns three scripted
 * rivals and stores a Race whose start time is 100 ticks ahead. tick, driven from outside, counts
 * down, moves the rivals, checks gate passes for online racers and pays rewards. It ends a race
 * once every racer has done all laps, the time limit is hit or no racer is left online in the
 * race's level. upgrade stores an engine level in the player's ForceData, and start reads it back
 * as a speed modifier.
 */
package com.pelvinor.race;

import com.pelvinor.entity.CraftEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.world.structure.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Mos Espa pod racing - a timed minigame, server-authoritative. A race spawns gate pylons
 * in a loop around the start and rival podracers that follow their own lines with a little
 * wobble, a beacon marks the next pylon, and partied players race together (each flies
 * their own pod). Finishing first completes Boonta Eve.
 */
public final class PodRace {
    /**
     * A race is gates().size() * LAPS gate passes, so twenty passes with the ten gates built in
     * start.
     */
    public static final int LAPS = 2;
    public static final int MAX_ENGINE = 3;

    private PodRace() {}

    private static final String[] RIVALS = {"Sebulba", "Gasgano", "Ody Mandrell"};
    /** The engine tune - one modifier id, re-applied cleanly as the level changes. */
    private static final ResourceLocation TUNE = ResourceLocation.fromNamespaceAndPath("pelvinor", "pod_engine");

    /**
     * Rivals are immutable, so tick rebuilds each Racer with its new gate count every tick; pace
     * is blocks moved per tick before the wobble.
     */
    private record Racer(Mob pod, String name, double pace, int gate) {}
    /**
     * start is an absolute game time, so tick's t is negative during the countdown; players maps
     * each racer's UUID to the gates they have passed, and finished holds rival and player names
     * in finishing order.
     */
    private record Race(ServerLevel level, List<Vec3> gates, long start,
                        Map<UUID, Integer> players, List<Racer> rivals, List<String> finished) {}

    private static final Map<UUID, Race> RACES = new HashMap<>();
    /** Called when a player completes the race, with their finishing place. */
    public static BiConsumer<ServerPlayer, Integer> onFinish;

    /**
     * Clamps the stored progress to 0..3 so that no stored value gives a pod more than +36% speed.
     */
    public static int engineLevel(ForceData d) {
        return Math.min(MAX_ENGINE, d.getStoryProgress("podracer_engine"));
    }

    /** Tune the engines between races: each level costs more than the last. */
    public static int upgradeCost(int level) {
        // Level 0 to 1 costs 800, 1 to 2 costs 1600 and 2 to 3 costs 2400, so a fully tuned engine
        // costs 4800 credits in total.
        return 800 * (level + 1);
    }

    public static net.minecraft.network.chat.Component upgrade(ServerPlayer p) {
        var d = ForceData.get(p);
        int lvl = engineLevel(d);
        if (lvl >= MAX_ENGINE)
            return net.minecraft.network.chat.Component.literal("§eYour engines are tuned as far as they go.");
        int cost = upgradeCost(lvl);
        if (d.getCredits() < cost)
            return net.minecraft.network.chat.Component.literal("§cEngine level " + (lvl + 1)
                + " costs " + cost + " credits. You have " + d.getCredits() + ".");
        // Credits are taken only after both the level cap and the balance check pass, so a refused
        // upgrade changes nothing.
        d.addCredits(-cost);
        d.resetProgress("podracer_engine");
        d.recordStoryProgress("podracer_engine", lvl + 1);
        d.save(p);
        return net.minecraft.network.chat.Component.literal("§aEngines tuned to level " + (lvl + 1)
            + " §7(+" + ((lvl + 1) * 12) + "% top speed) for " + cost + " credits.");
    }

    public static void start(ServerPlayer p, ServerLevel l, String tag) {
        // A new race from the same starter replaces the old one, and its rivals are removed so
        // they do not keep moving unseen.
        Race old = RACES.remove(p.getUUID());
        if (old != null) old.rivals().forEach(r -> r.pod().discard());
        // Clears unridden podracers left within 300 blocks, which leaves pods that still carry a
        // rider in place.
        l.getEntitiesOfClass(com.pelvinor.entity.CraftEntity.class, p.getBoundingBox().inflate(300),
            e -> e.getTags().contains("swm_podracer") && !e.isVehicle()).forEach(e -> e.discard());

        Vec3 o = p.position();
        // Adding 90 degrees to the yaw sets the loop's orientation relative to the player's
        // facing; all later geometry derives from a0.
        double a0 = Math.toRadians(p.getYRot() + 90);
        List<Vec3> gates = new ArrayList<>();
        for (int k = 0; k < 10; k++) {
            double a = a0 + k * Math.PI / 5.0;
            // The radius swings between 55 and 125 blocks, giving an uneven loop instead of a
            // circle.
            double rad = 90 + 35 * Math.sin(k * 1.3);
            // Subtracting the k = 0 offset moves the circle so that gate 0 sits exactly on the
            // player: with k = 0, a = a0 and rad = 90, the two cosine terms cancel and x = o.x.
            double x = o.x + Math.cos(a) * rad - Math.cos(a0) * 90;
            double z = o.z + Math.sin(a) * rad - Math.sin(a0) * 90;
            BlockPos g = Build.surface(l, (int) x, (int) z);
            gates.add(Vec3.atBottomCenterOf(g));
            Build b = new Build(l, g);
            // Each gate gets two columns five blocks either side along the radial direction, six
            // blocks of cut sandstone topped with glowstone.
            for (int s : new int[]{-1, 1}) {
                int px = (int) Math.round(Math.cos(a) * 5 * s), pz = (int) Math.round(Math.sin(a) * 5 * s);
                b.box(px, 0, pz, px, 5, pz, net.minecraft.world.level.block.Blocks.CUT_SANDSTONE.defaultBlockState());
                b.set(px, 6, pz, net.minecraft.world.level.block.Blocks.GLOWSTONE.defaultBlockState());
            }
        }

        // The player and their whole party all race - each mounts their own podracer.
        Map<UUID, Integer> players = new HashMap<>();
        List<ServerPlayer> party = com.pelvinor.quest.Party.around(p);
        // dir is the loop's tangent at gate 0, pointing toward gate 1, and side is perpendicular
        // to it, used to spread pods into a starting line.
        Vec3 dir = new Vec3(-Math.sin(a0), 0, Math.cos(a0));
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        for (int i = 0; i < party.size(); i++) {
            ServerPlayer m = party.get(i);
            CraftEntity pod = ModEntities.PODRACER.get().create(l);
            if (pod == null) continue;
            // Party members line up sideways five blocks apart; for three members the offsets are
            // -7.5, -2.5 and 2.5 times side.
            Vec3 at = o.add(side.scale((i - party.size() / 2.0) * 5)).add(0, 1, 0);
            pod.moveTo(at.x, at.y, at.z, (float) Math.toDegrees(Math.atan2(-dir.x, dir.z)), 0);
            pod.finalizeSpawn(l, l.getCurrentDifficultyAt(pod.blockPosition()), MobSpawnType.SPAWN_EGG, null);
            // The tuned engine: each level adds 12% to the pod's base speed.
            int lvl = engineLevel(ForceData.get(m));
            var speed = pod.getAttribute(Attributes.MOVEMENT_SPEED);
            // The ADD_MULTIPLIED_BASE modifier adds 0.12 * lvl of the base speed; reusing the TUNE
            // id replaces any earlier tune instead of stacking.
            if (speed != null && lvl > 0)
                speed.addOrReplacePermanentModifier(new AttributeModifier(TUNE, 0.12 * lvl,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            pod.addTag("swm_podracer");
            l.addFreshEntity(pod);
            m.startRiding(pod, true);
            players.put(m.getUUID(), 0);
        }

        // Difficulty scales every rival's pace; NORMAL falls to the default of 1.0.
        double pace = switch (l.getDifficulty()) {
            case PEACEFUL, EASY -> 0.9;
            case HARD -> 1.15;
            default -> 1.0;
        };
        List<Racer> rivals = new ArrayList<>();
        for (int i = 0; i < RIVALS.length; i++) {
            CraftEntity pod = ModEntities.PODRACER.get().create(l);
            if (pod == null) continue;
            // Rivals start five blocks behind the players, at side offsets of -5, 0 and 5.
            Vec3 at = o.add(dir.scale(-5)).add(side.scale((i - 1) * 5)).add(0, 1, 0);
            pod.moveTo(at.x, at.y, at.z, (float) Math.toDegrees(Math.atan2(-dir.x, dir.z)), 0);
            // Rivals have no AI, no gravity and take no damage, because tick positions them
            // directly each tick.
            pod.setNoAi(true);
            pod.setInvulnerable(true);
            pod.setNoGravity(true);
            pod.setCustomName(net.minecraft.network.chat.Component.literal("§6" + RIVALS[i]));
            pod.setCustomNameVisible(true);
            pod.addTag("swm_campaign");
            pod.addTag(tag);
            l.addFreshEntity(pod);
            // Sebulba gets the full pace and the others 0.89 and 0.86 of it, so on HARD they move
            // about 1.15, 1.02 and 0.99 blocks per tick.
            rivals.add(new Racer(pod, RIVALS[i], pace * (i == 0 ? 1.0 : 0.92 - i * 0.03), 0));
        }
        // The countdown is 100 ticks, five seconds, before t reaches zero.
        RACES.put(p.getUUID(), new Race(l, gates, l.getGameTime() + 100, players, rivals, new ArrayList<>()));
        for (ServerPlayer m : party) m.sendSystemMessage(net.minecraft.network.chat.Component.literal(
            "§6[Announcer] §fRacers, start your engines! §7(" + LAPS + " laps through the glowing pylons. "
            + "Engines at level " + engineLevel(ForceData.get(m)) + "/" + MAX_ENGINE
            + "; tune them between races with /starwars race upgrade.)"));
    }

    public static void tick(net.minecraft.server.MinecraftServer server) {
        var it = RACES.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Race r = en.getValue();
            ServerLevel l = r.level();
            // t counts ticks since the start; at 20 ticks a second, t / 20 is the race time in
            // seconds shown on finishing.
            long t = l.getGameTime() - r.start();
            int total = r.gates().size() * LAPS;
            // Racers still online and in the race's level.
            List<ServerPlayer> racers = new ArrayList<>();
            for (UUID id : r.players().keySet()) {
                ServerPlayer m = server.getPlayerList().getPlayer(id);
                if (m != null && m.level() == l) racers.add(m);
            }
            // With no racer online in the race's level, the race is dropped and its rivals
            // removed, but the players' pods stay.
            if (racers.isEmpty()) { // everyone left - pack up
                r.rivals().forEach(x -> x.pod().discard());
                it.remove();
                continue;
            }
            // During the countdown the players' pods are held still and rivals do not move.
            if (t < 0) { // countdown: pods on pause
                for (ServerPlayer m : racers) {
                    if (m.getVehicle() != null) m.getVehicle().setDeltaMovement(Vec3.ZERO);
                    // The number shows only on whole seconds: at t = -100 it shows 5, then 4 at
                    // -80, down to 1 at -20.
                    if ((-t) % 20 == 0)
                        m.displayClientMessage(net.minecraft.network.chat.Component.literal("§e" + (-t / 20)), true);
                }
                continue;
            }
            if (t == 0) racers.forEach(m -> m.displayClientMessage(net.minecraft.network.chat.Component.literal("§aGO!"), true));

            // Rivals follow their line with a little wobble.
            List<Racer> moved = new ArrayList<>();
            for (Racer x : r.rivals()) {
                // A rival that has done every lap stays parked but is kept in the list so it is
                // removed with the race.
                if (x.gate() >= total) { moved.add(x); continue; }
                Vec3 to = r.gates().get(x.gate() % r.gates().size());
                Vec3 at = x.pod().position();
                Vec3 d = new Vec3(to.x - at.x, 0, to.z - at.z);
                int gate = x.gate();
                // The wobble factor runs from 0.85 to 1.05 of pace, phased by name length so the
                // rivals drift apart, and the step is capped at the remaining distance so a pod
                // never overshoots its gate.
                double step = Math.min(d.length(), x.pace() * (0.95 + 0.1 * Math.sin((t + x.name().length() * 37) * 0.05)));
                Vec3 nx = d.length() < 0.001 ? at : at.add(d.normalize().scale(step));
                // Rivals hug the terrain: each step snaps their height to 1.4 blocks above the
                // surface below.
                int gy = Build.surface(l, (int) Math.floor(nx.x), (int) Math.floor(nx.z)).getY();
                x.pod().moveTo(nx.x, gy + 1.4, nx.z, (float) Math.toDegrees(Math.atan2(-d.x, d.z)), 0);
                // A gate counts for a rival within four blocks horizontally; reaching the total
                // records its name in finished once, since finished rivals are skipped above.
                if (d.length() < 4 && ++gate >= total) r.finished().add(x.name());
                moved.add(new Racer(x.pod(), x.name(), x.pace(), gate));
            }
            // The list is swapped in place because Race is a record whose rivals field cannot be
            // reassigned.
            r.rivals().clear();
            r.rivals().addAll(moved);

            for (ServerPlayer m : racers) {
                int g = r.players().get(m.getUUID());
                if (g >= total) continue;
                Vec3 gate = r.gates().get(g % r.gates().size());
                // Beacons are refreshed every ten ticks, half a second.
                if (t % 10 == 0) { // refresh the gate beacons
                    // At the last gate of a lap (while laps remain) the lane wraps on to
                    // the first gate of the next lap.
                    int n = r.gates().size(), i = g % n;
                    List<Vec3> lane = new ArrayList<>(n + 1);
                    for (Vec3 x : r.gates()) lane.add(x.add(0, 3, 0));
                    // The extra copy of the next lap's first gate is appended only while passes
                    // remain, and passed on only when i is the lap's last gate; otherwise the
                    // first n entries are sent.
                    if (g + 1 < total) lane.add(lane.get((i + 1) % n));
                    com.pelvinor.quest.Beacons.gates(m, "podrace", i + 1 < n ? lane.subList(0, n) : lane,
                        i, 3.5f, 0xFFC040, "Gate " + (i + 1) + "/" + n, m.position());
                }
                // Gate checks are horizontal only, within seven blocks, so height over the pylon
                // does not matter.
                if (Math.hypot(m.getX() - gate.x, m.getZ() - gate.z) < 7) {
                    g++;
                    r.players().put(m.getUUID(), g);
                    if (g >= total) {
                        com.pelvinor.quest.Beacons.clear(m, "podrace");
                        r.finished().add(m.getGameProfile().getName());
                        // The place counts rivals that already finished, so a player beaten by
                        // Sebulba finishes second.
                        int place = r.finished().size();
                        boolean won = place == 1;
                        m.sendSystemMessage(net.minecraft.network.chat.Component.literal((won
                            ? "§aYOU WIN THE BOONTA EVE CLASSIC! "
                            : "§eYou finish in place " + place + ". ")
                                + "§7(" + (t / 20) + "s)"));
                        var d = ForceData.get(m);
                        // First place earns 1500 credits and 500 XP, second 600 credits and 150
                        // XP, and any lower place 200 credits and 150 XP.
                        d.addCredits(won ? 1500 : (place == 2 ? 600 : 200));
                        d.addXp(won ? 500 : 150);
                        if (won) d.recordStoryProgress("boonta_eve", 1);
                        else m.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                            "§7Tune the engines (/starwars race upgrade) and try again: §f/starwars scene restage"));
                        d.save(m);
                        if (onFinish != null) {
                            var f = onFinish;
                            m.server.execute(() -> f.accept(m, place));
                        }
                    } else {
                        m.displayClientMessage(net.minecraft.network.chat.Component.literal("§eLap " + (g / r.gates().size() + 1)
                            + "/" + LAPS + " §7- gate " + (g % r.gates().size() + 1) + "/" + r.gates().size()
                            + " §8| §f" + (r.finished().isEmpty() ? "" : "§c" + r.finished().get(0) + " has finished!")), true);
                    }
                }
            }
            // The race ends once every online racer has done all passes, or after 12000 ticks, ten
            // minutes.
            boolean done = racers.stream().allMatch(m -> r.players().get(m.getUUID()) >= total)
                || t > 20 * 600; // a race has a limit
            if (done) {
                r.rivals().forEach(x -> x.pod().discard());
                // this race's riders step out of their pods, which are then removed
                for (ServerPlayer m : racers) {
                    // Only pods tagged as podracers are dismounted and removed, so a racer riding
                    // anything else keeps it.
                    if (m.getVehicle() instanceof com.pelvinor.entity.CraftEntity c
                            && c.getTags().contains("swm_podracer")) {
                        m.stopRiding();
                        c.discard();
                    }
                }
                it.remove();
            }
        }
    }

    public static boolean any() { return !RACES.isEmpty(); }

    /**
     * Party members count as racing too, since the check looks at each race's players map and not
     * only at its starting player.
     */
    public static boolean racing(ServerPlayer p) { return RACES.values().stream().anyMatch(r -> r.players().containsKey(p.getUUID())); }
}
