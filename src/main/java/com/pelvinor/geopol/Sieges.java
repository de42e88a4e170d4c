package com.pelvinor.geopol;

import com.pelvinor.PelviNorConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.ChunkPos;

/** Territory sieges.  A siege is declared on an enemy-held chunk by a faction at war
 *  with its owner.  The attacker wins control of that chunk — and the 8 around it — by
 *  outnumbering the defenders inside that zone for the configured time.  Taking it
 *  transfers those chunks plus a cut of the defenders' treasury; either way the
 *  defenders then get a cooldown before they can be besieged again. */
public final class Sieges {
    private Sieges() {}

    public static final class Siege {
        public final String attacker, defender;
        public final String dim;
        public final BlockPos point;
        public final ChunkPos center;
        /** 0-100; the attacker wins on reaching 100 */
        public double progress;
        int seconds;
        int idle;
        final ServerBossEvent bar;

        Siege(String attacker, String defender, String dim, BlockPos point) {
            this.attacker = attacker;
            this.defender = defender;
            this.dim = dim;
            this.point = point;
            this.center = new ChunkPos(point);
            this.bar = new ServerBossEvent(Component.literal("Siege"), BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.NOTCHED_10);
        }

        /** does this siege's zone (the 3×3 around the point) cover the given chunk? */
        public boolean covers(String d, ChunkPos c) {
            // The zone is a chessboard distance of at most 1 chunk from the centre, in the siege's
            // own dimension only.
            return dim.equals(d) && Math.abs(c.x - center.x) <= 1 && Math.abs(c.z - center.z) <= 1;
        }
    }

    /** keyed by the DEFENDING faction id — one live siege per faction */
    static final Map<String, Siege> ACTIVE = new LinkedHashMap<>();

    public static Collection<Siege> active() {
        return Collections.unmodifiableCollection(ACTIVE.values());
    }

    /** the siege currently going against this defender, if any */
    public static Siege against(String defender) {
        return ACTIVE.get(defender);
    }

    /** the siege zone covering this chunk, if any */
    public static Siege at(String dim, ChunkPos c) {
        for (Siege s : ACTIVE.values()) if (s.covers(dim, c)) return s;
        return null;
    }

    /** is this faction currently the aggressor in any siege? (caps one siege at a time) */
    static boolean attacking(String faction) {
        for (Siege s : ACTIVE.values()) if (s.attacker.equals(faction)) return true;
        return false;
    }

    /** True if siege breaching is enabled in the config and this chunk lies inside a
     *  siege zone whose attacker is friendly to the player. */
    public static boolean canBreach(GeopolData d, ServerPlayer p, String dim, ChunkPos c) {
        if (!PelviNorConfig.flag(() -> PelviNorConfig.INSTANCE.siegeBreaching)) return false;
        Siege s = at(dim, c);
        // Breaching depends only on the player being friendly to the attacker. Progress and
        // headcount play no part.
        return s != null && GeopolData.friendly(d.of(p.getUUID()), d.get(s.attacker));
    }

