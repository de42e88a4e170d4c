/*
 * Holds one faction's state in public fields and converts it to and from an NBT CompoundTag. save
 * writes every field under a fixed key, and load reads those keys back into a fresh Faction.
 * Unreadable color, government, rank or relation names fall back to defaults or are dropped rather
 * than failing the load. The two request sets are stored as one comma-joined string each and
 * restored through split. Claims are kept per dimension as block positions packed into longs.
 */
package com.pelvinor.geopol;

import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;

/**
 * A faction: a roster of ranked members, a treasury and tax rate, relations to other
 * factions, pending requests, and the land it has claimed.
 */
public final class Faction {

    public enum Rank {
        RECRUIT("Recruit"), MEMBER("Member"), OFFICER("Officer"), LEADER("Leader");

        public final String title;

        Rank(String title) {
            this.title = title;
        }

        /**
         * Compares declaration order, so RECRUIT < MEMBER < OFFICER < LEADER; for example
         * OFFICER.atLeast(MEMBER) is true and MEMBER.atLeast(OFFICER) is false. Reordering the
         * constants changes every result.
         */
        public boolean atLeast(Rank r) {
            return ordinal() >= r.ordinal();
        }
    }

    /** How this faction stands toward one other faction. Neutral unless set otherwise. */
    public enum Relation {
        NEUTRAL, ALLY, ENEMY
    }

    /** What kind of polity this faction is; each form carries a display title and a perk text. */
    public enum Gov {
        REPUBLIC("Republic", "Galactic Senate: +25% income from governed worlds"),
        EMPIRE("Empire", "Imperial bureaucracy: claim upkeep costs 25% less"),
        CONFEDERACY("Confederacy", "Droid foundries: claiming land costs 25% less"),
        REBELLION("Rebellion", "Rebel cells: enemy sieges on your land take a third longer"),
        MANDALORIAN("Mandalorian Clan", "This is the Way: your sieges capture 25% faster"),
        CARTEL("Hutt Cartel", "Skimming: +25% on everything your taxes bring in"),
        ORDER("Force Order", "Temple worlds: hold 25% more land");

        public final String title;
        public final String perk;

        Gov(String title, String perk) {
            this.title = title;
            this.perk = perk;
        }
    }
    /** Key of this faction, see {@link #idOf(String)}. */
    public final String id;
    public String name;
    /** Short tag, shown in the {@link #badge()}. */
    public String tag;
    public String motto = "";
    public ChatFormatting color = ChatFormatting.WHITE;
    public Gov gov = Gov.REPUBLIC;

    public final Map<UUID, Rank> members = new LinkedHashMap<>();
    public final Set<UUID> invites = new HashSet<>();
    /** Pooled credits. */
    public long treasury;
    /** Tax rate. */
    public int tax;
    /** Stated relation toward other factions, keyed by their id. */
    public final Map<String, Relation> relations = new HashMap<>();
    /** Timestamps per other faction id. */
    public final Map<String, Long> warSince = new HashMap<>();
    public final Map<String, Long> peaceUntil = new HashMap<>();
    /** Outstanding offers between factions. */
    public final Set<String> allyRequests = new HashSet<>();
    public final Set<String> peaceRequests = new HashSet<>();
    /** Claimed land: dimension -> packed positions. */
    public final Map<String, LongLinkedOpenHashSet> claims = new HashMap<>();
    public String homeDim;
    public BlockPos home;
    public long created;
    public long siegeCooldownUntil;
    /**
     * Starts far in the past; load keeps this value when a tag has no GovChanged entry.
     */
    public long govChanged = Long.MIN_VALUE / 2;
    public int kills, deaths, siegesWon, siegesLost;

    public Faction(String id) {
        this.id = id;
    }

