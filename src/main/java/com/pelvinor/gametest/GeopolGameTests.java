/*
 * Game tests that pin down the faction rules in GeopolData: names, membership, claim pricing and
 * limits, war timing and peace, sieges, governorship, payday upkeep and save/load. Each test
 * builds its own fresh GeopolData, so no state is shared between tests or with a world. Factions
 * come from the faction helper and land from square or direct setClaim calls. Each test gathers
 * every failed expectation into a list, and check passes or fails the test once at the end.
 */
package com.pelvinor.gametest;

import com.pelvinor.PelviNor;
import com.pelvinor.PelviNorConfig;
import com.pelvinor.geopol.Faction;
import com.pelvinor.geopol.GeopolData;
import com.pelvinor.geopol.Sieges;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The rules GeopolData enforces.
 * Pure logic, no world: everything runs against a blank GeopolData.
 */
@GameTestHolder("pelvinor")
@PrefixGameTestTemplate(false)
public final class GeopolGameTests {
    private GeopolGameTests() {}

    /**
     * Template name used by every test; with prefixing turned off above, it resolves as given
     * rather than with the class name in front.
     */
    private static final String EMPTY = "empty";
    private static final String TATOOINE = "pelvinor:tatooine";

    /** Fail with every problem reported, not just where the first one appeared. */
    private static void check(GameTestHelper h, List<String> problems) {
        // An empty list means every expectation held, so the test passes.
        if (problems.isEmpty()) {
            h.succeed();
            return;
        }
        // Every problem is logged, but the failure message carries only the count and the first
        // one; three problems give "3 problem(s), first: ..." with the rest in the log.
        problems.forEach(p -> PelviNor.LOGGER.error("GameTest: {}", p));
        h.fail(problems.size() + " problem(s), first: " + problems.get(0));
    }

    private static Faction faction(GeopolData d, String name, String tag, long treasury) {
        // The leader is a random UUID, so each call makes a faction with one member who leads it.
        Faction f = d.create(name, tag, UUID.randomUUID(), 0L);
        // The treasury is set directly after creation, so tests start with an exact balance.
        f.treasury = treasury;
        return f;
    }

