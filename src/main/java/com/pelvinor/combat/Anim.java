package com.pelvinor.combat;

/** Animation kinds, each with its length in ticks; looked up by ordinal. */
public enum Anim {
    NONE(1), SLASH_R(9), SLASH_L(9), OVERHEAD(12), THRUST(9), PARRY(8),
    STAGGER(20),
    FORCE_PUSH(14), FORCE_PULL(16), FORCE_CHOKE(40), FORCE_LIGHTNING(30),
    FORCE_CHANNEL(22), SABER_THROW(12), LEAP(18),
    GUARD_ON(1), GUARD_OFF(1);

    public final int ticks;
    Anim(int ticks) { this.ticks = ticks; }

    /**
     * Ids outside the range of ordinals, including negatives, fall back to NONE rather than
     * throwing.
     */
    public static Anim byId(int id) {
        Anim[] v = values();
        return id >= 0 && id < v.length ? v[id] : NONE;
    }
}
