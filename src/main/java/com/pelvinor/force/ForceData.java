package com.pelvinor.force;

import com.pelvinor.combat.SaberForm;
import com.pelvinor.quest.HeroRoster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class ForceData {
    private static final Map<UUID, ForceData> SERVER_DATA = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<UUID, ForceData> CLIENT_DATA = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LOADED_SERVER = new java.util.concurrent.ConcurrentHashMap<>();
    private static final String SAVE_KEY = "pelvinor_force";

    private int level = 1;
    private int xp = 0;
    private float energy = 100f;
    private float maxEnergy = 100f;
    private int alignment = 0;
    private int selectedPowerIndex = 0;
    /* Global ability cooldown in ticks; counts down every tick. */
    private int cooldown = 0;
    private String species = "unselected"; // species id, "unselected" until chosen
    private final java.util.Map<String, Integer> storyProgress = new java.util.HashMap<>();
    private final java.util.Set<String> completedQuests = new java.util.HashSet<>();

    /* Visited worlds and survival state: hydration 0-20, body temperature -100 to 100. */
    private final java.util.Set<String> visitedWorlds = new java.util.HashSet<>();
    private float hydration = 20f;
    private float bodyTemp = 0f;

    /** The active saber form and the mastery XP per form. */
    private SaberForm saberForm;
    private final java.util.Map<String, Integer> formXp = new java.util.HashMap<>();
    public SaberForm getSaberForm() { return saberForm; }
    public void setSaberForm(SaberForm f) { this.saberForm = f; }
    public int getFormXp(SaberForm f) { return formXp.getOrDefault(f.name(), 0); }

    /** Adds XP to the active form; returns the new form rank if it rose, otherwise -1. */
    public int addFormXp(int n) {
        // With no active form, nothing is recorded.
        if (saberForm == null) return -1;
        int before = SaberForm.rankFor(getFormXp(saberForm));
        formXp.merge(saberForm.name(), n, Integer::sum);
        int after = SaberForm.rankFor(getFormXp(saberForm));
        // One call can jump several ranks, and only the final rank is returned.
        return after > before ? after : -1;
    }

    /* When the player class was last changed. */
    private long classChangedAt;
    public long getClassChangedAt() { return classChangedAt; }
    public void setClassChangedAt(long t) { this.classChangedAt = t; }

    /* Whether the intro has been shown. */
    private boolean seenIntro = false;

    /* The player's class; changing it clamps energy to the new maximum. */
    private PlayerClass playerClass = PlayerClass.NONE;
    public PlayerClass getPlayerClass() { return playerClass; }
    /**
     * Switching away from Consular drops the 1.5x factor, so energy is clamped to stay within the
     * new maximum.
     */
    public void setPlayerClass(PlayerClass c) { this.playerClass = c; this.energy = Math.min(this.energy, getMaxEnergy()); }

    /* Learned skills. */
    private final java.util.Set<Skill> skills = java.util.EnumSet.noneOf(Skill.class);
    /** Skills granted for free (migrated from old saves); they cost no points and survive a respec. */
    private final java.util.Set<Skill> freeSkills = java.util.EnumSet.noneOf(Skill.class);
    /** Powers granted by trials, outside the skill tree. */
    private final java.util.Set<ForcePowers> trialPowers = java.util.EnumSet.noneOf(ForcePowers.class);

    /* The Jedi rank on top of level; it adds bonus skill points. */
    private Rank rank = Rank.PADAWAN;
    public Rank getRank() { return rank; }
    public void setRank(Rank r) { this.rank = r; }

    /* The active mission: empty = none. */
    private CompoundTag mission = new CompoundTag();
    private int missionsDone;

    public CompoundTag getMission() { return this.mission; }
    public void setMission(CompoundTag t) { this.mission = t == null ? new CompoundTag() : t; }
    public boolean hasMission() { return !this.mission.isEmpty(); }
    public int getMissionsDone() { return this.missionsDone; }

    /* The running activity's state: empty = none. */
    private CompoundTag activity = new CompoundTag();
    public CompoundTag getActivity() { return this.activity; }
    public void setActivity(CompoundTag t) { this.activity = t == null ? new CompoundTag() : t; }

    /* The current waypoint: empty = none. */
    private CompoundTag waypoint = new CompoundTag();
    public CompoundTag getWaypoint() { return this.waypoint; }
    public void setWaypoint(CompoundTag t) { this.waypoint = t == null ? new CompoundTag() : t; }

    /* Navigation state for the waypoint. */
    private CompoundTag nav = new CompoundTag();
    public CompoundTag getNav() { return this.nav; }

    /* Saga mode; "story" by default. */
    private String sagaMode = "story";
    public String getSagaMode() { return this.sagaMode; }
    public void setSagaMode(String m) { this.sagaMode = (m == null || m.isEmpty()) ? "story" : m; }

    /* The hero being played ("" = none), plus the play-as-heroes and join-scenes options. */
    private String hero = "";
    private boolean playAsHeroes = true;
    private boolean joinScenes = true;
    /** Hero picks keyed by chapter id. */
    private CompoundTag heroPicks = new CompoundTag();

    /* Crime state: wanted 0-5 stars and heat. */
    private int wanted;
    private int heat;

    public String getHero() { return this.hero; }
    public void setHero(String h) { this.hero = h == null ? "" : h; }
    public boolean playsAsHeroes() { return this.playAsHeroes; }
    public void setPlayAsHeroes(boolean b) { this.playAsHeroes = b; }
    public boolean joinsScenes() { return this.joinScenes; }
    public void setJoinScenes(boolean b) { this.joinScenes = b; }
    public String heroPick(String chapter) { return this.heroPicks.getString(chapter); }
    public void setHeroPick(String chapter, String hero) { this.heroPicks.putString(chapter, hero); }
    public int getWanted() { return this.wanted; }
    /**
     * Wanted is clamped to 0..5 stars.
     */
    public void setWanted(int w) { this.wanted = Math.max(0, Math.min(5, w)); }
    public int getHeat() { return this.heat; }
    public void setHeat(int h) { this.heat = Math.max(0, h); }
    public void addMissionDone() { this.missionsDone++; }

    /* Credits, spent e.g. on a respec. */
    private int credits = 0;

    public static ForceData get(Player player) {
        if (player.level().isClientSide) {
            return CLIENT_DATA.computeIfAbsent(player.getUUID(), id -> new ForceData());
        }
        /* Reload from the player's own NBT when nothing is cached yet or the cached data was loaded
           on a different server instance. */
        int serverKey = player.getServer() != null ? System.identityHashCode(player.getServer()) : 0;
        Integer prev = LOADED_SERVER.get(player.getUUID());
        ForceData data = SERVER_DATA.get(player.getUUID());
        // Any of the three conditions forces a fresh load. Both maps are written together below so
        // they stay in step.
        if (data == null || prev == null || prev != serverKey) {
            data = new ForceData();
            CompoundTag root = player.getPersistentData();
            // A player with no saved tag starts from the field defaults, e.g. level 1 with 100
            // energy.
            if (root.contains(SAVE_KEY)) data.deserializeNBT(root.getCompound(SAVE_KEY));
            SERVER_DATA.put(player.getUUID(), data);
            LOADED_SERVER.put(player.getUUID(), serverKey);
        }
        return data;
    }

    /** Force a FRESH load of this player's ForceData from their own persistent NBT, replacing whatever is in memory. */
    public static ForceData reloadFromPlayer(Player player) {
        // The client has no persistent save, so its cached instance is returned as is.
        if (player.level().isClientSide) return get(player);
        ForceData data = new ForceData();
        CompoundTag root = player.getPersistentData();
        if (root.contains(SAVE_KEY)) data.deserializeNBT(root.getCompound(SAVE_KEY));
        SERVER_DATA.put(player.getUUID(), data);
        // With no server, the previous server key is left in place. The next get(Player) then
        // compares against that old key.
        if (player.getServer() != null) {
            LOADED_SERVER.put(player.getUUID(), System.identityHashCode(player.getServer()));
        }
        return data;
    }

    /**
     * Keyed by UUID only, this never reads NBT. An unknown id gets a blank instance that stays in
     * the server cache.
     */
    public static ForceData get(UUID uuid) {
        return SERVER_DATA.computeIfAbsent(uuid, id -> new ForceData());
    }

    /**
     * Runs once per player tick on both sides. Only the healing and the autosave are limited to
     * the server.
     */
    public void tick(Player player) {
        if (cooldown > 0) cooldown--;

        // Energy regen scales with level, the Togruta species, the Consular class and the Attunement skill.
        float regen = (0.5f + level * 0.1f) * ("togruta".equals(species) ? 1.2f : 1.0f)
                * (playerClass == PlayerClass.CONSULAR ? 1.5f : 1.0f)
                * (has(Skill.ATTUNEMENT) ? 1.3f : 1.0f);
        if (energy < getMaxEnergy()) {
            energy = Math.min(getMaxEnergy(), energy + regen);
        }

        /* Mending (server): slow out-of-combat regeneration. */
        if (!player.level().isClientSide && has(Skill.MENDING) && player.tickCount % 100 == 0
                && player.getHealth() < player.getMaxHealth()
                && player.tickCount - player.getLastHurtByMobTimestamp() > 200
                && player.tickCount - player.getLastHurtMobTimestamp() > 200) {
            player.heal(1.0f);
        }

        // Autosave every 5 s (server).
        if (!player.level().isClientSide && player.tickCount % 100 == 0) {
            save(player);
        }
    }

    /**
     * Never drops below 0. Callers check the cost beforehand if a cast must be refused.
     */
    public void consumeEnergy(float amount) {
        energy = Math.max(0, energy - amount);
    }

    // XP + level. Level n -> n+1 costs 150*n + 35*n*n XP; levels stop at 20.
    // Humans gain 10% more XP. Each level adds 25 max energy and refills energy.
    public void addXp(int amount) {
        // Example: a Human earning 10 XP gets round(11.0) = 11.
        xp += "human".equals(species) ? Math.round(amount * 1.1f) : amount;
        // Level 1 needs 150 + 35 = 185 XP, level 2 needs 300 + 140 = 440, and level 19 needs 2850
        // + 12635 = 15485.
        int needed = getXpForNextLevel();
        // A single large award can raise several levels in one call. At level 20 the loop stops
        // and XP keeps piling up.
        while (xp >= needed && level < 20) {
            xp -= needed;
            level++;
            maxEnergy += 25f;
            // Refills to the effective maximum, including the skill and class bonuses.
            energy = getMaxEnergy();
            needed = getXpForNextLevel();
        }
    }

    public int getXpForNextLevel() {
        return level * 150 + level * level * 35;
    }

    public void shiftAlignment(int delta) {
        // Alignment is kept within -100..100.
        alignment = Math.max(-100, Math.min(100, alignment + delta));
    }

    /* Power list sorting. COST = energy cost cheapest-first; LEVEL = required level; ties by name. */
    public enum Sort {
        DEFAULT("Default"), NAME("A-Z"), COST("Energy cost"), LEVEL("Level");
        public final String label;
        Sort(String label) { this.label = label; }
        /**
         * Cycles through the sort modes and wraps from LEVEL back to DEFAULT.
         */
        public Sort next() { return values()[(ordinal() + 1) % values().length]; }
    }
    private Sort sort = Sort.DEFAULT;
    /** The explicitly selected power, if the player cycled to one; otherwise the saved index path is used. */
    private ForcePowers selected;

    /* Credits charged for a respec. */
    public static final int RESPEC_COST = 500;

    public Sort getSort() { return sort; }
    public void setSort(Sort s) { this.sort = s; }

    public void selectPower(ForcePowers p) {
        // A power that is not currently unlocked is ignored, so the selection can only point at an
        // available power.
        if (getUnlockedPowers().contains(p)) this.selected = p;
    }

    /** The unlocked powers in the current sort order. */
    public List<ForcePowers> getOrderedPowers() {
        // getUnlockedPowers builds a fresh list, so sorting it here never reorders shared state.
        List<ForcePowers> list = getUnlockedPowers();
        switch (sort) {
            case NAME -> list.sort(java.util.Comparator.comparing(p -> p.displayName));
            case COST -> list.sort(java.util.Comparator.comparingInt((ForcePowers p) -> p.energyCost).thenComparing(p -> p.displayName));
            case LEVEL -> list.sort(java.util.Comparator.comparingInt((ForcePowers p) -> p.requiredLevel).thenComparing(p -> p.displayName));
            // DEFAULT keeps the unlock order, which is the ForcePowers declaration order.
            default -> { }
        }
        return list;
    }

    public void cyclePower(boolean forward) {
        List<ForcePowers> list = getOrderedPowers();
        // If the current power is missing from the list, indexOf returns -1 and this clamps it to
        // 0.
        int i = Math.max(0, list.indexOf(getSelectedPower()));
        // Adding size-1 steps back one place modulo the size. Example with 4 powers at index 0: (0
        // + 3) % 4 = 3, the last one. The list is never empty, because getUnlockedPowers always
        // adds PUSH as a fallback.
        this.selected = list.get((i + (forward ? 1 : list.size() - 1)) % list.size());
    }

    public ForcePowers getSelectedPower() {
        List<ForcePowers> unlocked = getUnlockedPowers();
        if (selected != null && unlocked.contains(selected)) return selected;
        // otherwise fall back to the saved index (in unlock order), then just to the first unlocked power
        selected = selectedPowerIndex < unlocked.size() ? unlocked.get(selectedPowerIndex) : unlocked.get(0);
        return selected;
    }

    public List<ForcePowers> getUnlockedPowers() {
        List<ForcePowers> list = new ArrayList<>();
        for (ForcePowers power : ForcePowers.values()) {
            // a class power is knowable only by that class
            if (power.onlyFor != null && power.onlyFor != playerClass) continue;
            // a granted trial power is available regardless of skill, level and alignment
            if (trialPowers.contains(power)) { list.add(power); continue; }
            /* Otherwise the unlocking skill, the required level and the alignment gate it. */
            Skill gate = Skill.unlocking(power);
            if (gate != null && !skills.contains(gate)) continue;
            if (power.requiredLevel > level) continue;
            // A positive requirement needs at least that much Light. A negative one needs at least
            // that much Dark, e.g. -40 requires an alignment of -40 or lower.
            if (power.requiredAlignment > 0 && alignment < power.requiredAlignment) continue;
            if (power.requiredAlignment < 0 && alignment > power.requiredAlignment) continue;
            list.add(power);
        }
        /* The played hero's powers are added on top. */
        HeroRoster.Hero playing = HeroRoster.get(hero);
        // Hero powers skip every gate, including the class restriction, and are not added twice.
        if (playing != null) for (ForcePowers p : playing.powers()) if (!list.contains(p)) list.add(p);
        // Guarantees a non-empty list, which getSelectedPower and cyclePower index into.
        if (list.isEmpty()) list.add(ForcePowers.PUSH);
        return list;
    }

    /** Trial powers bypass the skill, level and alignment gates. */
    public java.util.Set<ForcePowers> getTrialPowers() { return java.util.Collections.unmodifiableSet(trialPowers); }
    public boolean grantTrialPower(ForcePowers p) { return trialPowers.add(p); }

    /* ---- Rank title from rank, level and alignment ---- */

    public String getRankTitle() {
        // "Grand" titles need both Master rank and the level cap of 20.
        boolean grand = rank == Rank.MASTER && level >= 20;
        // Alignment of 30 or more reads as Light and -30 or less as Dark. Anything between gets
        // the neutral titles.
        if (alignment >= 30) return switch (rank) {
            case PADAWAN -> "Jedi Padawan";
            case KNIGHT -> "Jedi Knight";
            case MASTER -> grand ? "Jedi Grand Master" : "Jedi Master";
        };
        if (alignment <= -30) return switch (rank) {
            case PADAWAN -> "Sith Acolyte";
            case KNIGHT -> "Sith Marauder";
            case MASTER -> grand ? "Dark Lord of the Sith" : "Sith Lord";
        };
        return switch (rank) {
            case PADAWAN -> "Force Initiate";
            case KNIGHT -> "Force Adept";
            case MASTER -> grand ? "Gray Master" : "Force Warden";
        };
    }

    // Saving / Loading
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Level", level);
        tag.putInt("XP", xp);
        tag.putFloat("Energy", energy);
        tag.putFloat("MaxEnergy", maxEnergy);
        tag.putInt("Alignment", alignment);
        tag.putInt("SelectedIndex", selectedPowerIndex);
        // Calling getSelectedPower here can also fill in the selection from the saved index.
        tag.putString("SelectedPower", getSelectedPower().name()); // keep the chosen power across relogs
        tag.putInt("PowerSort", sort.ordinal());
        tag.putString("Species", species);
        tag.putFloat("Hydration", hydration);
        tag.putFloat("BodyTemp", bodyTemp);
        tag.putBoolean("SeenIntro", seenIntro);
        tag.putInt("Credits", credits);
        tag.putString("Class", playerClass.name());
        if (saberForm != null) tag.putString("SaberForm", saberForm.name());
        CompoundTag fx = new CompoundTag();
        formXp.forEach(fx::putInt);
        tag.put("FormXp", fx);
        // Set contents are stored as comma-joined enum names. Renaming an enum constant drops it
        // on the next load.
        tag.putString("Skills", skills.stream().map(Enum::name).collect(java.util.stream.Collectors.joining(",")));
        tag.putString("TrialPowers", trialPowers.stream().map(Enum::name).collect(java.util.stream.Collectors.joining(",")));
        tag.putString("FreeSkills", freeSkills.stream().map(Enum::name).collect(java.util.stream.Collectors.joining(",")));
        // This version marker tells deserializeNBT that the save already has a skill tree and must
        // not be migrated.
        tag.putInt("ProgV", 1);
        tag.putString("Rank", rank.name());
        // Copies are written, so later edits to the live tags do not change a tag already handed
        // to the save.
        tag.put("Mission", mission.copy());
        tag.putInt("MissionsDone", missionsDone);
        tag.putInt("Wanted", wanted);
        tag.putInt("Heat", heat);
        tag.put("Activity", activity.copy());
        tag.put("Waypoint", waypoint.copy());
        tag.put("Nav", nav.copy());
        tag.putString("SagaMode", sagaMode);
        tag.put("Replay", replay.copy());
        tag.putString("Hero", hero);
        tag.putBoolean("PlayAsHeroes", playAsHeroes);
        tag.putBoolean("JoinScenes", joinScenes);
        tag.put("HeroPicks", heroPicks.copy());
        tag.putLong("ClassChangedAt", classChangedAt);
        CompoundTag progress = new CompoundTag();
        storyProgress.forEach(progress::putInt);
        tag.put("StoryProgress", progress);
        CompoundTag completed = new CompoundTag();
        completedQuests.forEach(id -> completed.putBoolean(id, true));
        tag.put("CompletedQuests", completed);
        CompoundTag worlds = new CompoundTag();
        visitedWorlds.forEach(id -> worlds.putBoolean(id, true));
        tag.put("VisitedWorlds", worlds);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        if (tag.contains("Level")) level = tag.getInt("Level");
        if (tag.contains("XP")) xp = tag.getInt("XP");
        if (tag.contains("Energy")) energy = tag.getFloat("Energy");
        if (tag.contains("MaxEnergy")) maxEnergy = tag.getFloat("MaxEnergy");
        if (tag.contains("Alignment")) alignment = tag.getInt("Alignment");
        if (tag.contains("SelectedIndex")) selectedPowerIndex = tag.getInt("SelectedIndex");
        // floorMod maps any stored int, including negative or out-of-range values, to a valid sort
        // mode.
        if (tag.contains("PowerSort")) this.sort = Sort.values()[Math.floorMod(tag.getInt("PowerSort"), Sort.values().length)];
        // Restore the power they had selected, if its name still resolves.
        if (tag.contains("SelectedPower")) {
            // An unknown name leaves the selection unset, so the saved index is used instead.
            try { this.selected = ForcePowers.valueOf(tag.getString("SelectedPower")); } catch (IllegalArgumentException ignored) { }
        }
        if (tag.contains("Species")) species = tag.getString("Species");
        if (tag.contains("Hydration")) hydration = tag.getFloat("Hydration");
        if (tag.contains("BodyTemp")) bodyTemp = tag.getFloat("BodyTemp");
        // These keys have no contains() guard. A missing key loads as false, 0 or the parsed
        // default rather than keeping the current value.
        seenIntro = tag.getBoolean("SeenIntro");
        credits = tag.getInt("Credits");
        playerClass = PlayerClass.parse(tag.getString("Class"));
        try { this.saberForm = tag.contains("SaberForm") ? SaberForm.valueOf(tag.getString("SaberForm")) : null; } catch (IllegalArgumentException ignored) { this.saberForm = null; }
        formXp.clear();
        // Keys are stored by form name, matching getFormXp's use of name().
        tag.getCompound("FormXp").getAllKeys().forEach(k -> formXp.put(k, tag.getCompound("FormXp").getInt(k)));
        classChangedAt = tag.getLong("ClassChangedAt");
        this.waypoint = tag.getCompound("Waypoint");
        this.nav = tag.getCompound("Nav").copy();
        this.sagaMode = tag.contains("SagaMode") ? tag.getString("SagaMode") : "story";
        this.replay = tag.getCompound("Replay");
        this.hero = tag.getString("Hero");
        // Both options default to true when the key is absent.
        this.playAsHeroes = !tag.contains("PlayAsHeroes") || tag.getBoolean("PlayAsHeroes");
        this.joinScenes = !tag.contains("JoinScenes") || tag.getBoolean("JoinScenes");
        this.heroPicks = tag.getCompound("HeroPicks");
        skills.clear();
        // Splitting an empty string yields one empty element. byName and valueOf must reject it,
        // and they are skipped here.
        for (String n : tag.getString("Skills").split(",")) {
            Skill s = Skill.byName(n);
            if (s != null) skills.add(s);
        }
        trialPowers.clear();
        for (String n : tag.getString("TrialPowers").split(",")) {
            try { trialPowers.add(ForcePowers.valueOf(n)); } catch (IllegalArgumentException ignored) { }
        }
        freeSkills.clear();
        for (String n : tag.getString("FreeSkills").split(",")) {
            Skill s = Skill.byName(n);
            if (s != null) freeSkills.add(s);
        }
        // A save with Level but without ProgV comes from before the skill tree. Its skills are
        // granted as free, so they cost no points and survive a respec.
        if (tag.contains("Level") && !tag.contains("ProgV")) {
            // MIGRATION: pre-tree save — every skill whose power is within its level is granted, free.
            for (Skill s : Skill.values()) {
                if (s.unlocks != null && level >= s.unlocks.requiredLevel) { skills.add(s); freeSkills.add(s); }
            }
        }
        rank = Rank.parse(tag.getString("Rank"));
        mission = tag.getCompound("Mission").copy();
        missionsDone = tag.getInt("MissionsDone");
        wanted = tag.getInt("Wanted");
        heat = tag.getInt("Heat");
        activity = tag.getCompound("Activity").copy();
        storyProgress.clear();
        tag.getCompound("StoryProgress").getAllKeys().forEach(key -> storyProgress.put(key, tag.getCompound("StoryProgress").getInt(key)));
        completedQuests.clear();
        tag.getCompound("CompletedQuests").getAllKeys().forEach(completedQuests::add);
        visitedWorlds.clear();
        tag.getCompound("VisitedWorlds").getAllKeys().forEach(visitedWorlds::add);
    }

    /* ---- Skill tree glue (gating, points, spending) ---- */

    public boolean has(Skill s) { return skills.contains(s); }

    /** The learned skills. */
    public java.util.Set<Skill> getSkills() { return java.util.Collections.unmodifiableSet(skills); }

    /** The skill points spent on PURCHASED skills (free skills cost nothing). */
    public int skillPointsSpent() {
        // Free skills are left out, so migrated skills never consume points.
        int n = 0;
        for (Skill s : skills) if (!freeSkills.contains(s)) n += s.cost;
        return n;
    }

    /** Bonus points from the rank, plus one per saber form rank above the first. */
    public int bonusPoints() {
        // Example: the rank bonus plus forms at ranks 3 and 1 gives rank.bonusPoints + 2 + 0.
        int n = rank.bonusPoints;
        for (SaberForm f : SaberForm.values()) n += Math.max(0, SaberForm.rankFor(getFormXp(f)) - 1);
        return n;
    }

    /** The skill point pool: one per level after the first, plus the bonus points. */
    public int totalPoints() { return (level - 1) + bonusPoints(); }

    /** Points left to spend. */
    public int skillPoints() { return Math.max(0, totalPoints() - skillPointsSpent()); }

    /** What's stopping this skill right now, or null if you can learn it. */
    public String skillBlocker(Skill s) {
        // The checks run in a fixed order, so the first failing rule is the one reported.
        if (skills.contains(s)) return "Already learned";
        if (s.requires != null && !skills.contains(s.requires)) return "Requires " + s.requires.label;
        if (s.unlocks != null && level < s.unlocks.requiredLevel) {
            return "Needs Force level " + s.unlocks.requiredLevel;
        }
        if (s.formRank > 0 && Rank.bestFormRank(this) < s.formRank) {
            return "Needs a saber form at " + SaberForm.RANK[s.formRank] + " rank";
        }
        if (!s.branch.allows(alignment)) {
            return s.branch.alignment > 0
                    ? "Needs Light alignment " + s.branch.alignment + "+"
                    : "Needs Dark alignment " + s.branch.alignment + " or lower";
        }
        if (skillPoints() < s.cost) return "Needs " + s.cost + " skill point" + (s.cost > 1 ? "s" : "");
        return null;
    }

    /** Learn a skill if nothing blocks it; returns success. */
    public boolean learn(Skill s) {
        // Every rule is checked again here, so callers cannot bypass a blocker.
        if (skillBlocker(s) != null) return false;
        skills.add(s);
        // Keeps energy at or below the effective maximum after the skill set changes.
        this.energy = Math.min(this.energy, getMaxEnergy());
        return true;
    }

    /** Forget every PURCHASED skill for RESPEC_COST credits; only allowed when something was actually bought. */
    public boolean respec() {
        // Credits are charged only when more skills are learned than are free. A failed check
        // leaves the credits untouched.
        if (skills.size() > freeSkills.size() && spendCredits(RESPEC_COST)) {
            // Only free skills remain, which returns every spent point to the pool.
            skills.retainAll(freeSkills);
            this.energy = Math.min(this.energy, getMaxEnergy());
            return true;
        }
        return false;
    }

    /* ---- Modifier queries the rest of the mod consults ---- */

    /** Force-power damage multiplier from skills. */
    public float forceDamageMult() {
        // The bonuses multiply. With all three, 1.20 * 1.25 * 1.10 = 1.65.
        return (has(Skill.WRATH) ? 1.20f : 1f) * (has(Skill.DREAD) ? 1.25f : 1f) * (has(Skill.BEACON) ? 1.10f : 1f);
    }

    /** Saber damage multiplier from skills. */
    public float saberDamageMult() {
        return (has(Skill.BLADE_FOCUS) ? 1.10f : 1f) * (has(Skill.RELENTLESS) ? 1.15f : 1f)
                * (formDiscipline() ? 1.10f : 1f);
    }

    /** Form Discipline applies while the active saber form has reached rank 2. */
    public boolean formDiscipline() {
        // The bonus counts only for the active form, not for the best form.
        return has(Skill.FORM_DISCIPLINE) && saberForm != null
                && SaberForm.rankFor(getFormXp(saberForm)) >= 2;
    }

    /** Incoming-damage multiplier for the player (stacking toughness skills). */
    public float damageTakenMult() {
        // With both skills, 0.92 * 0.90 = 0.828, so the player takes about 17% less damage.
        return (has(Skill.IRON_SKIN) ? 0.92f : 1f) * (has(Skill.SERENITY) ? 0.90f : 1f);
    }

    /** Global cooldown multiplier (Dominion, Quickened Mind). */
    public float cooldownMult() {
        // With both skills, 0.85 * 0.90 = 0.765 of the normal cooldown.
        return (has(Skill.QUICKENED_MIND) ? 0.85f : 1f) * (has(Skill.DOMINION) ? 0.90f : 1f);
    }

    /** Energy-cost multiplier from skills. */
    public float energyCostMult() {
        // With both skills, 0.85 * 0.85 = 0.7225 of the base cost.
        return (has(Skill.BEACON) ? 0.85f : 1f) * (has(Skill.DOMINION) ? 0.85f : 1f);
    }

    /* Dark and light powers scale with alignment; all other powers are neutral. */
    public static final java.util.Set<ForcePowers> DARK_POWERS =
            java.util.EnumSet.of(ForcePowers.CHOKE, ForcePowers.LIGHTNING, ForcePowers.DRAIN);
    public static final java.util.Set<ForcePowers> LIGHT_POWERS =
            java.util.EnumSet.of(ForcePowers.HEAL, ForcePowers.PUSH, ForcePowers.SHIELD, ForcePowers.STUN);

    /** Alignment multiplier: lower for powers of the player's own side, higher for the opposite side,
        1 for neutral powers. Pure function of current alignment. */
    public float alignMult(ForcePowers p) {
        // Example: alignment 100 puts a dark power at 1 + 0.25 = 1.25 and a light power at 1 -
        // 0.35 = 0.65. Alignment -100 reverses those values.
        float a = alignment / 100f;
        if (DARK_POWERS.contains(p)) return 1f - 0.35f * Math.max(0, -a) + 0.25f * Math.max(0, a);
        if (LIGHT_POWERS.contains(p)) return 1f - 0.35f * Math.max(0, a) + 0.25f * Math.max(0, -a);
        return 1f;
    }

    /** The real energy cost to cast — base price scaled by skills (Beacon, Dominion) and alignment. */
    public float powerCost(ForcePowers p) {
        // Example: a base cost of 20 with Beacon at alignment 100, for a light power, gives 20 *
        // 0.85 * 0.65 = 11.05.
        return p.energyCost * energyCostMult() * alignMult(p);
    }

    /* ---- Currency helpers ---- */

    public int getCredits() { return credits; }

    /**
     * Negative amounts can deduct credits, but the balance never goes below 0.
     */
    public void addCredits(int n) { this.credits = Math.max(0, this.credits + n); }

    public boolean spendCredits(int n) {
        // Refuses the whole amount rather than spending part of it.
        if (credits < n) return false;
        credits -= n;
        return true;
    }

    public void save(Player player) {
        // Replaces the previous save under the same key in full.
        player.getPersistentData().put(SAVE_KEY, serializeNBT());
    }

    public int getStoryProgress(String key) { return storyProgress.getOrDefault(key, 0); }

    public void recordStoryProgress(String key, int amount) { storyProgress.merge(key, amount, Integer::sum); }

    public boolean hasCompletedQuest(String id) { return completedQuests.contains(id); }

    public void completeQuest(String id) { completedQuests.add(id); }

    /* Saga replay state: empty = none. */
    private CompoundTag replay = new CompoundTag();
    public CompoundTag getReplay() { return this.replay; }
    public void setReplay(CompoundTag t) { this.replay = t == null ? new CompoundTag() : t; }
    public java.util.Set<String> getCompletedQuests() { return java.util.Set.copyOf(completedQuests); }
    // species api
    public String getSpecies() { return species; }
    public void setSpecies(String species) { this.species = species; }
    /** The species can only be chosen once, while still "unselected", and only to a known species. False if refused. */
    public boolean chooseSpecies(String species) {
        // The species is chosen once. After that only setSpecies can change it.
        if (!"unselected".equals(this.species)) return false;
        if (!java.util.Set.of("human", "togruta", "twilek", "zabrak", "wookiee", "chiss").contains(species)) return false;
        this.species = species;
        return true;
    }
    public void visitWorld(String id) {
        // The count is written into story progress only when the world is new, so repeat visits
        // change nothing.
        if (visitedWorlds.add(id)) storyProgress.put("worlds_visited", visitedWorlds.size());
    }
    // survival getters/setters
    public float getHydration() { return hydration; }
    /**
     * Hydration is kept within 0..20.
     */
    public void setHydration(float v) { this.hydration = Math.max(0, Math.min(20, v)); }
    public float getBodyTemp() { return bodyTemp; }
    /**
     * Body temperature is kept within -100..100.
     */
    public void setBodyTemp(float v) { this.bodyTemp = Math.max(-100, Math.min(100, v)); }
    public boolean hasSeenIntro() { return seenIntro; }
    public void setSeenIntro(boolean v) { seenIntro = v; }

    /** Drop a recorded story step. */
    public void resetProgress(String key) { storyProgress.remove(key); }

    /** Clear a completed-quest flag so it can be run again. */
    public void uncompleteQuest(String id) { completedQuests.remove(id); }

    public int getLevel() { return level; }
    public int getXp() { return xp; }
    public float getEnergy() { return energy; }
    /**
     * Example: base 100 with Deep Reserves as a Consular gives (100 + 25) * 1.5 = 187.5.
     */
    public float getMaxEnergy() { return (maxEnergy + (has(Skill.DEEP_RESERVES) ? 25f : 0f) + (has(Skill.FORCE_WELL) ? 50f : 0f)) * (playerClass == PlayerClass.CONSULAR ? 1.5f : 1f); }
    public int getAlignment() { return alignment; }
    public int getCooldown() { return cooldown; }

    public void setCooldown(int cd) { this.cooldown = cd; }
    public void setEnergy(float energy) { this.energy = energy; }
    public void setLevel(int level) { this.level = level; }
    public void setAlignment(int alignment) { this.alignment = alignment; }
}
