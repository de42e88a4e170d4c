/*
 * Holds every faction record for the world and persists it in the overworld's saved data. Only the
 * faction records, the governors map and lastPayday are written; the player-to-faction and
 * chunk-to-owner maps are indexes rebuilt from the records on load. Mutating methods keep those
 * indexes in step with each Faction's members and claims and call setDirty so the next save writes
 * the change. Territory, payday and diplomacy methods read configured numbers and the faction's
 * government type to price claims, credit governed planets, charge upkeep and, when the treasury
 * goes negative, give land back.
 */
package com.pelvinor.geopol;

import com.pelvinor.PelviNorConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import static com.pelvinor.PelviNorConfig.num;

/** The whole faction layer for one world: factions, who belongs to them, who owns
 *  each chunk, planet governorships and the payday clock. */
public final class GeopolData extends SavedData {

    /** Id of the built-in Safe Zone faction. */
    public static final String SAFEZONE = "safezone";

    /**
     * Insertion-ordered, so when several non-sitting factions tie in computeGovernor, the first
     * one added wins.
     */
    public final Map<String, Faction> factions = new LinkedHashMap<>();

    /**
     * memberOf and owners are never saved; reindex rebuilds them on load and each mutator must
     * update them alongside the Faction record.
     */
    private final Map<UUID, String> memberOf = new HashMap<>();           // player -> faction id
    private final Map<String, Long2ObjectOpenHashMap<String>> owners = new HashMap<>(); // dim -> chunk -> faction id
    /** Current planet governors. */
    public final Map<String, String> governors = new HashMap<>();         // dimension id -> faction id
    /**
     * Only loaded and saved here; nothing in this class reads or advances it.
     */
    public long lastPayday;                                // time of the last payday