    /** Claim a (2r+1)-square of chunks for free, as world setup. */
    private static void square(GeopolData d, Faction f, int cx, int cz, int r) {
        // Runs x and z from -r to r, so r = 2 claims 25 chunks centred on (cx, cz); (cx-r, cz-r)
        // is claimed first and (cx+r, cz+r) last.
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                d.setClaim(f, TATOOINE, ChunkPos.asLong(cx + x, cz + z));
            }
        }
    }

    // --- Names ---

    @GameTest(template = EMPTY, batch = "geopol")
    public static void namesAndMembership(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        GeopolData d = new GeopolData();
        Faction gr = faction(d, "Galactic Republic", "GR", 0L);

        // checkName returns null when a name and tag are accepted and a reason otherwise, so a
        // non-null result means refused; matching is expected to ignore case.
        if (d.checkName("galactic republic", "XX") == null) bad.add("a second faction could take the same name");
        if (d.checkName("Hutt Cartel", "gr") == null) bad.add("a second faction could take the same tag");
        // Both calls must be refused: "x" as a name and "H" as a tag are too short.
        if (d.checkName("x", "HC") == null || d.checkName("Hutt Cartel", "H") == null) {
            bad.add("a too-short name or tag was allowed");
        }
        if (d.checkName("Hutt Cartel", "HC") != null) bad.add("a good name was refused");

        // find is expected to match the tag in any case, and the name in capitals with its space
        // removed.
        if (d.find("gr") != gr || d.find("GALACTICREPUBLIC") != gr) bad.add("find by tag or name failed");

        // Membership and the single index behind it.
        UUID leader = gr.leader();
        UUID recruit = UUID.randomUUID();
        // The index behind of() is expected to learn the new member as soon as addMember runs.
        d.addMember(gr, recruit, Faction.Rank.RECRUIT);
        if (d.of(recruit) != gr) bad.add("a new member isn't indexed");

        // The leader leaving promotes a successor; the last member leaving disbands.
        d.removeMember(gr, leader);
        // Once the leader is removed, the recruit is the only member left and must become LEADER.
        if (gr.rank(recruit) != Faction.Rank.LEADER) bad.add("the last member didn't take over when the leader left");
        d.removeMember(gr, recruit);
        // Removing the last member must drop the faction from both the tag lookup and the member
        // index.
        if (d.find("GR") != null || d.of(recruit) != null) bad.add("an empty faction wasn't disbanded");

        check(h, bad);
    }

    // --- Claims and their connectivity cost ---

    @GameTest(template = EMPTY, batch = "geopol")
    public static void claimsCostAndConnect(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        GeopolData d = new GeopolData();
        Faction a = faction(d, "Alpha Squadron", "AS", 10000L);
        Faction b = faction(d, "Black Sun", "BS", 10000L);
        // Base claim price, read through PelviNorConfig.num.
        long base = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.claimCost);

        // c1 sits beside c0, while far at (10, 10) touches none of the land claimed in this test.
        long c0 = ChunkPos.asLong(0, 0), c1 = ChunkPos.asLong(1, 0), far = ChunkPos.asLong(10, 10);

        if (d.claimCost(a, TATOOINE, c0) != base) bad.add("the first claim on a world isn't the base price");
        d.setClaim(a, TATOOINE, c0);
        if (d.claimCost(a, TATOOINE, c1) != base) bad.add("a touching claim isn't the base price");
        // A claim touching none of the faction's land is an outpost and is expected to cost four
        // times the base.
        if (d.claimCost(a, TATOOINE, far) != base * 4) bad.add("an outpost doesn't cost four times as much");

        // checkClaim follows checkName's convention: null means the claim may go ahead.
        if (d.checkClaim(b, TATOOINE, c0) == null) bad.add("another faction could buy held land");
        if (d.checkClaim(a, TATOOINE, c0) == null) bad.add("a faction could re-buy its own land");

        Faction poor = faction(d, "Poor Folk", "PF", 0L);
        // Poor Folk starts with 0, so even the first claim must be refused.
        if (d.checkClaim(poor, TATOOINE, far) == null) bad.add("an empty treasury could claim");

        // The limit counts chunks and stops further growth.
        for (int i = 0; i < d.claimLimit(a) + 5; i++) d.setClaim(a, TATOOINE, ChunkPos.asLong(100 + i, 0));
        // The loop adds claimLimit + 5 chunks in a row from x = 100; with a over its limit, even a
        // fresh chunk at (-5, -5) must be refused.
        if (d.checkClaim(a, TATOOINE, ChunkPos.asLong(-5, -5)) == null) bad.add("the claim limit didn't stop a claim");

        d.unclaim(TATOOINE, c0);
        // a held c0 plus the claimLimit + 5 loop chunks, so freeing c0 must leave exactly
        // claimLimit + 5.
        if (d.ownerAt(TATOOINE, c0) != null || a.claimCount(TATOOINE) != d.claimLimit(a) + 5) {
            bad.add("unclaim didn't free the chunk");
        }
        check(h, bad);
    }

    // --- War, warmup and peace ---

    @GameTest(template = EMPTY, batch = "geopol")
    public static void warNeedsWarmupAndPeaceHolds(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        GeopolData d = new GeopolData();
        Faction a = faction(d, "Mandalore", "MAN", 0L);
        Faction b = faction(d, "Death Watch", "DW", 0L);

        // Arbitrary declaration time; only offsets from it matter.
        long now = 1000L;
        // Warmup converted from configured minutes to ticks, the unit atWar is checked in.
        long warm = GeopolData.ticks(PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.warWarmupMinutes));

        // An alliance is real in both directions.
        d.setRelation(a, b, Faction.Relation.ALLY, now);
        // friendly is asked in both directions, since the alliance was set from a's side only.
        if (!GeopolData.friendly(a, b) || !GeopolData.friendly(b, a)) bad.add("an alliance isn't both ways");

        d.setRelation(a, b, Faction.Relation.ENEMY, now);
        if (GeopolData.friendly(a, b)) bad.add("enemies still count as friendly");

        // War is a statement, not an action: it starts after the warmup.
        if (warm > 0 && GeopolData.atWar(a, b, now + warm - 1)) bad.add("a war started before its warmup");
        // Asked as (b, a) at exactly now + warm, so the war must be live from the first tick after
        // warmup and seen from the other side. The check above it is skipped when warmup is zero,
        // because the war would then already be live.
        if (!GeopolData.atWar(b, a, now + warm)) bad.add("a war didn't start after its warmup");

        // Peace ends it and banks a cooldown against re-declaring.
        d.makePeace(a, b, now + warm);
        // now + warm * 10 is long after the war began, so only peace can explain atWar being false
        // there.
        if (a.relation(b.id) != Faction.Relation.NEUTRAL || GeopolData.atWar(a, b, now + warm * 10)) {
            bad.add("peace didn't end the war");
        }
        // peaceUntil must lie past the moment of peace, but only when the configured cooldown is
        // above zero.
        if (a.peaceUntil.getOrDefault(b.id, 0L) <= now + warm
                && PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.peaceCooldownMinutes) > 0) {
            bad.add("peace has no cooldown");
        }

        // Disbanding clears other factions' relations with it.
        d.disband(b);
        // After b is disbanded, a must keep no relation or cooldown entry at all, not even a
        // neutral one.
        if (!a.relations.isEmpty() || !a.peaceUntil.isEmpty()) bad.add("a disbanded faction left relations behind");
        check(h, bad);
    }

    // --- Sieges ---

    @GameTest(template = EMPTY, batch = "geopol")
    public static void siegeTakesTheThreeByThree(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        GeopolData d = new GeopolData();
        Faction def = faction(d, "Old Republic", "OR", 1000L);
        Faction atk = faction(d, "Sith Empire", "SE", 0L);

        // Claiming at radius 2 gives 25 chunks from (-2, -2) to (2, 2).
        square(d, def, 0, 0, 2); // a 5x5 block: the centre 3x3 is taken, the rim stays
        // Block (8, 64, 8) lies in chunk (0, 0), inside the 3x3 the siege takes.
        def.home = new BlockPos(8, 64, 8);
        def.homeDim = TATOOINE;

        // Siege centred on chunk (0, 0) at time 0; r[0] is the number of chunks taken and r[1] the
        // money plundered.
        long[] r = Sieges.conquer(d, atk, def, TATOOINE, new ChunkPos(0, 0), 0L);
        if (r[0] != 9) bad.add("took " + r[0] + " chunks, not the 3x3");
        // 25 held minus the 9 taken leaves 16 to the defender. Chunk (1, 1) is a corner of the
        // centre 3x3 and must pass to the attacker, while (2, 2) on the rim stays with the
        // defender.
        if (atk.claimCount(TATOOINE) != 9 || def.claimCount(TATOOINE) != 16) {
            bad.add("land after the siege is " + atk.claimCount(TATOOINE) + "/" + def.claimCount(TATOOINE));
        }
        // In the centre, out at the rim: both halves where they belong.
        if (d.ownerAt(TATOOINE, ChunkPos.asLong(1, 1)) != atk
                || d.ownerAt(TATOOINE, ChunkPos.asLong(2, 2)) != def) {
            bad.add("the wrong chunks changed hands");
        }

        // Plunder is a percentage of the defender's 1000 with integer division; a setting of 25
        // gives 250 to the attacker and leaves 750.
        long plunder = 1000L * PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.siegePlunder) / 100;
        if (r[1] != plunder || atk.treasury != plunder || def.treasury != 1000L - plunder) {
            bad.add("plunder was " + r[1] + ", expected " + plunder);
        }
        // A home inside lost land is cleared.
        if (def.home != null) bad.add("the defender kept a home inside lost land");
        // One siege must add exactly one win to the attacker and one loss to the defender.
        if (atk.siegesWon != 1 || def.siegesLost != 1) bad.add("the siege record wasn't kept");
        check(h, bad);
    }

    // --- Governance ---

    @GameTest(template = EMPTY, batch = "geopol")
    public static void mostLandGoverns(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        GeopolData d = new GeopolData();
        // The smallest claim count needed to govern a planet.
        int min = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.governMinClaims);

        Faction a = faction(d, "Rebel Alliance", "RA", 0L);
        Faction b = faction(d, "Galactic Empire", "GE", 0L);

        // Under the minimum, no-one governs.
        for (int i = 0; i < min - 1; i++) d.setClaim(a, TATOOINE, ChunkPos.asLong(i, 0));
        // The loop claimed chunks 0 to min - 2, which is min - 1 chunks, one short.
        if (d.computeGovernor(TATOOINE) != null) bad.add("a faction under the minimum governs");

        // (min, 0) was not among the earlier chunks, so a now holds exactly min.
        d.setClaim(a, TATOOINE, ChunkPos.asLong(min, 0));
        if (!a.id.equals(d.computeGovernor(TATOOINE))) bad.add("the only faction over the minimum doesn't govern");

        // More land takes it; an equal holding doesn't unseat the incumbent.
        d.governors.put(TATOOINE, a.id);
        for (int i = 0; i < min; i++) d.setClaim(b, TATOOINE, ChunkPos.asLong(i, 50));
        // a is recorded as governor just above, and b's row at z = 50 gives it min chunks, level
        // with a; the sitting governor must keep the seat.
        if (!a.id.equals(d.computeGovernor(TATOOINE))) bad.add("a tie unseated the sitting governor");
        // A chunk outside b's row lifts it to min + 1, more than a.
        d.setClaim(b, TATOOINE, ChunkPos.asLong(0, 51));
        if (!b.id.equals(d.computeGovernor(TATOOINE))) bad.add("more land didn't take the governorship");

        // The Safe Zone never governs, however much land it holds.
        d.safezone();
        for (int i = 0; i < min * 3; i++) d.setClaim(d.safezone(), TATOOINE, ChunkPos.asLong(i, 99));
        // The Safe Zone's min * 3 chunks on row z = 99 are its largest holding here, yet b must
        // still govern.
        if (!b.id.equals(d.computeGovernor(TATOOINE))) bad.add("the Safe Zone governs a planet");

        // Coruscant pays more than Tatooine.
        if (GeopolData.planetValue("pelvinor:coruscant") <= GeopolData.planetValue(TATOOINE)) {
            bad.add("Coruscant pays no more than Tatooine");
        }
        check(h, bad);
    }

    // --- Payday ---

    @GameTest(template = EMPTY, batch = "geopol")
    public static void paydayShedsLandItCantPayFor(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        GeopolData d = new GeopolData();
        // Upkeep per claimed chunk each payday.
        int per = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.upkeepPerClaim);

        Faction f = faction(d, "Crimson Dawn", "CD", 0L);
        square(d, f, 0, 0, 2); // 25 chunks
        f.home = new BlockPos(33, 70, 33); // in chunk (2, 2)
        f.homeDim = TATOOINE;
        // Money for 5 chunks of upkeep against 25 held.
        f.treasury = 5L * per; // enough for five

        // payday returns income in r[0], upkeep charged in r[1] and chunks given up in r[2].
        long[] r = d.payday(f);
        // With zero upkeep nothing is charged or shed, so these checks only apply when per is
        // positive.
        if (per > 0) {
            if (r[1] != 25L * per) bad.add("upkeep was " + r[1]);
            // 25 chunks with money for 5 means 20 must go, and the treasury ends at exactly 0.
            if (r[2] != 20) bad.add("lost " + r[2] + " chunks, expected 20");
            if (f.treasury != 0) bad.add("treasury left at " + f.treasury);
            // The most recent claims go first when money runs out; the oldest hold.
            if (d.ownerAt(TATOOINE, ChunkPos.asLong(2, 2)) != f || f.home == null) {
                // Chunk (2, 2) is the last one square claims, so newest-first shedding would drop
                // it first; as the home chunk it is still expected to stay, with the home kept.
                bad.add("the home chunk was abandoned");
            }
            // (-2, -2) is the first chunk square claims, so it must survive when the newest ones
            // go.
            if (d.ownerAt(TATOOINE, ChunkPos.asLong(-2, -2)) != f) bad.add("the oldest land went before the newest");
        }

        // A governed world pays its holder.
        d.governors.put(TATOOINE, f.id);
        // The treasury before the second payday, which now runs with f governing TATOOINE.
        long before = f.treasury;
        r = d.payday(f);
        // A governed world's payday income must equal planetIncome for that faction and planet.
        if (r[0] != d.planetIncome(f, TATOOINE)) bad.add("a governed world paid " + r[0]);
        // The check passes if the balance moved by income minus upkeep, or if it ended at zero.
        if (f.treasury != before + r[0] - r[1] && f.treasury != 0) {
            bad.add("payday arithmetic is off");
        }
        check(h, bad);
    }

    // --- Persistence ---

    @GameTest(template = EMPTY, batch = "geopol")
    public static void factionsSurviveSaving(GameTestHelper h) {
        List<String> bad = new ArrayList<>();
        GeopolData d = new GeopolData();
        Faction a = faction(d, "Jedi Order", "JO", 1234L);
        Faction b = faction(d, "Sith Order", "SO", 0L);

        // Every field set here is compared after the round trip below.
        a.gov = Faction.Gov.ORDER;
        a.tax = 12;
        a.motto = "There is no emotion";
        a.color = ChatFormatting.AQUA;
        a.home = new BlockPos(5, 70, -9);
        a.homeDim = TATOOINE;
        a.kills = 3;
        a.invites.add(UUID.randomUUID());
        // A radius-1 square gives the 9 claims checked after loading.
        square(d, a, 0, 0, 1);
        // Declaring enmity at tick 77 is expected to record 77 in warSince, which must also
        // survive.
        d.setRelation(a, b, Faction.Relation.ENEMY, 77L);

        // Saves a and loads it back under the same id, then compares the copy field by field.
        Faction back = Faction.load(a.id, a.save());
        if (!back.name.equals(a.name) || !back.tag.equals(a.tag) || back.gov != a.gov
                || back.tax != 12 || back.treasury != 1234 || back.color != a.color
                || !back.motto.equals(a.motto)) {
            bad.add("basic fields didn't survive");
        }
        if (!back.members.equals(a.members) || !back.invites.equals(a.invites)) {
            bad.add("members or invites didn't survive");
        }
        // Both the claim count and the exact set of chunks on TATOOINE must match.
        if (back.claimCount(TATOOINE) != 9 || !back.claims.get(TATOOINE).equals(a.claims.get(TATOOINE))) {
            bad.add("claims didn't survive");
        }
        if (back.relation(b.id) != Faction.Relation.ENEMY || back.warSince.getOrDefault(b.id, 0L) != 77L) {
            bad.add("the war didn't survive");
        }
        // The home position, its dimension and the kill count must all survive.
        if (!a.home.equals(back.home) || !TATOOINE.equals(back.homeDim) || back.kills != 3) {
            bad.add("home or record didn't survive");
        }
        check(h, bad);
    }
}
