package com.pelvinor.quest;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * One node in a questline: its place in the tree, prerequisites, objectives and rewards.
 *
 * @param path    which path this quest belongs to (carries the display colour)
 */
public record Quest(String id,
                    String chapter,
                    Component title,
                    Component description,
                    Path path,
                    int column,
                    int row,
                    List<String> prerequisites,
                    List<Objective> objectives,
                    List<String> rewards,
                    int forceXpReward,
                    int alignmentShift) {

    /**
     * Each path carries an ARGB display colour with full alpha and a short label for the quest
     * screen.
     */
    public enum Path {
        SHARED(0xFFB9C7D5, "Shared"),
        JEDI(0xFF45CFFF, "Jedi"),
        NEUTRAL(0xFFFFC857, "Independent"),
        SITH(0xFFFF4D55, "Sith"),
        SIDE_PATH(0xFF7CE38B, "Side");

        /**
         * Packed as 0xAARRGGBB, so the top byte FF makes the colour opaque.
         */
        public final int color;
        public final String label;

        Path(int color, String label) {
            this.color = color;
            this.label = label;
        }
    }

    /** One countable task: the event key, its display text and the required count. */
    public record Objective(String key, String text, int required) {
    }
}
