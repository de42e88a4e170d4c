package com.pelvinor.quest;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    private static String sceneTag = "";

    // Per player: ring centre x/y/z, next ring index, Boss Nass dialogue state.
    private static final Map<UUID, long[]> RINGS = new HashMap<>();

    private record Defence(ResourceKey<Level> world, String chapter, long start, int wave, int seconds, String doneKey,
            String troops, Consumer<ServerPlayer> after, String bar, String doneTitle, String doneSub) {
        Defence nextWave() {
            return new Defence(world, chapter, start, wave + 1, seconds, doneKey, troops, after, bar, doneTitle,
                    doneSub);
        }

        boolean droids() {
            return troops.equals("droids");
        }
    }

    private static final Map<UUID, Defence> DEFENCES = new HashMap<>();

    private static void tickRings(MinecraftServer server) {
        java.util.Iterator<Map.Entry<java.util.UUID, long[]>> it = RINGS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null || !p.level().dimension().equals(ModDimensions.NABOO)) {
                if (p != null) Beacons.clear(p, "bongo");
                it.remove();
                continue;
            }
            long[] r = en.getValue();
            BlockPos c = new BlockPos((int) r[0], (int) r[1], (int) r[2]);
            ServerLevel l = p.serverLevel();
            ForceData d = ForceData.get(p);
            membrane(l, c, d.getStoryProgress("gungan_alliance") > 0);
            // This runs during 10 ticks of every 100, not just once, so a tick skipped by lag
            // still gets the top-up.
            if ((p.tickCount % 100) < 10) for (ServerPlayer o : Party.around(p)) {
                // top up water breathing unless a long or infinite one is already running
                var wb = o.getEffect(MobEffects.WATER_BREATHING);
                // A top-up happens only when the effect is missing or finite with under 1200 ticks
                // (60 s) left. Each top-up grants 12000 ticks (10 min).
                if (wb == null || !wb.isInfiniteDuration() && wb.getDuration() < 1200)
                    o.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 12_000, 0, false, true));
            }
            Vec3 nass = Vec3.atBottomCenterOf(c.offset(0, 2, 3));
            boolean allied = d.getStoryProgress("gungan_alliance") > 0;
            // Walking up to Boss Nass on the dais opens his dialogue; walking away again
            // without an alliance lets it open once more.
            if (r[4] == 0 && !allied && d.getStoryProgress("dialogue_ep1_boss_nass") == 0
                    && p.position().distanceTo(nass) < 6) { Dialogues.open(p, "ep1_boss_nass"); r[4] = 1; }
            // Resetting to 0 is only allowed while the dialogue is closed and the player is at
            // least 6 blocks away. Otherwise the dialogue would open again on every tick while the
            // player stands near the dais.
            if (r[4] == 1 && !allied && !Dialogues.isOpen(p) && p.position().distanceTo(nass) >= 6) r[4] = 0;
            if (!allied) continue;
            // This runs once per alliance. Setting r[4] to 2 here stops the send-off messages and
            // the teleport from repeating on later ticks.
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
                    // Only party members inside the bubble, within 9 blocks of its centre in the
                    // same level, are moved. Members elsewhere still get the messages and the
                    // sound.
                    if (o.level() == l && o.position().distanceTo(Vec3.atCenterOf(c)) < 9) {
                        o.teleportTo(l, out.x, out.y, out.z, -90f, 0f);
                        // Stamping the membrane time here keeps membrane() from pulling the
                        // freshly teleported players back into the bubble for the next 40 ticks.
                        MEMBRANE.put(o.getUUID(), l.getGameTime());
                    }
                    o.playNotifySound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                        SoundSource.PLAYERS, 1f, 1f);
                }
                title(p, "THE BONGO RUN", "Swim through the six rings of light");
            }
            // r[3] is the index of the next ring, from 0 to 6. The value 6 means the run is
            // finished.
            int k = (int) r[3];
            if (k >= 6) { // all six rings done
                Beacons.clear(p, "bongo");
                it.remove();
                continue;
            }
            BlockPos ring = ringPos(c, k);
            // Point the quest waypoint at the current ring.
            String ringLabel = "Bongo Ring " + (k + 1) + "/6";
            CompoundTag wp = d.getWaypoint();
            // The waypoint is rebuilt, saved and synced only when its label or quest changes,
            // which happens once per ring. This avoids saving and sending a packet on every tick.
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
            // Marks cover at most two rings, the current one and the next, capped at ring index 5.
            // At k = 5 only one beacon is sent.
            for (int j = k; j < Math.min(6, k + 2); j++) {
                Vec3 rc = Vec3.atCenterOf(ringPos(c, j));
                marks.add(new Beacons.Beacon(rc.x, rc.y, rc.z, 1f, 0f, 0f, 3.2f, 0x4FE3FF,
                    j == k ? (byte) 0 : (byte) 1, j == k ? ringLabel : ""));
            }
            Beacons.send(p, "bongo", marks);
            // Passing a ring means coming within 5 blocks of its centre. Only the current ring
            // counts, so rings cannot be skipped.
            if (p.position().distanceTo(Vec3.atCenterOf(ring)) < 5) {
                r[3] = k + 1;
                l.sendParticles(ParticleTypes.GLOW, ring.getX() + .5, ring.getY() + .5, ring.getZ() + .5,
                    30, 0, 2, 2, .05);
                // The pitch rises with each ring: 0.8 at the first ring and 1.55 at the sixth (k =
                // 5).
                p.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, .8f, .8f + k * .15f);
                if (k + 1 < 6) p.displayClientMessage(Component.literal(
                    "§bRing " + (k + 1) + "/6 §7- through the planet core, keep going"), true);
                else {
                    // The finishing ring records bongo_ride for the party through Party.share. The
                    // entry is then removed, so a later tick never reaches the k >= 6 branch for
                    // this run.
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

    // Game time at which each player last passed through the bubble's membrane.
    private static final Map<java.util.UUID, Long> MEMBRANE = new java.util.HashMap<>();

    /**
     * Moves players across the bubble wall in both directions. Bands by distance from the centre:
     * from 8.6 to 11 while in water, the player is pulled inside. From 6.3 to 8.6 while dry and
     * below y+4, the player is pushed out. The gap between bands keeps a landing spot (5 inward,
     * 11.5 outward) out of the opposite band.
     */
    private static void membrane(ServerLevel l, BlockPos c, boolean allied) {
        Vec3 centre = Vec3.atCenterOf(c);
        long now = l.getGameTime();
        for (ServerPlayer o : l.players()) {
            // Distance is measured from roughly mid-body, 0.9 above the feet, so a player standing
            // on the floor is compared at chest height.
            Vec3 body = o.position().add(0, .9, 0);
            double dist = body.distanceTo(centre);
            // Players more than 12 blocks away, or more than 1 block below the centre, are
            // ignored.
            if (dist > 12 || body.y < c.getY() - 1) continue;
            Long last = MEMBRANE.get(o.getUUID());
            // The 40-tick cooldown stops a player who lands near a band edge from bouncing back
            // and forth.
            if (last != null && now - last < 40) continue; // at most once every two seconds
            Vec3 flat = new Vec3(body.x - centre.x, 0, body.z - centre.z);
            // A player standing directly above or below the centre has no horizontal direction, so
            // a fixed +x direction is used to avoid normalising a zero vector.
            Vec3 dir = flat.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : flat.normalize();

            // Swimming just outside the wall: pull them into the bubble.
            if (dist > 8.6 && dist < 11 && o.isInWater()) {
                // The player lands 5 blocks from the centre and 2 blocks up, well inside the dry
                // band at 6.3.
                Vec3 in = Vec3.atBottomCenterOf(c).add(dir.scale(5)).add(0, 2, 0);
                o.teleportTo(l, in.x, in.y, in.z, o.getYRot(), o.getXRot());
                o.displayClientMessage(Component.literal(
                    "§bYou push through the bubble's membrane."
                    + (allied ? "" : " §7Boss Nass is on the dais.")), true);
            // Walking into the wall from the dry side, low down: push them out into the water.
            } else if (dist > 6.3 && dist <= 8.6 && !o.isInWater() && body.y < c.getY() + 4) {
                // The player lands at 11.5 blocks, just past the 11-block outer limit of the
                // pull-in band, so the next check does not pull them straight back.
                Vec3 out = Vec3.atBottomCenterOf(c).add(dir.scale(11.5)).add(0, 3, 0);
                o.teleportTo(l, out.x, out.y, out.z, o.getYRot(), o.getXRot());
                o.displayClientMessage(Component.literal(
                    "§bYou slip back out through the membrane."), true);
            } else continue;
            MEMBRANE.put(o.getUUID(), now);
            l.playSound(null, o.blockPosition(), SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                SoundSource.PLAYERS, 1f, 1.2f);
            l.sendParticles(ParticleTypes.BUBBLE_POP, o.getX(), o.getY() + 1, o.getZ(),
                20, .4, .6, .4, .05);
        }
    }

    private static void battleOfNaboo(ServerPlayer p, ServerLevel l) {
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
        b.set(0, 0, 0, Blocks.BEACON);

        for (int i = 0; i < 4; i++) {
            Mob g = actor(l, ModEntities.CITIZEN.get(),
                Vec3.atBottomCenterOf(c.offset(-6 + i * 4, 1, 5)), 0);
            if (g instanceof CitizenEntity ce) {
                ce.setSpecies(CitizenEntity.Species.GUNGAN, l.random);
                ce.setCustomName(Component.literal(i == 0 ? "§bGeneral Jar Jar Binks"
                    : i == 1 ? "§bCaptain Tarpals" : "§bGungan Shield-Bearer"));
            }
        }

        // The defence starts at wave 0 with 150 seconds to hold, measured from the current game
        // time. The "droids" troop type makes droids() return true. The callback runs afterwards
        // for every party member near the player.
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

    private record Chase(Mob quarry, List<Vec3> route, int idx, int close, int far, boolean onFoot) {}

    private static final Map<java.util.UUID, Chase> CHASES = new java.util.HashMap<>();

    private static void assassinChase(ServerPlayer p, ServerLevel l) {
        // Give the player a speeder to chase with.
        vehicle(p, l, ModEntities.SPEEDER_BIKE.get(), 3);
        Vec3 o = p.position();
        double y = o.y + 6;
        // The first waypoint lies 90 degrees from the player's facing. The 16 points are spaced
        // π/8 apart, which makes one full circle.
        double a0 = Math.toRadians(p.getYRot() + 90);
        List<Vec3> route = new ArrayList<>();
        for (int k = 0; k < 16; k++) {
            // a wobbling loop around the player's start
            double a = a0 + k * Math.PI / 8;
            // The radius wobbles between 45 and 95 blocks, and the height wobbles by ±4 around 6
            // blocks above the player.
            double rad = 70 + 25 * Math.sin(k * 1.7);
            route.add(new Vec3(o.x + Math.cos(a) * rad,
                y + 4 * Math.sin(k * 1.1), o.z + Math.sin(a) * rad));
        }
        Mob sp = spawn(l, ModEntities.SPEEDER_BIKE.get(), route.get(0), MobSpawnType.EVENT);
        if (sp == null) return;
        sp.setNoAi(true);
        sp.setNoGravity(true);
        sp.setInvulnerable(true);
        sp.setCustomName(Component.literal("§cThe assassin's airspeeder"));
        sp.setCustomNameVisible(true);
        sp.setGlowingTag(true);
        // idx starts at 1 because the speeder spawns on route point 0.
        CHASES.put(p.getUUID(), new Chase(sp, route, 1, 0, 0, false));
        for (ServerPlayer m : Party.around(p))
            m.sendSystemMessage(Component.literal(
                "§6[Obi-Wan] §fShe's getting away! §7(Take the speeder - or any ship - and stay "
                + "close to the glowing airspeeder.)"));
    }

    private static void tickChases(MinecraftServer server) {
        java.util.Iterator<Map.Entry<java.util.UUID, Chase>> it = CHASES.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            Chase c = en.getValue();
            // If the player or the quarry dies, or the player changes level, the chase ends. For
            // the airspeeder, this also resets the scene progress, so arriving at the site again
            // can start it over.
            if (p == null || !p.isAlive() || !c.quarry().isAlive() || p.level() != c.quarry().level()) {
                // The chase can't go on: an on-foot quarry is released to fight normally,
                // an airspeeder is removed and the scene reset so it can restart.
                if (c.onFoot()) {
                    c.quarry().setNoAi(false);
                    c.quarry().setInvulnerable(false);
                    it.remove();
                    continue;
                }
                if (p != null) {
                    ForceData d = ForceData.get(p);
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
            double dist = Math.hypot(p.getX() - q.getX(), p.getZ() - q.getZ());
            // Faster when the pursuer is close; an on-foot quarry stops when far ahead.
            double speed = dist < 10 ? 0.95 : dist > 40 ? (c.onFoot() ? 0.0 : 0.55) : 0.8;
            // An on-foot quarry follows the route only horizontally; its height comes from the
            // ground surface.
            if (c.onFoot()) d = new Vec3(d.x, 0, d.z);
            // The index advances once the quarry is within 2 blocks of the target. It wraps modulo
            // 16, so the loop repeats.
            if (d.length() < 2) idx = (idx + 1) % c.route().size();
            // The step is capped at the remaining distance, so the quarry never overshoots the
            // route point.
            Vec3 step = d.lengthSqr() < 1e-6 ? Vec3.ZERO : d.normalize().scale(Math.min(speed, d.length()));
            double ny = q.getY() + step.y;
            if (c.onFoot()) {
                int gy = Build.surface(p.serverLevel(), (int) Math.floor(q.getX() + step.x),
                    (int) Math.floor(q.getZ() + step.z)).getY();
                // If the ground ahead differs from the quarry's height by more than 6 blocks, the
                // quarry holds still this tick and aims for the following point.
                if (Math.abs(gy - q.getY()) > 6) { // too steep: skip to the next route point
                    idx = (idx + 1) % c.route().size();
                    step = Vec3.ZERO;
                } else ny = gy;
            }
            q.moveTo(q.getX() + step.x, ny, q.getZ() + step.z,
                step == Vec3.ZERO ? q.getYRot() : (float) Math.toDegrees(Math.atan2(-step.x, step.z)), 0);
            // Ticks spent close to the quarry, and consecutive ticks spent far behind it.
            int close = c.close() + (dist < 14 ? 1 : 0);
            int far = dist > 80 ? c.far() + 1 : 0;
            if (server.getTickCount() % 20 == 0) {
                // The percentage is close / 200, capped at 100. For example, 150 close ticks shows
                // 75%.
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
            // An on-foot quarry is cornered at 160 close ticks, before the 200 needed below, so it
            // fights rather than taking the crash branch.
            if (c.onFoot() && close >= 160) {
                q.setNoAi(false);              // cornered: turns to fight
                q.setInvulnerable(false);
                q.setTarget(p);
                title(p, "CORNERED", "No more running, General");
                it.remove();
                continue;
            }
            // 301 consecutive ticks over 80 blocks behind, about 15 seconds, loses the airspeeder.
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
            if (close >= 200) {
                // Caught up: the airspeeder crashes and the assassin is left at the crash site.
                ServerLevel l = p.serverLevel();
                BlockPos crash = ground(l, q.position());
                l.sendParticles(ParticleTypes.EXPLOSION, q.getX(), q.getY(), q.getZ(),
                    4, 1, 1, 1, 0);
                q.discard();
                // Set before the actor is spawned.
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
            // Records are immutable, so the updated index and counters are stored as a new Chase.
            en.setValue(new Chase(q, c.route(), idx, close, far, c.onFoot()));
        }
    }

    /** When a player reaches the downed assassin, plays the saberdart scene and records the progress. */
    private static void tickDart(ServerLevel l) {
        for (ServerPlayer p : l.players())
            for (Mob zam : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(6),
                    m -> m.getTags().contains("swm_dart"))) {
                // The tag is removed first so that a second nearby player in the same tick cannot
                // fire the scene twice.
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
}
