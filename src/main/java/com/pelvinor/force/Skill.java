package com.pelvinor.force;

/**
 * The Force skill tree. Five branches; each node has a tier, a point cost and may
 * require its predecessor. TECHNIQUE nodes unlock a {@link ForcePowers} power;
 * everything else is a passive.
 */
public enum Skill {

    // --- Control (power pool & regeneration)
    DEEP_RESERVES(Branch.CONTROL, 0, 1, null, "Deep Reserves", "+25 max Force energy."),
    /**
     * The requires chain follows the tiers within each branch, so every non-root node points to
     * the node one tier below it in the same branch.
     */
    ATTUNEMENT(Branch.CONTROL, 1, 1, DEEP_RESERVES, "Attunement", "+30% Force energy regeneration."),
    QUICKENED_MIND(Branch.CONTROL, 2, 2, ATTUNEMENT, "Quickened Mind", "-15% cooldown on every Force power."),
    FORCE_WELL(Branch.CONTROL, 3, 2, QUICKENED_MIND, "Force Well", "+50 max Force energy."),

    // --- Saber Mastery (lightsaber combat)
    BLADE_FOCUS(Branch.SABER, 0, 1, null, "Blade Focus", "+10% lightsaber damage."),
    IRON_SKIN(Branch.SABER, 1, 1, BLADE_FOCUS, "Iron Skin", "-8% damage taken."),
    RELENTLESS(Branch.SABER, 2, 2, IRON_SKIN, "Relentless", "+15% lightsaber damage."),
    DUELIST(Branch.SABER, 3, 2, RELENTLESS, "Duelist", "Saber hits heal you for 10% of the damage dealt."),
    // Nodes gated on a saber-form rank.
    FORM_DISCIPLINE(Branch.SABER, 4, 2, DUELIST, "Form Discipline",
            "With a form at Master rank: +10% saber damage and blocks cost 15% less.",
            null, 2),
    GRAND_DUELIST(Branch.SABER, 5, 3, FORM_DISCIPLINE, "Grand Duelist",
            "With a form at Grand Master rank: perfect parries refill 20 more Force and stagger longer.",
            null, 3),

    // --- Light Path
    HEALING_LIGHT(Branch.LIGHT, 0, 1, null, "Healing Light", "Force Heal restores 40% more."),
    SERENITY(Branch.LIGHT, 1, 1, HEALING_LIGHT, "Serenity", "-10% damage taken."),
    MENDING(Branch.LIGHT, 2, 2, SERENITY, "Mending", "Slowly regenerate health while not fighting."),
    BEACON(Branch.LIGHT, 3, 2, MENDING, "Beacon of Hope", "Force powers hit 10% harder and cost 15% less energy."),

    // --- Dark Path
    WRATH(Branch.DARK, 0, 1, null, "Wrath", "+20% Force power damage."),
    SIPHON(Branch.DARK, 1, 1, WRATH, "Siphon", "Heal for 15% of the damage your Force powers deal."),
    DREAD(Branch.DARK, 2, 2, SIPHON, "Dread", "+25% more Force power damage."),
    DOMINION(Branch.DARK, 3, 2, DREAD, "Dominion", "Force powers cost 15% less energy and have -10% cooldown."),

    // --- Techniques (one power each)
    T_SABER_THROW(Branch.TECHNIQUE, 0, 1, null, "Saber Throw", "Unlocks Saber Throw.", ForcePowers.SABER_THROW, 0),
    T_STASIS(Branch.TECHNIQUE, 1, 1, T_SABER_THROW, "Force Stasis", "Unlocks Force Stasis.", ForcePowers.FORCE_STASIS, 0),
    T_TUTAMINIS(Branch.TECHNIQUE, 2, 2, T_STASIS, "Tutaminis", "Unlocks Tutaminis.", ForcePowers.TUTAMINIS, 0),
    T_REPULSE(Branch.TECHNIQUE, 3, 2, T_TUTAMINIS, "Force Repulse", "Unlocks Force Repulse.", ForcePowers.FORCE_REPULSE, 0),
    T_BATTLE_MEDITATION(Branch.TECHNIQUE, 4, 3, T_REPULSE, "Battle Meditation", "Unlocks Battle Meditation.", ForcePowers.BATTLE_MEDITATION, 0);

    public enum Branch {
        /**
         * The colours are packed as 0xAARRGGBB, with full alpha in the top byte.
         */
        CONTROL("Force Control", 0xFF3AD8FF, 0),
        SABER("Saber Mastery", 0xFFFFA630, 0),
        LIGHT("Light Path", 0xFF5AA0FF, 20),
        DARK("Dark Path", 0xFFFF3A4A, -20),
        TECHNIQUE("Techniques", 0xFFB48CFF, 0);

        public final String label;
        public final int color;
        /** Alignment gate: 0 = anyone, positive = Light only (align >= n), negative = Dark only. */
        public final int alignment;

        Branch(String label, int color, int alignment) {
            this.label = label;
            this.color = color;
            this.alignment = alignment;
        }

        public boolean allows(int align) {
            // Both gates are inclusive. With LIGHT at 20, an alignment of 20 qualifies and 19 does
            // not; with DARK at -20, an alignment of -20 qualifies.
            return alignment == 0 || (alignment > 0 ? align >= alignment : align <= alignment);
        }
    }

    public final Branch branch;
    public final int tier;
    public final int cost;
    public final Skill requires;
    public final String label;
    public final String description;
    /** Non-null for technique nodes: the power the node unlocks. */
    public final ForcePowers unlocks;
    /** Minimum saber-form mastery rank this node demands (0 = none). */
    public final int formRank;

    Skill(Branch branch, int tier, int cost, Skill requires, String label, String description) {
        // Passive nodes unlock no power and need no saber-form rank.
        this(branch, tier, cost, requires, label, description, null, 0);
    }

    Skill(Branch branch, int tier, int cost, Skill requires, String label,
          String description, ForcePowers unlocks, int formRank) {
        this.branch = branch;
        this.tier = tier;
        this.cost = cost;
        this.requires = requires;
        this.label = label;
        this.description = description;
        this.unlocks = unlocks;
        this.formRank = formRank;
    }

    /** The node that unlocks a given power, or null. */
    public static Skill unlocking(ForcePowers power) {
        for (Skill skill : values()) {
            // Powers are compared by identity; the first node that matches is returned, so each
            // power should be unlocked by only one node.
            if (skill.unlocks == power) {
                return skill;
            }
        }
        return null;
    }

    /** Looks up a skill by its enum name; null on an unknown name. */
    public static Skill byName(String name) {
        for (Skill skill : values()) {
            if (skill.name().equals(name)) {
                return skill;
            }
        }
        return null;
    }
}
