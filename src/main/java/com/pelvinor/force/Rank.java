package com.pelvinor.force;

import com.pelvinor.combat.SaberForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Jedi rank — the gate that makes the saber-form ranks *mean* something.
 *
 * <p>Three progression axes:
 * {@code level} = your general power, a {@link com.pelvinor.combat.SaberForm}
 * rank = mastery of one discipline, {@code rank} = standing earned through board
 * missions or the story trial. Knight/Master need a saber form at a given rank.
 */
public enum Rank {
    PADAWAN("Padawan", 1, 0, 0, 0, null),
    /**
     * The entries must stay in ascending order, because next() and prevBonus both step through the
     * enum by ordinal.
     */
    KNIGHT("Knight", 8, 1, 3, 2, "second_shard"),
    MASTER("Master", 15, 2, 10, 5, "emperor");

    public final String label;
    public final int level;          // character level floor
    public final int formRank;       // best saber-form rank required (0 = none)
    public final int missions;       // board missions completed required (0 = none)
    public final int bonusPoints;    // total skill points granted up to this rank
    public final String storyQuest;  // story trial that also qualifies (nullable)

    Rank(String label, int level, int formRank, int missions, int bonusPoints, String storyQuest) {
        this.label = label;
        this.level = level;
        this.formRank = formRank;
        this.missions = missions;
        this.bonusPoints = bonusPoints;
        this.storyQuest = storyQuest;
    }

    public Rank next() {
        // MASTER is the top rank; adding a rank after it also needs this check changed, or next()
        // would return that new rank or run past the end of the array.
        return this == MASTER ? null : values()[ordinal() + 1];
    }

    /** Best single saber-discipline rank the player holds. */
    public static int bestFormRank(ForceData data) {
        int best = 0;
        for (SaberForm form : SaberForm.values()) {
            best = Math.max(best, SaberForm.rankFor(data.getFormXp(form)));
        }
        return best;
    }

    /** Unmet requirements; empty = eligible. */
    public List<String> missing(ForceData data) {
        List<String> out = new ArrayList<>();
        if (data.getLevel() < level) {
            out.add("Force level " + level + " (you: " + data.getLevel() + ")");
        }
        if (bestFormRank(data) < formRank) {
            // formRank is used as an index into SaberForm.RANK, so every rank's formRank must be
            // within that array.
            out.add("A saber form at " + SaberForm.RANK[formRank] + " rank (press U, then fight with it)");
        }
        // Missions and the story trial are alternatives: completing storyQuest meets this
        // requirement even with fewer board missions. A rank with missions set to 0 has no such
        // requirement.
        if (missions > 0 && data.getMissionsDone() < missions
                && (storyQuest == null || !data.hasCompletedQuest(storyQuest))) {
            out.add(missions + " board missions (" + data.getMissionsDone() + " done) or the story trial");
        }
        return out;
    }

    public boolean eligible(ForceData data) {
        return missing(data).isEmpty();
    }

    public static Rank parse(String s) {
        try {
            // The lookup is exact and case-sensitive on the enum name; an unknown or null value
            // falls back to PADAWAN.
            return Rank.valueOf(s);
        } catch (IllegalArgumentException | NullPointerException e) {
            return PADAWAN;
        }
    }
}
