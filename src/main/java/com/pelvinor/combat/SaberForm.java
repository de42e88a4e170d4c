package com.pelvinor.combat;

import com.pelvinor.entity.AhsokaEntity;
import com.pelvinor.entity.AllyNpcEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.GrievousEntity;
import com.pelvinor.entity.JediBossEntity;
import com.pelvinor.entity.ObiWanEntity;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.SithBossEntity;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.force.ForceData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The seven lightsaber Forms. A player ranks up their chosen Form (0–3) through form XP;
 * other combatants fight with a fixed form and a fixed rank.
 */
public enum SaberForm {
    SHII_CHO("Form I: Shii-Cho", "The Way of the Sarlacc", "Wide, sweeping basics: every hit also slices enemies around your target.", "Kit Fisto, every youngling"),
    MAKASHI("Form II: Makashi", "The Way of the Ysalamiri", "Elegant duelling: a longer parry window, cheaper blocks, and more damage against other blade-wielders.", "Count Dooku, General Grievous"),
    SORESU("Form III: Soresu", "The Way of the Mynock", "The perfect defence: blocks cost and let through almost nothing; at Master rank your guard covers every side.", "Obi-Wan Kenobi"),
    ATARU("Form IV: Ataru", "The Way of the Hawk-Bat", "Acrobatics: lighter and faster with a lit blade, higher leaps, and strikes from the air hit much harder.", "Yoda, Qui-Gon Jinn"),
    DJEM_SO("Form V: Djem So", "The Way of the Krayt Dragon", "Power: every block or parry winds up a crushing riposte, and combo finishers hit harder.", "Anakin Skywalker, Luke Skywalker, Darth Vader"),
    NIMAN("Form VI: Niman", "The Way of the Rancor", "Blade and Force in harmony: Force powers cost less with your saber lit; paired blades strike twice as often.", "Ahsoka Tano, the Temple Guard"),
    JUYO("Form VII: Juyo / Vaapad", "The Way of the Vornskr", "Controlled fury: combos last longer and every step hits harder, but holding a guard drains you fast.", "Darth Maul, Mace Windu, Palpatine");

    public final String title, motto, effect, users;

    SaberForm(String title, String motto, String effect, String users) {
        this.title = title;
        this.motto = motto;
        this.effect = effect;
        this.users = users;
    }

    /** XP thresholds for Form ranks 0–3: Initiate, Adept, Master, Grand Master. */
    public static final int[] RANK_XP = {0, 60, 220, 600};
    public static final String[] RANK = {"Initiate", "Adept", "Master", "Grand Master"};

    /**
     * Highest rank whose threshold is met, e.g. 250 XP gives rank 2 and 59 gives rank 0; negative
     * XP also gives 0.
     */
    public static int rankFor(int xp) {
        int r = 0;
        for (int i = 1; i < RANK_XP.length; i++) if (xp >= RANK_XP[i]) r = i;
        return r;
    }

    /** The form a combatant fights with (null = no practiced form). */
    public static SaberForm of(LivingEntity e) {
        if (e instanceof Player p) return ForceData.get(p).getSaberForm();
        // The switch has no default, so every kind of DuelistBossEntity must be listed or this
        // will not compile.
        if (e instanceof DuelistBossEntity d) return switch (d.kind()) {
            case MAUL -> JUYO;
            case DOOKU -> MAKASHI;
            case FALLEN_ANAKIN -> DJEM_SO;
        };
        // Order matters where entity classes could overlap: the first matching check decides the
        // form.
        if (e instanceof DarthVaderBossEntity) return DJEM_SO;
        if (e instanceof PalpatineBossEntity || e instanceof SithBossEntity) return JUYO;
        if (e instanceof ObiWanEntity) return SORESU;
        if (e instanceof YodaEntity) return ATARU;
        if (e instanceof AhsokaEntity) return NIMAN;
        if (e instanceof GrievousEntity) return MAKASHI;
        if (e instanceof JediBossEntity) return SHII_CHO;
        if (e instanceof AllyNpcEntity a) return switch (a.kind()) {
            case LUKE, ANAKIN -> DJEM_SO;
            case MACE_WINDU -> JUYO;
            case YOUNGLING -> SHII_CHO;
            // Other ally kinds fight without a practiced form.
            default -> null;
        };
        return null;
    }

    /** The combatant's form Rank (0–3): from a player's form XP, or a fixed rank for everyone else. */
    public static int rank(LivingEntity e) {
        if (e instanceof Player p) {
            ForceData d = ForceData.get(p);
            // No chosen form means rank 0, regardless of XP.
            return d.getSaberForm() == null ? 0 : rankFor(d.getFormXp(d.getSaberForm()));
        }
        // Every non-player, even one with no form, gets a fixed rank of 2 or 3.
        return e instanceof AllyNpcEntity ? 2 : 3; // allies are Masters; everyone else is a Grand Master
    }

    /** Form power multiplier for a combatant's lightsaber / Force damage (1.0 → ×1.75). */
    public static float mult(LivingEntity e) {
        // Rank 0 to 3 gives 1.0, 1.25, 1.5 or 1.75.
        return 1.0f + 0.25f * rank(e);
    }

    /** Whether the combatant fights with the given Form. */
    public static boolean is(LivingEntity e, SaberForm f) {
        // Two combatants without a form match only when f is null.
        return of(e) == f;
    }
}