    /**
     * Loads the "pelvinor_geopol" entry from the overworld's data storage, or creates an empty
     * instance if none exists, so every dimension shares one copy.
     */
    public static GeopolData get(MinecraftServer s) {
        return s.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(GeopolData::new, GeopolData::load, null), "pelvinor_geopol");
    }

    /**
     * A missing key yields an empty compound, so a fresh or partial tag loads as empty maps and a
     * lastPayday of zero.
     */
    static GeopolData load(CompoundTag t, HolderLookup.Provider p) {
        GeopolData d = new GeopolData();
        CompoundTag fs = t.getCompound("Factions");
        for (String id : fs.getAllKeys()) d.factions.put(id, Faction.load(id, fs.getCompound(id)));
        CompoundTag g = t.getCompound("Governors");
        for (String k : g.getAllKeys()) d.governors.put(k, g.getString(k));
        d.lastPayday = t.getLong("LastPayday");
        // Must run after all factions are read, because the indexes are derived from their members
        // and claims.
        d.reindex();
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag t, HolderLookup.Provider p) {
        CompoundTag fs = new CompoundTag();
        factions.forEach((id, f) -> fs.put(id, f.save()));
        t.put("Factions", fs);
        CompoundTag g = new CompoundTag();
        governors.forEach(g::putString);
        t.put("Governors", g);
        t.putLong("LastPayday", lastPayday);
        return t;
    }

    /** Rebuild member and ownership indexes from the faction records. */
    private void reindex() {
        // If two records list the same player or chunk, the faction iterated later overwrites the
        // earlier entry.
        memberOf.clear();
        owners.clear();
        for (Faction f : factions.values()) {
            f.members.keySet().forEach(u -> memberOf.put(u, f.id));
            f.claims.forEach((dim, set) -> {
                Long2ObjectOpenHashMap<String> m = owners.computeIfAbsent(dim, k -> new Long2ObjectOpenHashMap<>());
                for (long c : set) m.put(c, f.id);
            });
        }
    }

    public static String dim(Level l) { return l.dimension().location().toString(); }

    public Faction of(UUID who) { String id = memberOf.get(who); return id == null ? null : factions.get(id); }
    public Faction get(String id) { return id == null ? null : factions.get(id); }
    /** Lookup by id derived from the name, else by tag (case-insensitive). */
    public Faction find(String s) {
        // Tries the id derived from the input first; the tag fallback returns the first
        // case-insensitive match in insertion order.
        Faction f = factions.get(Faction.idOf(s));
        if (f != null) return f;
        for (Faction x : factions.values()) if (x.tag.equalsIgnoreCase(s)) return x;
        return null;
    }
    /**
     * Returns null when the dimension has no owner map or the chunk is unowned, since get(null)
     * returns null.
     */
    public Faction ownerAt(String dim, long chunk) {
        Long2ObjectOpenHashMap<String> m = owners.get(dim);
        return m == null ? null : get(m.get(chunk));
    }
    public Faction ownerAt(Level l, BlockPos p) { return ownerAt(dim(l), ChunkPos.asLong(p)); }

    public boolean isSystem(Faction f) { return f != null && SAFEZONE.equals(f.id); }

    /** Convert in-game minutes into ticks. */
    public static long ticks(int minutes) { return minutes * 1200L; }

    /** Are these two at war right now (declared hostile and past the no-hit warmup)? */
    public static boolean atWar(Faction a, Faction b, long now) {
        // The relation is read from a's side only. A missing war start counts as zero; otherwise,
        // with a 10-minute warmup (12000 ticks) and war declared at tick 50000, they are at war
        // from tick 62000.
        return a != null && b != null && a != b
                && a.relation(b.id) == Faction.Relation.ENEMY
                && now >= a.warSince.getOrDefault(b.id, 0L)
                + ticks(PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.warWarmupMinutes));
    }

    /** Allies and the faction itself. */
    public static boolean friendly(Faction a, Faction b) {
        // Only a's view of the relation is checked.
        return a != null && b != null && (a == b || a.relation(b.id) == Faction.Relation.ALLY);
    }

    /** @return null if available, else a reason. */
    public String checkName(String name, String tag) {
        // Checks run in order and the first failure is returned: name format, tag format, derived
        // id, existing id, then existing tag.
        if (!name.matches("[A-Za-z0-9 '_-]{3,24}")) return "Names are 3-24 letters, digits, spaces, ' _ or -.";
        if (!tag.matches("[A-Za-z0-9]{2,5}")) return "Tags are 2-5 letters or digits.";
        String id = Faction.idOf(name);
        // The id is derived from the name, so it is checked on its own, and the reserved Safe Zone
        // id is refused.
        if (id.length() < 3 || SAFEZONE.equals(id)) return "That name is taken.";
        if (factions.containsKey(id)) return "There is already a faction called " + factions.get(id).name + ".";
        for (Faction f : factions.values()) if (f.tag.equalsIgnoreCase(tag))
            return "The tag [" + f.tag + "] belongs to " + f.name + ".";
        return null;
    }

    /**
     * Does no validation; callers run checkName first, since put would replace a faction that
     * already has this id.
     */
    public Faction create(String name, String tag, UUID leader, long now) {
        Faction f = new Faction(Faction.idOf(name));
        f.name = name;
        // Locale.ROOT keeps uppercasing independent of the server's locale.
        f.tag = tag.toUpperCase(Locale.ROOT);
        f.created = now;
        factions.put(f.id, f);
        // With a null leader the faction starts empty, as the built-in Safe Zone does.
        if (leader != null) addMember(f, leader, Faction.Rank.LEADER);
        setDirty();
        return f;
    }

    /** The Safe Zone faction is built in; it is created on first use. */
    public Faction safezone() {
        // Created lazily; isSystem recognises it by id alone.
        Faction f = factions.get(SAFEZONE);
        if (f == null) {
            f = new Faction(SAFEZONE);
            f.name = "Safe Zone";
            f.tag = "SAFE";
            f.color = ChatFormatting.GOLD;
            f.motto = "No fighting, no building.";
            factions.put(SAFEZONE, f);
            setDirty();
        }
        return f;
    }

    public void addMember(Faction f, UUID who, Faction.Rank r) {
        Faction old = of(who);
        // Leaving the old faction first may disband it or pass its leadership.
        if (old != null && old != f) removeMember(old, who);
        f.members.put(who, r);
        f.invites.remove(who);
        memberOf.put(who, f.id);
        // Joining any faction clears the player's pending invites everywhere.
        for (Faction x : factions.values()) x.invites.remove(who);
        setDirty();
    }

    /** A leader leaving hands the crown to the highest-ranked member left; empty factions vanish. */
    public void removeMember(Faction f, UUID who) {
        // r is null if the player was not a member.
        Faction.Rank r = f.members.remove(who);
        memberOf.remove(who);
        // The last member leaving disbands, and disband marks the data dirty itself.
        if (f.members.isEmpty()) { disband(f); return; }
        if (r == Faction.Rank.LEADER) {
            UUID next = null; Faction.Rank best = null;
            // Picks the rank with the largest ordinal; among equal ranks the first in members
            // iteration order wins.
            for (var e : f.members.entrySet())
                if (best == null || e.getValue().ordinal() > best.ordinal()) { best = e.getValue(); next = e.getKey(); }
            f.members.put(next, Faction.Rank.LEADER);
        }
        setDirty();
    }

    public void disband(Faction f) {
        factions.remove(f.id);
        f.members.keySet().forEach(memberOf::remove);
        f.claims.forEach((dim, set) -> {
            var m = owners.get(dim);
            if (m != null) for (long c : set) m.remove(c);
        });
        // Scrubs every diplomatic entry other factions hold about the disbanded id so no stale
        // references remain.
        for (Faction x : factions.values()) {
            x.relations.remove(f.id);
            x.warSince.remove(f.id);
            x.peaceUntil.remove(f.id);
            x.allyRequests.remove(f.id);
            x.peaceRequests.remove(f.id);
        }
        // Removing through the values view deletes each governorship this faction held.
        governors.values().removeIf(f.id::equals);
        setDirty();
    }

    // ---- territory --------------------------------------------------------

    public int claimLimit(Faction f) {
        // Example: base 10, 5 per member, 3 members gives 25; under ORDER, 25*5/4 rounds down to
        // 31.
        int n = num(() -> PelviNorConfig.INSTANCE.baseClaims)
                + num(() -> PelviNorConfig.INSTANCE.claimsPerMember) * f.members.size();
        return f.gov == Faction.Gov.ORDER ? n * 5 / 4 : n;
    }

    /** Price of one more claim, in credits. Claims away from existing land
     *  cost four times as much. */
    public long claimCost(Faction f, String dim, long chunk) {
        long c = num(() -> PelviNorConfig.INSTANCE.claimCost);
        // Integer division: a base of 100 becomes 75, and a non-adjacent claim then costs 300.
        if (f.gov == Faction.Gov.CONFEDERACY) c = c * 3 / 4;
        // Adjacency only matters once the faction holds land in this dimension, so the first claim
        // on each planet costs the base price.
        return f.claimCount(dim) > 0 && !touches(f, dim, chunk) ? c * 4 : c;
    }

    /**
     * Only the four edge-sharing neighbours count; diagonal chunks do not.
     */
    public boolean touches(Faction f, String dim, long chunk) {
        var set = f.claims.get(dim);
        if (set == null) return false;
        int x = ChunkPos.getX(chunk), z = ChunkPos.getZ(chunk);
        return set.contains(ChunkPos.asLong(x + 1, z)) || set.contains(ChunkPos.asLong(x - 1, z))
                || set.contains(ChunkPos.asLong(x, z + 1)) || set.contains(ChunkPos.asLong(x, z - 1));
    }

    /** @return null if the claim is allowed, else a reason. */
    public String checkClaim(Faction f, String dim, long chunk) {
        // Only checks; the cost is neither deducted nor the claim made here.
        Faction owner = ownerAt(dim, chunk);
        if (owner == f) return "Your faction already holds this land.";
        if (owner != null) return owner.name + " holds this land. Take it in a siege.";
        // The limit counts claims across all dimensions, and the Safe Zone skips both the limit
        // and the treasury check.
        if (!isSystem(f) && f.claimCount() >= claimLimit(f))
            return "You hold all the land you can (" + claimLimit(f) + " chunks). More members raise the limit.";
        long cost = claimCost(f, dim, chunk);
        if (!isSystem(f) && f.treasury < cost)
            return "The treasury needs " + cost + " credits for this claim (it has " + f.treasury + "). /f deposit";
        return null;
    }

    /**
     * Performs no checks or payment; any previous owner loses the chunk through dropClaim.
     */
    public void setClaim(Faction f, String dim, long chunk) {
        Faction old = ownerAt(dim, chunk);
        if (old == f) return;
        if (old != null) dropClaim(old, dim, chunk);
        // The linked set keeps claim order, which shedNewest relies on to find the most recent
        // chunk.
        f.claims.computeIfAbsent(dim, k -> new LongLinkedOpenHashSet()).add(chunk);
        owners.computeIfAbsent(dim, k -> new Long2ObjectOpenHashMap<>()).put(chunk, f.id);
        setDirty();
    }

    /**
     * Does nothing if the chunk is unowned.
     */
    public void unclaim(String dim, long chunk) {
        Faction old = ownerAt(dim, chunk);
        if (old != null) dropClaim(old, dim, chunk);
    }

    private void dropClaim(Faction f, String dim, long chunk) {
        var set = f.claims.get(dim);
        // Empty per-dimension sets are removed so claims holds no empty entries.
        if (set != null) { set.remove(chunk); if (set.isEmpty()) f.claims.remove(dim); }
        var m = owners.get(dim);
        if (m != null) m.remove(chunk);
        // Losing the chunk that holds the home clears both the home position and its dimension.
        if (f.home != null && dim.equals(f.homeDim) && ChunkPos.asLong(f.home) == chunk) { f.home = null; f.homeDim = null; }
        setDirty();
    }

    // ---- planets ----------------------------------------------------------

    /** The faction holding the most claims on the planet (at least the configured minimum);
     *  ties keep the sitting governor. */
    public String computeGovernor(String dim) {
        // Only computes; the caller stores the result. most starts at zero, so even with a minimum
        // of 0 a faction needs one claim. With minimum 5, sitting A at 8 and B at 8: if B comes
        // first it takes the lead, then A equals it as sitting and takes it back; if A comes
        // first, B is skipped.
        int min = num(() -> PelviNorConfig.INSTANCE.governMinClaims);
        String sitting = governors.get(dim), best = null;
        int most = 0;
        for (Faction f : factions.values()) {
            if (isSystem(f)) continue;
            int n = f.claimCount(dim);
            if (n < min || n <= most && !(n == most && f.id.equals(sitting))) continue;
            most = n; best = f.id;
        }
        return best;
    }

    public static double planetValue(String dim) {
        // Drops any namespace before ':'; unlisted planets have value 1.0.
        String p = dim.contains(":") ? dim.substring(dim.indexOf(':') + 1) : dim;
        return switch (p) {
            case "coruscant" -> 2.0;
            case "corellia", "cantonica" -> 1.5;
            case "bespin", "kamino" -> 1.4;
            case "naboo", "geonosis", "mustafar", "kuat" -> 1.25;
            default -> 1.0;
        };
    }

    public long planetIncome(Faction f, String dim) {
        // Example: base 100 on a 1.5 planet gives 150; REPUBLIC gives 187.5, which Math.round
        // makes 188.
        double v = num(() -> PelviNorConfig.INSTANCE.planetIncome) * planetValue(dim);
        return Math.round(f.gov == Faction.Gov.REPUBLIC ? v * 1.25 : v);
    }

    public long upkeep(Faction f) {
        // Casting before multiplying does the product in long arithmetic.
        long u = (long) f.claimCount() * num(() -> PelviNorConfig.INSTANCE.upkeepPerClaim);
        // Integer division rounds the EMPIRE discount down.
        return f.gov == Faction.Gov.EMPIRE ? u * 3 / 4 : u;
    }

    public List<String> governed(Faction f) {
        List<String> out = new ArrayList<>();
        governors.forEach((d, id) -> { if (id.equals(f.id)) out.add(d); });
        // Sorted so planet lists and payday totals come out in a stable order.
        Collections.sort(out);
        return out;
    }

    /** Settle one payday for a faction. Returns {income, upkeep, chunksLost}. */
    public long[] payday(Faction f) {
        long income = 0;
        for (String d : governed(f)) income += planetIncome(f, d);
        long upkeep = upkeep(f);
        // Income and upkeep are applied together, so the treasury may go negative here.
        f.treasury += income - upkeep;
        long lost = 0;
        // Each shed chunk credits one claim's upkeep, at least 1 so the loop always progresses.
        // Example: treasury -250 with upkeep 100 sheds three chunks: -150, -50, then 50.
        int per = Math.max(1, num(() -> PelviNorConfig.INSTANCE.upkeepPerClaim));
        while (f.treasury < 0 && f.claimCount() > 0) {
            // Stops once only the home chunk is left.
            if (!shedNewest(f)) break;
            f.treasury += per;
            lost++;
        }
        // If shedding could not cover the debt, the remainder is forgiven.
        if (f.treasury < 0) f.treasury = 0;
        setDirty();
        return new long[]{income, upkeep, lost};
    }

    /** Unclaim the most recently taken chunk (never the one holding the home marker). */
    private boolean shedNewest(Faction f) {
        // Long.MIN_VALUE marks "no home" for the comparison below.
        long homeChunk = f.home == null ? Long.MIN_VALUE : ChunkPos.asLong(f.home);
        String bestDim = null; long best = 0;
        boolean found = false;
        // Takes the first dimension, in f.claims iteration order, that has a sheddable chunk;
        // "newest" is within that dimension only.
        for (var e : f.claims.entrySet()) {
            long[] arr = e.getValue().toLongArray();
            // Walks backwards from the last inserted chunk, skipping the home chunk.
            for (int i = arr.length - 1; i >= 0; i--) {
                if (e.getKey().equals(f.homeDim) && arr[i] == homeChunk) continue;
                bestDim = e.getKey(); best = arr[i]; found = true; break;
            }
            if (found) break;
        }
        if (!found) return false;
        dropClaim(f, bestDim, best);
        return true;
    }

    // ---- diplomacy --------------------------------------------------------

    public void setRelation(Faction a, Faction b, Faction.Relation r, long now) {
        // Relations are kept symmetric; any pending ally or peace requests between the two are
        // cleared.
        a.relations.put(b.id, r);
        b.relations.put(a.id, r);
        a.allyRequests.remove(b.id); b.allyRequests.remove(a.id);
        a.peaceRequests.remove(b.id); b.peaceRequests.remove(a.id);
        // Declaring war records the start tick used by the warmup in atWar.
        if (r == Faction.Relation.ENEMY) { a.warSince.put(b.id, now); b.warSince.put(a.id, now); }
        else { a.warSince.remove(b.id); b.warSince.remove(a.id); }
        // Neutral is stored as the absence of an entry.
        if (r == Faction.Relation.NEUTRAL) { a.relations.remove(b.id); b.relations.remove(a.id); }
        setDirty();
    }

    public void makePeace(Faction a, Faction b, long now) {
        setRelation(a, b, Faction.Relation.NEUTRAL, now);
        // The cooldown end is stored on both sides in ticks; this class does not read it.
        long until = now + ticks(num(() -> PelviNorConfig.INSTANCE.peaceCooldownMinutes));
        a.peaceUntil.put(b.id, until);
        b.peaceUntil.put(a.id, until);
    }

    public List<Faction> enemies(Faction f) {
        List<Faction> out = new ArrayList<>();
        // Ids whose faction no longer exists are skipped.
        f.relations.forEach((id, r) -> { if (r == Faction.Relation.ENEMY && factions.containsKey(id)) out.add(factions.get(id)); });
        return out;
    }

    public List<Faction> allies(Faction f) {
        List<Faction> out = new ArrayList<>();
        f.relations.forEach((id, r) -> { if (r == Faction.Relation.ALLY && factions.containsKey(id)) out.add(factions.get(id)); });
        return out;
    }
}
