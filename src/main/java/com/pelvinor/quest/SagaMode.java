package com.pelvinor.quest;

/**
 * How the player has chosen to experience the saga.
 * STORY   = the saga as it happened, Episode I onward with the stories in between.
 * RELEASE = the way the films came out (IV → V → VI → I → II → III → Rogue One → Solo).
 * CLASSIC = start at A New Hope; the prequels open afterwards as flashbacks.
 * FREE    = no campaign at all.
 */
public enum SagaMode {
    STORY("story", "Story order",
        "The saga as it happened: Episode I onward, with the stories in between where they belong."),
    RELEASE("release", "Release order",
        "The way the films came out: IV, V and VI first, then I, II and III, then Rogue One and Solo."),
    CLASSIC("classic", "Start with A New Hope",
        "Begin at Episode IV and follow the story from there; the prequels open afterwards as flashbacks."),
    FREE("free", "Free play",
        "No campaign. Explore the galaxy and level up from fights, jobs, activities, bounties and side quests.");

    /**
     * The id is the value matched by of(); keep it unique across constants or later ones become
     * unreachable.
     */
    public final String id;
    public final String title;
    public final String description;

    SagaMode(String id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    /**
     * Unknown or null ids fall back to STORY rather than failing, so an unrecognised saved value
     * resumes the default campaign.
     */
    public static SagaMode of(String id) {
        for (var m : values()) if (m.id.equals(id)) return m;
        return STORY;
    }
}