    /** start a siege against the enemy chunk the player stands on; returns null on
     *  success, else the reason */
    public static String start(ServerPlayer p) {
        MinecraftServer server = p.server;
        GeopolData d = GeopolData.get(server);
        Faction atk = d.of(p.getUUID());
        if (atk == null) return "You aren't in a faction.";
        if (!atk.rank(p.getUUID()).atLeast(Faction.Rank.MEMBER)) return "Recruits can't lead a siege.";
        String dim = GeopolData.dim(p.level());
        Faction def = d.ownerAt(dim, p.chunkPosition().toLong());
        if (def == null) return "Stand in enemy land to besiege it.";
        if (def == atk) return "This is your own land.";
        if (d.isSystem(def)) return "The Safe Zone can't be besieged.";
        long now = Geopol.now(server);
        if (atk.relation(def.id) != Faction.Relation.ENEMY)
            return "You aren't at war with " + def.name + ". /f war " + def.tag;
        // The factions can be enemies but still within the war warm-up. The wait shown is warSince
        // plus the warm-up minus now.
        if (!GeopolData.atWar(atk, def, now)) {
            long eta = atk.warSince.get(def.id) + GeopolData.ticks(PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.warWarmupMinutes)) - now;
            return "The war with " + def.name + " starts in " + Geopol.minutes(eta) + ".";
        }
        // ACTIVE is keyed by defender, so this check enforces one siege per defender. The next
        // line enforces one siege per attacker.
        if (ACTIVE.containsKey(def.id)) return def.name + " is already under siege.";
        if (attacking(atk.id)) return "Your faction is already running a siege. Finish it first.";
        if (now < def.siegeCooldownUntil)
            return def.name + " can't be besieged again for " + Geopol.minutes(def.siegeCooldownUntil - now) + ".";
        int need = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.siegeMinDefenders);
        int online = Geopol.online(server, def).size();
        // The defender must have at least siegeMinDefenders members online. need == 1 switches to
        // the singular wording.
        if (online < need)
            return "At least " + need + " member" + (need == 1 ? "" : "s") + " of " + def.name
                + " must be online to defend (" + online + " are).";
        // The zone centre is the chunk of the player's block position at the moment of declaring,
        // and it stays fixed for the whole siege.
        Siege s = new Siege(atk.id, def.id, dim, p.blockPosition());
        ACTIVE.put(def.id, s);
        String where = Geopol.worldName(dim);
        Geopol.broadcast(server, "§c⚔ " + atk.badge() + " §c" + atk.name + " is besieging "
            + def.badge() + " §c" + def.name + " on " + where + "!");
        for (ServerPlayer o : Geopol.online(server, def))
            o.sendSystemMessage(Component.literal("§c⚠ Your land at §f" + s.point.getX() + ", "
                + s.point.getZ() + " §con " + where + " is under siege. Get there and outnumber them!"));
        // Show the bar at once rather than waiting for the fifth tick.
        refreshBar(server, d, s);
        return null;
    }

    static final int IDLE_LIMIT = 90; // seconds with no attackers in the zone → abandoned

    /** 1 Hz: count who's on site within the 3×3 zone and advance or recede the capture
     *  progress. Reaching 100 → attackers win; abandoned or timed out → defenders win. */
    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        GeopolData d = GeopolData.get(server);
        // Iterate with an explicit iterator because sieges are removed during the loop. ACTIVE is
        // a LinkedHashMap, so sieges are handled in the order they were declared.
        Iterator<Siege> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Siege s = it.next();
            Faction atk = d.get(s.attacker);
            Faction def = d.get(s.defender);
            // A siege stops without winner or cooldown once either faction is gone or the two are
            // no longer enemies. Clear its bar first so no player keeps a stale one.
            if (atk == null || def == null || atk.relation(def.id) != Faction.Relation.ENEMY) {
                s.bar.removeAllPlayers();
                it.remove();
                continue;
            }
            // count who's actually ON SITE, by faction
            ServerLevel level = Geopol.level(server, s.dim);
            int attackers = 0, defenders = 0;
            if (level != null) for (ServerPlayer p : level.players()) {
                // Dead, spectating and creative players never count toward either side.
                if (!p.isAlive() || p.isSpectator() || p.isCreative()) continue;
                if (!s.covers(s.dim, p.chunkPosition())) continue;
                Faction f = d.of(p.getUUID());
                // A player friendly to both sides counts only for the attacker, because the
                // attacker check comes first. Players in neither faction's camp are ignored.
                if (GeopolData.friendly(f, atk)) attackers++;
                else if (GeopolData.friendly(f, def)) defenders++;
            }
            s.seconds++;
            // progress rate is tied to the configured duration
            double base = 100.0 / (PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.siegeMinutes) * 60.0);
            if (atk.gov == Faction.Gov.MANDALORIAN) base *= 1.25;
            if (def.gov == Faction.Gov.REBELLION) base *= 0.75;
            // The lead counts only up to 3, so the rate per second is base times 1 to 3. With
            // siegeMinutes 10, base is 100/600 ≈ 0.167, so a one-player lead reaches 100 in 600 s
            // and a lead of three or more in 200 s. Ties leave progress unchanged.
            if (attackers > defenders) s.progress = Math.min(100, s.progress + base * Math.min(3, attackers - defenders));
            else if (defenders > attackers) s.progress = Math.max(0, s.progress - base * Math.min(3, defenders - attackers));
            // The idle count resets whenever at least one attacker is in the zone. It grows only
            // during seconds with zero attackers, not seconds where attackers are merely
            // outnumbered.
            s.idle = (attackers == 0) ? s.idle + 1 : 0;
            // On even seconds, draw a column of 12 particles, 0.8 blocks apart above the siege
            // point. Flame means the attacker leads and soul-fire means they don't.
            if (level != null && s.seconds % 2 == 0) for (int y = 0; y < 12; y++)
                level.sendParticles(attackers > defenders ? ParticleTypes.FLAME : ParticleTypes.SOUL_FIRE_FLAME,
                    s.point.getX() + 0.5, s.point.getY() + y * 0.8, s.point.getZ() + 0.5, 1, 0.1, 0.1, 0.1, 0);
            s.bar.setName(Component.literal("Siege of " + def.name + " by " + atk.name
                + " — " + Math.round(s.progress) + "%  §7(" + attackers + " vs " + defenders + ")"));
            s.bar.setProgress((float) (s.progress / 100.0));
            s.bar.setColor(attackers > defenders ? BossEvent.BossBarColor.RED
                : defenders > attackers ? BossEvent.BossBarColor.BLUE : BossEvent.BossBarColor.YELLOW);
            // Bar viewers are re-picked every 5 s. Between refreshes, players who walk in or out
            // keep their previous visibility.
            if (s.seconds % 5 == 0) refreshBar(server, d, s);
            if (s.progress >= 100) {
                // Remove through the iterator before settling the siege, so the map is never
                // changed behind the running loop.
                it.remove();
                win(server, d, s, atk, def, level);
            } else if (s.idle >= IDLE_LIMIT
                || s.seconds >= PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.siegeMinutes) * 240) {
                // no attackers in the zone for too long, or the siege ran out of time: the defence wins
                it.remove();
                lose(server, d, s, atk, def);
            }
        }
    }

    private static void refreshBar(MinecraftServer server, GeopolData d, Siege s) {
        Faction atk = d.get(s.attacker);
        Faction def = d.get(s.defender);
        Set<ServerPlayer> want = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Faction f = d.of(p.getUUID());
            // Members and allies of both sides always see the bar, wherever they are. Anyone else
            // sees it only within 4 chunks of the centre, in the same dimension.
            if (GeopolData.friendly(f, atk) || GeopolData.friendly(f, def)
                || (GeopolData.dim(p.level()).equals(s.dim)
                    && p.chunkPosition().getChessboardDistance(s.center) <= 4)) want.add(p);
        }
        // Copy the viewer list before removing, because removePlayer changes the set being walked.
        for (ServerPlayer p : new ArrayList<>(s.bar.getPlayers())) if (!want.contains(p)) s.bar.removePlayer(p);
        for (ServerPlayer p : want) s.bar.addPlayer(p);
    }

    private static void win(MinecraftServer server, GeopolData d, Siege s, Faction atk,
                            Faction def, ServerLevel level) {
        s.bar.removeAllPlayers();
        // Pass the centre chunk, not the point, so the same 3×3 that covers() tests is
        // transferred.
        long[] r = conquer(d, atk, def, s.dim, s.center, Geopol.now(server));
        Geopol.broadcast(server, "§6⚔ " + atk.badge() + " §6" + atk.name + " has taken "
            + r[0] + " chunk" + (r[0] == 1 ? "" : "s") + " of " + def.name + "'s land on "
            + Geopol.worldName(s.dim) + (r[1] > 0 ? " and plundered " + r[1] + " ¢ from their treasury" : "") + "!");
        if (level != null) level.playSound(null, s.point, SoundEvents.RAID_HORN.value(),
            SoundSource.PLAYERS, 4.0F, 1.0F);
        // Conquest changes who owns land in this dimension, so the governor for it is recomputed.
        Geopol.refreshGovernor(server, s.dim);
    }

    private static void lose(MinecraftServer server, GeopolData d, Siege s, Faction atk, Faction def) {
        s.bar.removeAllPlayers();
        def.siegeCooldownUntil = Geopol.now(server)
            + GeopolData.ticks(PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.siegeCooldownMinutes));
        def.siegesWon++;
        atk.siegesLost++;
        d.setDirty();
        Geopol.broadcast(server, "§b⛨ " + def.badge() + " §b" + def.name + " held off "
            + atk.name + "'s siege on " + Geopol.worldName(s.dim) + ".");
    }

    /** the conquest transfer: take the defenders' chunks in the 9-chunk zone for the
     *  attacker, plunder the defenders' treasury, and put the defenders on cooldown.
     *  Returns {chunks taken, ¢ plundered}. */
    public static long[] conquer(GeopolData d, Faction atk, Faction def, String dim, ChunkPos center, long now) {
        long taken = 0;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            long c = ChunkPos.asLong(center.x + dx, center.z + dz);
            // Only chunks the defender still owns are transferred. Wilderness or third-party
            // claims inside the 3×3 zone are left alone, so taken ranges from 0 to 9.
            if (d.ownerAt(dim, c) == def) {
                d.setClaim(atk, dim, c);
                taken++;
            }
        }
        // Multiply before dividing so integer division loses only the remainder. A treasury of
        // 1050 at 20 % gives 21000 / 100 = 210.
        long plunder = def.treasury * PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.siegePlunder) / 100;
        def.treasury -= plunder;
        atk.treasury += plunder;
        atk.siegesWon++;
        def.siegesLost++;
        // The winner's cooldown is set here as well as in lose, so the defenders get the same
        // cooldown after either outcome.
        def.siegeCooldownUntil = now
            + GeopolData.ticks(PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.siegeCooldownMinutes));
        d.setDirty();
        return new long[]{taken, plunder};
    }

    /** drop the siege against this defender, if any */
    public static void cancel(String defender) {
        Siege s = ACTIVE.remove(defender);
        if (s != null) s.bar.removeAllPlayers();
    }

    /** drop sieges between these two factions; with b null, drop every siege involving a */
    public static void cancelBetween(String a, String b) {
        Iterator<Siege> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            Siege s = it.next();
            // With b null, the first two clauses compare against null, which is always false. Only
            // the last two clauses can then match.
            if ((s.attacker.equals(a) && s.defender.equals(b))
                || (s.attacker.equals(b) && s.defender.equals(a))
                || (s.attacker.equals(a) && b == null)
                || (s.defender.equals(a) && b == null)) {
                s.bar.removeAllPlayers();
                it.remove();
            }
        }
    }

    /** drop all live sieges and clear their boss bars */
    public static void clear() {
        ACTIVE.values().forEach(s -> s.bar.removeAllPlayers());
        ACTIVE.clear();
    }
}
