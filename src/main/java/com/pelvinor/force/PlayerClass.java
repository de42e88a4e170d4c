/*
 * Fixed set of player class specialisations, each with a display label, a § colour code that is
 * prefixed to chat text, and a perk summary; Journey.start combines color and label in its welcome
 * message.
 */
package com.pelvinor.force;

import java.util.Locale;

/**
 * Player class specialisations: the name, chat colour and perk summary of each class.
 */
public enum PlayerClass {
    NONE("Unaligned", "§7", "No specialisation yet."),
    GUARDIAN("Jedi Guardian", "§9", "Heavy armour, cheaper saber blocks, Taunt pulls enemies onto you."),
    CONSULAR("Jedi Consular", "§b", "+50% Force energy and regeneration; Force Heal also heals your party."),
    SMUGGLER("Smuggler / Bounty Hunter", "§6", "25% blaster crits, jetpack (jump in mid-air), 15% black-market discount, Quick Draw."),
    COMMANDO("Commando", "§a", "+15% blaster damage (+30% heavy), Squad Shield, Thermal Ordnance.");

    public final String label;
    public final String color;
    public final String perks;

    PlayerClass(String label, String color, String perks) {
        this.label = label;
        this.color = color;
        this.perks = perks;
    }

    /**
     * Matching ignores case because the name is upper-cased with Locale.ROOT, e.g. "smuggler"
     * gives SMUGGLER; unknown names such as "pilot" give NONE.
     */
    public static PlayerClass parse(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }
}