    public static String idOf(String name) {
        // Lowercases with the root locale, then drops every character outside a-z and 0-9, so
        // "Black Sun!" and "blacksun" give the same id "blacksun".
        return name.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    // ---- roster ----
    public Rank rank(UUID who) {
        // Returns null for anyone not on the roster.
        return members.get(who);
    }

    public boolean has(UUID who) {
        return members.containsKey(who);
    }

    /**
     * Scans in insertion order, because members is a LinkedHashMap, and returns the first LEADER
     * found, or null if there is none.
     */
    public UUID leader() {
        for (var e : members.entrySet())
            if (e.getValue() == Rank.LEADER)
                return e.getKey();
        return null;
    }

    // ---- relations ----
    public Relation relation(String other) {
        // A missing key reads as NEUTRAL, so dropping an entry from relations is the same as
        // setting it neutral.
        return relations.getOrDefault(other, Relation.NEUTRAL);
    }

    // ---- land ----
    public int claimCount() {
        // Sums the claim sets of all dimensions.
        int n = 0;
        for (LongLinkedOpenHashSet s : claims.values())
            n += s.size();
        return n;
    }

    public int claimCount(String dim) {
        LongLinkedOpenHashSet s = claims.get(dim);
        return s == null ? 0 : s.size();
    }

    /** "[tag]" in the faction's color, followed by a formatting reset. */
    public String badge() {
        // ChatFormatting's string form is its formatting code, so the tag is colored and the reset
        // stops the color from running into later text.
        return color + "[" + tag + "]" + ChatFormatting.RESET;
    }

    // ---- persistence ----
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("Name", name);
        t.putString("Tag", tag);
        t.putString("Motto", motto);
        t.putString("Color", color.getName());
        t.putString("Gov", gov.name());
        // Members go into a list rather than a compound so that load reinserts them in the same
        // order, which keeps the result of leader() stable across a save and reload.
        ListTag m = new ListTag();
        members.forEach((u, r) -> {
            CompoundTag c = new CompoundTag();
            c.putUUID("Id", u);
            c.putString("Rank", r.name());
            m.add(c);
        });
        t.put("Members", m);
        ListTag inv = new ListTag();
        invites.forEach(u -> {
            CompoundTag c = new CompoundTag();
            c.putUUID("Id", u);
            inv.add(c);
        });
        t.put("Invites", inv);
        t.putLong("Treasury", treasury);
        t.putInt("Tax", tax);
        CompoundTag rel = new CompoundTag();
        relations.forEach((k, v) -> rel.putString(k, v.name()));
        t.put("Relations", rel);
        CompoundTag war = new CompoundTag();
        // Each entry becomes a long under the other faction's id.
        warSince.forEach(war::putLong);
        t.put("WarSince", war);
        CompoundTag peace = new CompoundTag();
        peaceUntil.forEach(peace::putLong);
        t.put("PeaceUntil", peace);
        // Entries are joined with commas and split back on commas, so an entry containing a comma
        // would come back as several entries.
        t.putString("AllyRequests", String.join(",", allyRequests));
        t.putString("PeaceRequests", String.join(",", peaceRequests));
        CompoundTag cl = new CompoundTag();
        // toLongArray follows the linked set's insertion order, and load rebuilds the set in that
        // order.
        claims.forEach((d, s) -> cl.put(d, new LongArrayTag(s.toLongArray())));
        t.put("Claims", cl);
        // Home is written only when both parts are set; load checks only for HomeDim.
        if (home != null && homeDim != null) {
            t.putString("HomeDim", homeDim);
            t.putLong("Home", home.asLong());
        }
        t.putLong("Created", created);
        t.putLong("SiegeCooldown", siegeCooldownUntil);
        t.putLong("GovChanged", govChanged);
        t.putInt("Kills", kills);
        t.putInt("Deaths", deaths);
        t.putInt("SiegesWon", siegesWon);
        t.putInt("SiegesLost", siegesLost);
        return t;
    }

    public static Faction load(String id, CompoundTag t) {
        Faction f = new Faction(id);
        // CompoundTag getters return empty or zero values for missing keys, so an older or partial
        // tag still loads with defaults.
        f.name = t.getString("Name");
        f.tag = t.getString("Tag");
        f.motto = t.getString("Motto");
        ChatFormatting c = ChatFormatting.getByName(t.getString("Color"));
        // Names that are not colors, such as formatting styles, fall back to WHITE along with
        // unknown names.
        f.color = c != null && c.isColor() ? c : ChatFormatting.WHITE;
        // valueOf throws IllegalArgumentException on an unknown or empty name, which turns into
        // REPUBLIC.
        try {
            f.gov = Gov.valueOf(t.getString("Gov"));
        } catch (IllegalArgumentException e) {
            f.gov = Gov.REPUBLIC;
        }
        // getList returns an empty list when the key is missing or holds another element type, so
        // the cast to CompoundTag below matches the requested type.
        for (Tag e : t.getList("Members", Tag.TAG_COMPOUND)) {
            CompoundTag m = (CompoundTag) e;
            Rank r;
            try {
                r = Rank.valueOf(m.getString("Rank"));
            } catch (IllegalArgumentException x) {
                // An unrecognised rank becomes MEMBER instead of dropping the player.
                r = Rank.MEMBER;
            }
            f.members.put(m.getUUID("Id"), r);
        }
        for (Tag e : t.getList("Invites", Tag.TAG_COMPOUND))
            f.invites.add(((CompoundTag) e).getUUID("Id"));
        f.treasury = t.getLong("Treasury");
        f.tax = t.getInt("Tax");
        CompoundTag rel = t.getCompound("Relations");
        for (String k : rel.getAllKeys()) {
            try {
                // An unknown relation name is skipped, so relation() then reads it as NEUTRAL.
                f.relations.put(k, Relation.valueOf(rel.getString(k)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        CompoundTag war = t.getCompound("WarSince");
        for (String k : war.getAllKeys())
            f.warSince.put(k, war.getLong(k));
        CompoundTag peace = t.getCompound("PeaceUntil");
        for (String k : peace.getAllKeys())
            f.peaceUntil.put(k, peace.getLong(k));
        split(t.getString("AllyRequests"), f.allyRequests);
        split(t.getString("PeaceRequests"), f.peaceRequests);
        CompoundTag cl = t.getCompound("Claims");
        for (String d : cl.getAllKeys())
            f.claims.put(d, new LongLinkedOpenHashSet(cl.getLongArray(d)));
        if (t.contains("HomeDim")) {
            f.homeDim = t.getString("HomeDim");
            f.home = BlockPos.of(t.getLong("Home"));
        }
        f.created = t.getLong("Created");
        f.siegeCooldownUntil = t.getLong("SiegeCooldown");
        // Checked with contains so a missing key keeps the far-past default instead of 0.
        if (t.contains("GovChanged"))
            f.govChanged = t.getLong("GovChanged");
        f.kills = t.getInt("Kills");
        f.deaths = t.getInt("Deaths");
        f.siegesWon = t.getInt("SiegesWon");
        f.siegesLost = t.getInt("SiegesLost");
        return f;
    }

    private static void split(String s, Set<String> into) {
        // Splitting an empty string yields one empty piece, and "a,,b" yields an empty middle
        // piece; the isEmpty check drops both.
        for (String x : s.split(","))
            if (!x.isEmpty())
                into.add(x);
    }
}
